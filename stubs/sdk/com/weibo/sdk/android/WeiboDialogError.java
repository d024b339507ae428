/* Stand-in for the Sina Weibo Android SDK (sign-in and share service), with only the members the app calls. */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message) {
		super(message);
	}
}
