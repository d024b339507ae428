/* Stand-in for the WeChat open SDK (share service), with only the members the app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** The API answers as an installed WeChat that supports the timeline, and keeps the last request sent. */
public class WXAPIFactory {
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean openWXApp() {
				return true;
			}

			public int getWXAppSupportAPI() {
				// Fixed value; the SDK reports the installed WeChat's supported level.
				return 0x21020001;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
