/* Stand-in for the Sina Weibo Android SDK (sign-in and share service), with only the members the app calls. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI {
	public AccountAPI(Oauth2AccessToken token) {
	}

	public void endSession(RequestListener listener) {
		// Answers at once on the calling thread; the SDK replies from a worker thread after the
		// request.
		listener.onComplete("{\"result\":true}");
	}
}
