/*
 * Drives the Sina Weibo SDK: it authorizes through SSO, saves the token through AccessTokenKeeper,
 * loads the user profile, posts statuses and ends the session. Results reach the caller's Handler
 * as empty messages: 0 logout done; 1 profile loaded, or logout failed; 2 and 3 profile errors; 4
 * post done; 5 authorization or post error; 6 post I/O failure. The fields accessToken, uid and
 * token are shared state. readAccessToken or a successful authorization must fill them before the
 * profile, post, logout or info methods run. The hosting activity must pass onActivityResult to
 * authorizeCallBack for SSO to finish.
 */
package com.android.skb.utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.Utility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SNUtils {
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String REDIRECT_URL = "http://share.example";
	private Weibo mWeibo;
	private Oauth2AccessToken accessToken;
	private Context context;
	private Activity activity;
	private SsoHandler mSsoHandler;
	private WeiboAuthListener weiboAuthListener = null;
	private StatusesAPI sApi = null;
	private RequestListener sRequestListener = null;

	private AccountAPI aApi = null;
	/**
	 * The expiry as a Date, kept only for formatting in accessTokenInfo.
	 */
	private Date date;

	private String token = "";
	private String expires_in = "";
	private String uid = "";
	private UsersAPI uApi = null;
	private RequestListener uRequestListener = null;
	/**
	 * The raw profile JSON. null means it has not been loaded, and authorizeAndShare uses this to
	 * decide whether to fetch it.
	 */
	public String userInfoJson = null;
	private Handler handler;

	public SNUtils(Activity activity, Handler handler) {
		this.activity = activity;
		this.context = activity;
		this.handler = handler;
	}
	/**
	 * Leaves activity, context and handler null, so any method that reads prefs, authorizes or
	 * reports to the handler needs the two-argument constructor.
	 */
	public SNUtils(){
	}
	/**
	 * 授权并发布，如果没有授权，就不执行发布操作。 授权过程会获得用户个人资料。
	 * 
	 * @param msg
	 * @param picPath
	 */
	public void authorizeAndShare(final String msg, final String picPath) {
		// A still-valid stored token skips SSO entirely and goes straight to the profile fetch and
		// the post.
		boolean hasToken = readAccessToken();
		System.out.println("readAccessToken" + hasToken);
		if (!hasToken) {
			// 如果没有token就进行授权认证
			mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
			mSsoHandler = new SsoHandler(activity, mWeibo);
			System.out.println("weiboAuthListener");
			// Both failure callbacks send code 5; a cancel sends nothing, so the caller gets no
			// message.
			weiboAuthListener = new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					System.out.println("onWeiboException");
					handler.sendEmptyMessage(5);
				}

				@Override
				public void onError(WeiboDialogError e) {
					System.out.println("onError");
					handler.sendEmptyMessage(5);
				}

				@Override
				public void onComplete(Bundle values) {
					System.out.println("onComplete");
					// The SSO result bundle supplies the token, its lifetime in seconds and the
					// user id under these keys.
					token = values.getString("access_token");
					expires_in = values.getString("expires_in");
					uid = values.getString("uid");
					accessToken = new Oauth2AccessToken(token, expires_in);
					date = new Date(accessToken.getExpiresTime());
					// An invalid session is neither saved nor used, and no handler message is sent
					// for it.
					if (accessToken.isSessionValid()) {
						// 保存token
						AccessTokenKeeper.keepAccessTokenSina(context,
								accessToken, uid);
						// 读取用户个人信息
						if (userInfoJson == null) {
							// The profile fetch and the post are both started without waiting for
							// each other; each reports through its own listener.
							userInfoNoCheck();
						}
						// 分享的信息
						sendMessageNoCheck(msg, picPath);
						Toast.makeText(context, "认证成功 ", Toast.LENGTH_SHORT)
								.show();
					}

				}

				@Override
				public void onCancel() {
					System.out.println("onCancel");

				}
			};
			// The outcome arrives through the listener only after authorizeCallBack forwards the
			// activity result.
			mSsoHandler.authorize(weiboAuthListener);

		} else {
			// 读取用户个人信息
			if (userInfoJson == null) {
				userInfoNoCheck();
			}
			// 分享的信息
			sendMessageNoCheck(msg, picPath);

		}
	}

	/**
	 * Same flow as authorizeAndShare without the post. It always starts SSO, sends no handler
	 * message on failure or cancel, and always fetches the profile again.
	 */
	public void authorize() {
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		mSsoHandler = new SsoHandler(activity, mWeibo);
		System.out.println("weiboAuthListener");
		weiboAuthListener = new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				System.out.println("onWeiboException");

			}

			@Override
			public void onError(WeiboDialogError e) {
				System.out.println("onError");
			}

			@Override
			public void onComplete(Bundle values) {
				System.out.println("onComplete");
				token = values.getString("access_token");
				expires_in = values.getString("expires_in");
				uid = values.getString("uid");
				accessToken = new Oauth2AccessToken(token, expires_in);
				date = new Date(accessToken.getExpiresTime());
				if (accessToken.isSessionValid()) {
					// 保存token
					AccessTokenKeeper.keepAccessTokenSina(context,
							accessToken, uid);
					// 读取用户个人信息
					userInfoNoCheck();
					Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onCancel() {
				System.out.println("onCancel");
			}
		};
		mSsoHandler.authorize(weiboAuthListener);
	}

	/**
	 * 读取微博的token,如果存在true，如果不存在false；
	 * 
	 * @return
	 */
	public boolean readAccessToken() {
		Object[] objects = AccessTokenKeeper.readAccessTokenSina(context);
		uid = (String) objects[0];
		accessToken = (Oauth2AccessToken) objects[1];
		token = accessToken.getToken();
		// Seconds left until expiry, e.g. expiry 5000000 ms with now at 2000000 gives "3000". For
		// an empty store the expiry is 0, so the value is negative.
		expires_in = String.valueOf((accessToken.getExpiresTime() - System.currentTimeMillis()) / 1000);
		date = new Date(accessToken.getExpiresTime());
		// Also replaces the cached uid, token and expiry with the stored ones.
		return accessToken.isSessionValid();
	}

	/**
	 * 是否是可用的Token/
	 * 
	 * @return
	 */
	public boolean isValid() {
		// accessToken is null after clearAccessToken, so readAccessToken or authorize must run
		// before this.
		return accessToken.isSessionValid();
	}

	/**
	 * 清除保存的微博的Token
	 */
	public void clearAccessToken() {
		// Clears both the stored file and the cached uid, token object and profile. The token and
		// expires_in strings keep their old values.
		AccessTokenKeeper.clear(context,
				AccessTokenKeeper.PREFERENCES_NAME_SN);
		uid = null;
		accessToken = null;
		userInfoJson = null;
	}

	/**
	 * 判断手机的网络类型
	 * 
	 * @return
	 */
	public boolean isWifi() {
		// Also writes the result into the SDK's static Weibo.isWifi flag before returning it.
		return Weibo.isWifi = Utility.isWifi(context);
	}

	/**
	 * 无认证检测发布，需要先确定认证消息。
	 * 
	 * @param msg
	 * @param picPath
	 */
	public void sendMessageNoCheck(String msg, String picPath) {
		System.out.println("sendMessageNoCheck");
		// The API object is built with the token current at this call.
		sApi = new StatusesAPI(accessToken);
		// The listener is created once and reused by later posts: 4 on success, 5 on API error, 6
		// on I/O error.
		if (sRequestListener == null) {
			sRequestListener = new RequestListener() {

				@Override
				public void onIOException(IOException arg0) {
					System.out.println("sendMessageNoCheckonIOException"
							+ arg0);
					handler.sendEmptyMessage(6);
				}

				@Override
				public void onError(WeiboException arg0) {
					System.out.println("sendMessageNoCheckonError" + arg0);
					handler.sendEmptyMessage(5);
				}

				@Override
				public void onComplete(String arg0) {
					System.out.println("sendMessageNoCheckonComplete" + arg0);
					handler.sendEmptyMessage(4);
				}
			};
		}
		// A non-null picPath is sent through uploadUrlText; otherwise a text-only update is made.
		// Both pass empty strings for their two extra arguments.
		if (picPath != null) {
			System.out.println("sendpic" + picPath);
			sApi.uploadUrlText(msg, picPath, "", "", sRequestListener);
		} else {
			System.out.println("sendmsg");
			sApi.update(msg, "", "", sRequestListener);
		}
	}

	public void logOut() {
		// Ending the session clears userInfoJson and sends 0 on success; both failure paths send
		// 1. It does not remove the stored token.
		aApi = new AccountAPI(accessToken);
		uRequestListener = new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				System.out.println("onIOException");
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(WeiboException arg0) {
				System.out.println("onError");
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onComplete(String arg0) {
				System.out.println("onComplete: userInfo:" + arg0);
				userInfoJson = null;
				handler.sendEmptyMessage(0);
			}
		};
		aApi.endSession(uRequestListener);
	}

	/**
	 * 无检测读取用户信息，底层自动检测。
	 */
	public void userInfoNoCheck() {
		System.out.println("userInfoNoCheck");
		uApi = new UsersAPI(accessToken);
		// Profile results: 1 with userInfoJson filled on success, 2 on API error, 3 on I/O error.
		// This replaces any listener left by logOut.
		uRequestListener = new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				System.out.println("userInfoNoCheckonIOException" + arg0);
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onError(WeiboException arg0) {
				System.out.println("userInfoNoCheckonError" + arg0);
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onComplete(String arg0) {
				System.out.println("userInfoNoCheckonComplete: userInfo:"
						+ arg0);
				userInfoJson = arg0;
				handler.sendEmptyMessage(1);
			}
		};
		// uid must be numeric; an empty or null uid makes Long.parseLong throw before any request
		// is made.
		uApi.show(Long.parseLong(uid), uRequestListener);
	}

	/**
	 * sso 授权回调 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            数据项
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Only forwards the result once authorize or authorizeAndShare has created the SSO handler.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * token信息。
	 * 
	 * @return uid，token，expires_in，valid to date
	 */
	public String accessTokenInfo() {
		// Produces text such as "authorize success.uid:123 access_token:abc expires_in:3600
		// valid_day:..."; date must already be set by readAccessToken or an authorization.
		return new StringBuffer().append("authorize success.")
				.append("uid:").append(uid).append(" ").append("access_token:")
				.append(token).append(" ").append("expires_in:")
				.append(expires_in).append(" ")
				.append("valid_day:")
				.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date))
				.toString();
	}
}
