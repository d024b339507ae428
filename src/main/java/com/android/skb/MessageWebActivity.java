/*
 * Shows one notification: its title and content text come from the launching intent's extras, and
 * a WebView loads the page at its url. On create it also starts a background task that reports the
 * notification as viewed, sending ntfId, a device string and type "1" to a web service. Taps on
 * "shop:" and "food:" links in the page become web-service requests through MfAxisWSClient. Their
 * XML replies arrive on handlerShop or handler, are parsed into the shared MfPreferences.shopItem
 * or foodItem, and then open HotelActivity or ShakeActivity. Both requests share the
 * progressDialog field: each request replaces any open dialog, and the reply handler dismisses it.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.GetFoodParsing;
import com.android.skb.utils.xml.GetShopParsing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageWebActivity extends Activity {
	
	private Context context;
	private ProgressDialog progressDialog;
	private LayoutInflater inflater;
	private WebView wvContent;
	private ProgressBar pgWebLoad;
	private WebSettings settings;
	private TextView ntfContent, ntfTitle;
	private String content, title, ntfId, url;

	private Button titlebarLeft, titlebarRight;
	private View titlebarCenter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_web);
		// 设置标题栏
		setTitleBarView(true, " ", 1, null, false, "");
		
		ntfContent = (TextView) findViewById(R.id.ntfContent);
		ntfContent.setTextColor(Color.BLACK);
		ntfTitle = (TextView) findViewById(R.id.ntfTitle);
		ntfTitle.setTextColor(Color.BLACK);
		pgWebLoad = (ProgressBar) findViewById(R.id.pgWebLoad);
		pgWebLoad.setVisibility(View.VISIBLE);
		wvContent = (WebView) findViewById(R.id.WVContent);
		wvContent.setWebViewClient(new LinkWebViewClient());
		// The activity must be started with extras; if getExtras() returns null, the next line
		// throws a NullPointerException.
		Bundle bundle = getIntent().getExtras();
		ntfId = bundle.getString("ntfId");
		url = bundle.getString("url");
		ntfTitle.setText(bundle.getString("title"));
		ntfContent.setText(bundle.getString("content"));
		wvContent.loadUrl(url);
		// The progress bar is hidden once loading reaches 80 (of 100), so it can disappear before
		// the page has fully loaded.
		wvContent.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress >= 80) {
					pgWebLoad.setVisibility(View.GONE);
				}
			}
		});
		
		// The report runs off the UI thread, and its result is not used.
		UrlNotifiedReviewTask myTask = new UrlNotifiedReviewTask();
		myTask.execute(new Object[] { null });
				
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the down event of the back key acts and is consumed; other back events return
			// false to the system.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent i;
				// When startFromWelcome is 0, MainActivity is started before this activity
				// finishes; any other value just finishes.
				if (MfPreferences.startFromWelcome == 0) {
					System.out.println("=============="
							+ MfPreferences.startFromWelcome);
					i = new Intent(context, MainActivity.class);
					context.startActivity(i);
				}
				finish();
				result = true;
			} else {
				result = false;
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * 
	 * @param leftshow
	 *            true:显示 false:不显示
	 * @param leftStr
	 *            按钮文字
	 * @param midshow
	 *            0:不显示 1-文字 2-图片
	 * @param midStr
	 *            中间区域文字
	 * @param rigshow
	 *            true:显示 false:不显示
	 * @param rigStr
	 *            按钮文字
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow,
			String midStr, boolean rigshow, String rigStr) {
		// One listener serves both buttons, but only the left button's id is handled, so a
		// right-button click falls to default and does nothing.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					Intent i;
					if (MfPreferences.startFromWelcome == 0) {
						System.out.println("=============="
								+ MfPreferences.startFromWelcome);
						i = new Intent(context, MainActivity.class);
						context.startActivity(i);
					}
					finish();
					break;
				default:
					break;
				}
			}
		};

		if (leftshow) {
			titlebarLeft = (Button) findViewById(R.id.ButtonTitleBarLeft);
			titlebarLeft.setText(StringUtils.isEmpty(leftStr) ? "" : leftStr);
			titlebarLeft.setVisibility(View.VISIBLE);
			titlebarLeft.setOnClickListener(onClickListener);
		}
		if (rigshow) {
			titlebarRight = (Button) findViewById(R.id.ButtonTitleBarRight);
			titlebarRight.setText(StringUtils.isEmpty(rigStr) ? "" : rigStr);
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}
		// Only 1 (marquee text) and 2 (image) change the center area; any other value leaves it as
		// the layout defines it.
		switch (midshow) {
		case 1:
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter)
					.setText(StringUtils.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and can show toasts and start activities.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
						
			// The service reply is expected under the "xml" key; null or empty is reported as a
			// network failure.
			String result = msg.getData().getString("xml");
			if (result != null && !"".equals(result)) {
				// A null parse result means the reply could not be read; a non-empty error field
				// is shown to the user as it is.
				MfPreferences.foodItem = GetFoodParsing.parse(result);
				if (MfPreferences.foodItem == null) {
					Toast.makeText(context, "服务器错误.", 1000).show();
				} else if (MfPreferences.foodItem.error != null
						&& !MfPreferences.foodItem.error.equals("")) {
					Toast.makeText(context, MfPreferences.foodItem.error, 1000)
							.show();
				} else if (MfPreferences.foodItem.error != null
						&& !MfPreferences.foodItem.error.equals("")) {
					Toast.makeText(context, "服务器错误.", 1000).show();
				} else {
					// Reached only when parsing succeeded and error is null or empty.
					Intent i = new Intent(context, ShakeActivity.class);
					startActivity(i);
				}
			} else {
				Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/**
	 * Same flow as handler, but the reply is parsed with GetShopParsing.parsingArticle into
	 * MfPreferences.shopItem and success opens HotelActivity.
	 */
	private final Handler handlerShop = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
						
			String result = msg.getData().getString("xml");
			if (result != null && !"".equals(result)) {
				MfPreferences.shopItem = GetShopParsing.parsingArticle(result);
				if (MfPreferences.shopItem == null) {
					Toast.makeText(context, "服务器错误.", 1000).show();
				} else if (MfPreferences.shopItem.error != null
						&& !MfPreferences.shopItem.error.equals("")) {
					Toast.makeText(context, MfPreferences.shopItem.error, 1000)
							.show();
				} else if (MfPreferences.shopItem.error != null
						&& !MfPreferences.shopItem.error.equals("")) {
					Toast.makeText(context, "服务器错误.", 1000).show();
				} else {
					Intent i = new Intent(context, HotelActivity.class);
					startActivity(i);
				}
			} else {
				Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
		}
	};	
	
	private void getFood(String foodId){
		// 0.cipher
		// 1.pubKey
		// 2.foodId
		// 3.type = 1;
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("foodId");
		ArrayList<String> params = new ArrayList<String>();
		// pubKey is the current local time formatted to the second, so it changes on every
		// request.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = formatter.format(new Date());
		// cipher is the MD5 of a fixed prefix joined to pubKey; both are sent, so the receiver can
		// rebuild the hash from pubKey. getBytes() uses the platform's default charset.
		String cipher = "YOUR_CIPHER_SALT" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());		
		params.add(cipher);
		params.add(pubKey);
		params.add(foodId);
		params.add("1");

		// Dismisses a dialog left from an earlier request so that only one is shown; the field
		// then holds the new one for handler to dismiss.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// Indeterminate dialog, shown until handler receives the reply.
		progressDialog = ProgressDialog.show(context, "获取菜品信息，", "请稍候...", true);
		
		MfAxisWSClient client = MfAxisWSClient.getInstance(handler,
				"http://apk.service.example:8083/eatting/services/EattingSvc", "http://bang.service.gs", "GetTheFoodItem",
				paramNames, params);
		client.submit();
	}
	
	private void getShop(String shopId){
		// 0.cipher
		// 1.pubKey
		// 2.shopId
		// 3.type = 1;
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("shopId");
		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = formatter.format(new Date());
		String cipher = "YOUR_CIPHER_SALT" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());		
		params.add(cipher);
		params.add(pubKey);
		params.add(shopId);
		params.add("1");

		// Same reason as in getFood: one dialog at a time, dismissed later by handlerShop.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取酒店信息，", "请稍候...", true);

		// The reply is delivered to handlerShop, not handler.
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerShop,
				"http://apk.service.example:8083/eatting/services/EattingSvc", "http://bang.service.gs", "GetShopItem",
				paramNames, params);
		client.submit();
		
	}
	
	/**
	 * Raw AsyncTask; its params are ignored and doInBackground returns 0 on every path.
	 */
	class UrlNotifiedReviewTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				ArrayList<String> paramNames = new ArrayList<String>();
				ArrayList<String> paramValues = new ArrayList<String>();
				// This report uses a different host from getFood and getShop.
				MfAxisWSClient client = new MfAxisWSClient(
						"http://ios.service.example:8083/eatting/services/EattingSvc", "http://bang.service.gs");
				paramNames.clear();
				paramNames.add("ntfId");
				paramNames.add("device");
				paramNames.add("type");

				paramValues.clear();
				paramValues.add(ntfId);
				
				// The device string is built once per process and cached in MfPreferences.device
				// as IMEI + "-" + ANDROID_ID; a null part becomes the text "null". getDeviceId
				// requires phone-state permission.
				if(MfPreferences.device == null){
					String imei = ((TelephonyManager)getSystemService(
							Context.TELEPHONY_SERVICE)).getDeviceId();
					String androidId = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID);
					MfPreferences.device = imei + "-" + androidId;
				}
				paramValues.add(MfPreferences.device);
				paramValues.add("1");
				
				// The inner catch keeps a submit failure from reaching the outer catch; the outer
				// catch handles failures while building the values, such as reading the device
				// ids.
				try {				
					client.submit("UrlNotifiedReview", paramNames, paramValues);					
				} catch (Exception e) {
					e.printStackTrace();					
				}				
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		/**
		 * Does nothing beyond the superclass call.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
		}		
	}

	class LinkWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returns true for every url, so the WebView never navigates on its own; only "shop:"
			// and "food:" links act, and ordinary http links are ignored.
			if (url != null) {
				Log.i("url", url);

				if (url.startsWith("shop:")) {
					// Both prefixes are 5 characters long, so "shop:42" yields shopId "42", which
					// is passed to getShop.
					String shopId = url.substring(5);
					getShop(shopId);
				} else if (url.startsWith("food:")) {
					String foodId = url.substring(5);
					getFood(foodId);
				}

			}
			return true;
		}
	}

}
