/* Stand-in for the Sina Weibo Android SDK (sign-in and share service), with only the members the app calls. */
package com.weibo.sdk.android;

public class Weibo {
	public static boolean isWifi = false;
	public final String appKey;
	public final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	/**
	 * Makes a new object per call, where the SDK keeps one shared instance.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey, redirectUrl);
	}
}
