/* Stand-in for the Sina Weibo Android SDK (sign-in and share service), with only the members the app calls. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

/** Keeps each posted status (text, picture path) and answers it. */
public class StatusesAPI {
	public static final List<String[]> posted = new ArrayList<String[]>();
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String status, String lat, String lon, RequestListener listener) {
		uploadUrlText(status, null, lat, lon, listener);
	}

	public void uploadUrlText(String status, String picPath, String lat, String lon, RequestListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new WeiboException("invalid token"));
			return;
		}
		posted.add(new String[] { status, picPath });
		// Replies on the calling thread, where the SDK replies from a worker thread after the
		// request.
		listener.onComplete("{\"id\":" + posted.size() + ",\"text\":\"" + status + "\"}");
	}
}
