/*
 * Sends text or web-page messages to WeChat through its SDK. The constructor registers the app id
 * and records whether the installed client supports the timeline. getSendType uses that flag to
 * pick scene 1 (timeline) or 0 (chat). sendText and sendWebpage build a WXMediaMessage with
 * buildMessage or buildThumbMessage, then hand it to sendMessage, which adds a transaction id.
 * getInstance keeps the first instance it creates.
 */
package com.android.skb.utils.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.skb.R;
import com.android.skb.utils.AsyncImageLoader;
import com.android.skb.utils.MfPreferences;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * description: 功能：(1)打开微信，(2)判断版本 ,(3) 发送文字消息，(4) 发送网页到会话或朋友圈
 */

public class WXUtils {

	private static final String APP_ID = "YOUR_WX_APP_ID";

	// timeline_supported_version
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private Context context;
	AsyncImageLoader asyncImageLoader;
	private IWXAPI api;
	/**
	 * Fixed at construction, so a client installed or updated later is not picked up by an
	 * existing instance.
	 */
	public boolean canSendTimeline = false;
	private static WXUtils instance = null;

	/**
	 * The first context passed is kept; later calls return the same object whatever context they
	 * pass.
	 */
	public static WXUtils getInstance(Context context) {
		if (instance == null) {
			instance = new WXUtils(context);
		}
		return instance;
	}

	public WXUtils(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		// 向微信注册appId
		api.registerApp(APP_ID);
		asyncImageLoader = new AsyncImageLoader();
		canSendTimeline = checkVersion();
	}

	/**
	 * 打开微信。 return true 打开成功
	 * */
	public boolean isOpen() {
		return api.openWXApp();
	}

	/**
	 * 判断版本
	 * 
	 * @return true 支持朋友圈
	 * */
	public boolean checkVersion() {
		// Compares the installed client's supported API level with the timeline threshold
		// constant.
		int wxSdkVersion = api.getWXAppSupportAPI();
		return (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION);
	}

	/**
	 * 发送文字
	 * 
	 * @param text
	 *            发送的文本内容
	 * @param description
	 *            附加描述信息
	 * @param sendType
	 *            发送方式：true - 朋友圈,false - 会话
	 * 
	 * */
	public boolean sendText(String text, String description, boolean sendType) {
		// Falling back to the text means buildMessage's class-name default only applies when text
		// is also null.
		if (null == description) {
			description = text;
		}

		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage message = buildMessage(textObject,
				description);
		return sendMessage(message, sendType);

	}

	/**
	 * 发送网页
	 * 
	 * @param webPageUrl
	 *            网页的url地址
	 * @param title
	 *            网页标题
	 * @param bmurl
	 *            缩略图的本地文件路径
	 * @param description
	 *            网页描述信息
	 * @param sendType
	 *            发送方式：true - 朋友圈,false - 会话
	 * */
	public void sendWebpage(String webPageUrl, String title, String bmurl,
			String description, boolean sendType) {
		if (null == description) {
			description = title;
		}

		WXWebpageObject object = new WXWebpageObject();
		object.webpageUrl = webPageUrl;
		Bitmap bm = null;
		// A path that decodes is scaled to 50x50; an empty path, a null path or an undecodable
		// file falls back to the launcher icon.
		if (bmurl != null && bmurl.length() > 0) {
			bm = BitmapFactory.decodeFile(bmurl);
			if (bm == null) {
				bm = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher);
			} else {
				bm = MfPreferences.zoomImage(bm, 50, 50);
			}
		} else {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
		}
		byte[] imgData = Util.bmpToByteArray(bm, false);
		WXMediaMessage message = buildThumbMessage(object, title, imgData,
				description);
		// sendMessage's boolean result is dropped, so callers of this method get no success flag.
		sendMessage(message, sendType);
	}

	/**
	 * 生成唯一的事务标识
	 * 
	 * @param type
	 *            消息对象的类名
	 * @return String
	 */
	private String buildTransaction(final String type) {
		// Class name, then "Transaction", then the current millis, e.g.
		// "...WXTextObjectTransaction12345". Two sends in the same millisecond with the same type
		// get the same id.
		return new StringBuffer().append(type).append("Transaction")
				.append(System.currentTimeMillis()).toString();
	}

	public WXMediaMessage buildMessage(WXMediaMessage.IMediaObject object,
			String description) {
		if (description == null) {
			description = new StringBuffer().append(object.getClass().getName())
					.append(" description").toString();
		}
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject=object;
		message.description=description;
		return message;
	}

	// 构建带标题和缩略图的消息
	public WXMediaMessage buildThumbMessage(WXMediaMessage.IMediaObject object,
			String title, byte[] thumbData, String description) {
		if (description == null) {
			description = new StringBuffer().append(object.getClass().getName())
					.append(" description").toString();
		}
		// Unlike buildMessage, the media object is passed through the constructor, and a title and
		// thumbnail are set as well.
		WXMediaMessage message = new WXMediaMessage(object);
		message.title = title;
		message.description = description;
		message.thumbData = thumbData;
		return message;
	}

	/**
	 * 发送消息到微信
	 * 
	 * @param message
	 *            消息对象 - WXMediaMessage
	 * @param sendType
	 *            方式：true - 朋友圈,false - 会话
	 * 
	 * */
	public boolean sendMessage(WXMediaMessage message, boolean sendType) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene = getSendType(sendType);

		// 设置发送的消息
		req.message = message;
		// The transaction id is built from the media object's class name, so message.mediaObject
		// must not be null.
		req.transaction = buildTransaction(message.mediaObject.getClass().getName());

		// 调用api接口发送到微信
		return api.sendReq(req);
	}

	/**
	 * 获取发送类型
	 * */
	public int getSendType(boolean sendType) {
		// The timeline is chosen only when it is requested and supported, e.g. sendType true with
		// canSendTimeline false still gives 0, the chat scene.
		int s = 0;
		if (sendType && canSendTimeline) {
			s = 1;
		} else {
			s = 0;
		}
		return s;
	}
}
