/* Stand-in for the Sina Weibo Android SDK (sign-in and share service), with only the members the app calls. */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime = 0;

	public Oauth2AccessToken() {
	}

	/** expiresIn: seconds from now */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
