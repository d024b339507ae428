/*
 * Splash screen whose background task records the display size and decodes default bitmaps into
 * the shared MfPreferences singleton. It also creates the image cache folders under
 * MfConstants.SDCARD_PATH, loads saved settings, and then calls the remote web services to
 * register the device, sync announcements into the local announce table and fetch version data.
 * The task returns 0, -1 for a storage failure or -2 for no network. onPostExecute turns the two
 * error codes into an exit dialog and otherwise picks the next screen from isFirstInstall and any
 * url extra. Pausing the activity cancels the task and finishes the activity.
 */
package com.android.skb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.android.skb.model.AnnounceDao;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.MfUtils;
import com.android.skb.utils.xml.AnnounceItems;
import com.android.skb.utils.xml.GetAnnouncesParsing;
import com.android.skb.utils.xml.VersionParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;


public class WelcomeActivity extends Activity {

	private SplashTask splashTask;
	private Context context;
	/**
	 * Filled from the launching intent's extras and left null when the extras lack them; a
	 * non-empty url later routes to MessageWebActivity.
	 */
	private String url;
	private String ntfId;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_splash);	
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("ntfId")) {
				ntfId = bundle.getString("ntfId");
			}
			if (bundle.containsKey("url")) {
				url = bundle.getString("url");
			}
		}

		splashTask = new SplashTask();
		// The single null argument is never read; doInBackground takes no input from its
		// parameters.
		splashTask.execute(new Object[]{null});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen, including when onPostExecute starts the next activity, cancels the
		// task and finishes this activity; a cancelled AsyncTask does not deliver onPostExecute,
		// so navigation happens only if the task completed first.
		splashTask.cancel(true);
		this.finish();
	}

	class SplashTask extends AsyncTask<Object, Void, Object> {

		protected Object doInBackground(Object... paras) {
			// Stays 0 unless an early return gives -1 or -2; an exception caught by the outer
			// handler also ends in 0, so the caller still navigates on.
			Integer result = 0;
			try {
				long startTime = System.currentTimeMillis();
				MfPreferences thePrefs = MfPreferences.getInstance();

				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				MfPreferences.screenWidth = display.getWidth();
				MfPreferences.screenHeight = display.getHeight();
				// Half the width by shift, e.g. a 720 px wide display gives 360.
				MfPreferences.screenHalf = display.getWidth() >> 1;

				thePrefs.bigBackBmp = BitmapFactory.decodeResource(
						getResources(), R.drawable.food1);
				// The big background is sized to the full screen width but keeps the decoded
				// bitmap's own height.
				thePrefs.bigBmpWidth = MfPreferences.screenWidth;
				thePrefs.bigBmpHeight = thePrefs.bigBackBmp.getHeight();

				thePrefs.smallBackBmp = BitmapFactory.decodeResource(
						getResources(), R.drawable.food_list_img_defaul);
				thePrefs.smallBmpWidth = thePrefs.smallBackBmp.getWidth();
				thePrefs.smallBmpHeight = thePrefs.smallBackBmp.getHeight();

				// Decoded only to measure the shop icon; the bitmap itself is not stored.
				Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.shortgg);
				thePrefs.shopIconWidth = tmpBitmap.getWidth();
				thePrefs.shopIconHeight = tmpBitmap.getHeight();

				try {
					File homePath = new File(MfConstants.SDCARD_PATH);
					// Only failure to create the root folder aborts with -1; the later mkdir
					// results are ignored. mkdir makes one level, so each parent must come before
					// its child, e.g. bmp before bmp/food before bmp/food/thumb.
					if (!homePath.exists() && !homePath.mkdir()) {
						return -1;
					}
					File bmpPath = new File(MfConstants.SDCARD_PATH + "bmp");
					if (!bmpPath.exists()) {
						bmpPath.mkdir();
					}
					File foodPath = new File(MfConstants.SDCARD_PATH
							+ "bmp/food");
					if (!foodPath.exists()) {
						foodPath.mkdir();
					}
					File foodthumbPath = new File(MfConstants.SDCARD_PATH
							+ "bmp/food/thumb");
					if (!foodthumbPath.exists()) {
						foodthumbPath.mkdir();
					}
					File shopPath = new File(MfConstants.SDCARD_PATH
							+ "bmp/shop");
					if (!shopPath.exists()) {
						shopPath.mkdir();
					}
					File shopthumbPath = new File(MfConstants.SDCARD_PATH
							+ "bmp/shop/thumb");
					if (!shopthumbPath.exists()) {
						shopthumbPath.mkdir();
					}
					File annbmpPath = new File(MfConstants.SDCARD_PATH
							+ "bmp/ann");
					if (!annbmpPath.exists()) {
						annbmpPath.mkdir();
					}

					File couponPath = new File(MfConstants.SDCARD_PATH
							+ "bmp/coupon");
					if (!couponPath.exists()) {
						couponPath.mkdir();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}

				SharedPreferences mSharedPreferences = getSharedPreferences(
						"ShiKeBang", MODE_PRIVATE);
				// Runs before any AnnounceDao call below, which takes its database connection from
				// this same MfPreferences instance.
				thePrefs.init(mSharedPreferences);

				if (!MfPreferences.netWorkCheck(WelcomeActivity.this)) {
					Log.d("error", "net can't connect.");
					return -2;
				}

				ArrayList<String> paramNames = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();


				String urlQS = "http://ios.service.example:8083/eatting/services/EattingSvc";
				String namespaceQS = "http://bang.service.gs";


				String serviceUrl = "http://apk.service.example:8083/eatting/services/EattingSvc";
				String serviceNamespace = "http://bang.service.gs";

				MfAxisWSClient xCallQS = new MfAxisWSClient(urlQS, namespaceQS);
				MfAxisWSClient xCall = new MfAxisWSClient(serviceUrl, serviceNamespace);
				String pub;
				String pri;
				// Every call is signed with the same pair: publicKey is the current time as
				// yyyy-MM-dd HH:mm:ss (19 characters), and privateKey is the MD5 of a fixed prefix
				// joined to that string, so both change each second.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				pub = sdf.format(date);
				pri = "YOUR_PRIVATE_KEY" + pub;
				pri = MD5.getMD5_ToString(pri.getBytes());
				// Registration runs only when isFirstInstall is false, the same case that later
				// opens MfWizardActivity. The five values match the five names in order: the
				// signature pair, then the version name with -Common-2 appended (version 1.0 gives
				// 1.0-Common-2), then the device id joined to ANDROID_ID by a dash, then device
				// type 1.
				if (!MfPreferences.getInstance().isFirstInstall) {
					paramNames.add("privateKey");
					paramNames.add("publicKey");
					paramNames.add("Version");
					paramNames.add("deviceid");
					paramNames.add("deviceType");
					values.add(pri);
					values.add(pub);

					String vername = MfUtils.getVersionName(WelcomeActivity.this);
					String theResult = vername + "-Common-" + 2;
					values.add(theResult);

					TelephonyManager tm = (TelephonyManager) WelcomeActivity.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					String theIMEI = tm.getDeviceId();

					final String ANDROID_ID = Settings.Secure
							.getString(WelcomeActivity.this.getContentResolver(),
									Settings.Secure.ANDROID_ID);
					theIMEI += "-" + ANDROID_ID;
					values.add(theIMEI);
					values.add("1");
					xCall.submit("SetDevice", paramNames, values);
					// The second service receives the same lists after the first call, with the
					// bare ANDROID_ID appended as a sixth value.
					values.add(ANDROID_ID);
					xCallQS.submit("SetDevice", paramNames, values);
				}
				// The same list objects are cleared and reused for the announcement request, which
				// takes only the signature pair and device type 1.
				paramNames.clear();
				paramNames.add("privateKey");
				paramNames.add("publicKey");
				paramNames.add("deviceType");
				values.clear();
				values.add(pri);
				values.add(pub);
				values.add("1");
				String announcesXml = xCall.submit("getAnnounces", paramNames, values);
				// A null or empty reply leaves the local announce table unchanged. A reply with no
				// items clears the table; otherwise inserts reconciles the table with the received
				// list.
				if (announcesXml != null && announcesXml.length() > 0) {
					AnnounceItems anItem = GetAnnouncesParsing
							.parseAnnounces(announcesXml);
					if (anItem.items != null && anItem.items.size() > 0) {
						AnnounceDao.getInstance().inserts(anItem.items);
					} else {
						AnnounceDao.getInstance().deletes();
					}
				}

				String versionXml = GetVersion();

				// versionItem is replaced only by a non-empty reply, so after a failed call any
				// earlier value remains.
				if (versionXml != null && !"".equals(versionXml)) {
					System.out.println(versionXml);
					thePrefs.versionItem = VersionParser.parse(versionXml);
				}

				// Despite its name this holds the elapsed work time in ms; e.g. 1200 ms of work
				// leaves an 800 ms sleep, and work over 2000 ms sleeps not at all.
				long endTime = System.currentTimeMillis() - startTime;

				// keep the splash screen up for at least two seconds
				long submitTime = 2000 - endTime;

				if (submitTime > 0) {
					try {
						Thread.sleep(submitTime);
					} catch (InterruptedException ex) {

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Unboxed and compared against the codes from doInBackground; each error shows a
			// dialog that does not navigate, and its button finishes the activity.
			Integer inter = (Integer) result;
			if (inter == (-1)) {
				new AlertDialog.Builder(WelcomeActivity.this).setTitle("找不到存储设备!")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								WelcomeActivity.this.finish();
							}
						}).show();
				return;
			}
			if (inter == (-2)) {
				new AlertDialog.Builder(WelcomeActivity.this).setTitle("无法连接网络设备!")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								WelcomeActivity.this.finish();

							}
						}).show();
				return;
			}
			Intent intent;
			// When true, a non-empty url opens MessageWebActivity with url and ntfId and resets
			// startFromWelcome and isMainResume to 0; with no url MainActivity opens. When false,
			// the wizard opens.
			if(MfPreferences.getInstance().isFirstInstall){
				if (url != null&&url.length()>0) {
					intent = new Intent(context, MessageWebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("ntfId", ntfId);
										
					MfPreferences.startFromWelcome = 0;
					MfPreferences.getInstance().isMainResume=0;

				} else {
					intent = new Intent(context, MainActivity.class);
				}
			}else {
				intent= new Intent(context, MfWizardActivity.class);	   	
			}
					
			startActivity(intent);

			WelcomeActivity.this.finish();
			// Set only after navigating, so a later pass through this method on the same
			// MfPreferences instance skips the wizard and registration.
			MfPreferences.getInstance().isFirstInstall = true;
		}
	}

	/**
	 * Makes a separately signed GetVersion call with type 1 to the first service; any exception is
	 * printed and yields null, which doInBackground treats as no version data.
	 */
	private String GetVersion() {

		ArrayList<String> paramNames = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();


		String urlQS = "http://ios.service.example:8083/eatting/services/EattingSvc";
		String namespaceQS = "http://bang.service.gs";



		MfAxisWSClient xCallQS = new MfAxisWSClient(urlQS, namespaceQS);
		String pub;
		String pri;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		pub = sdf.format(date);
		pri = "YOUR_PRIVATE_KEY" + pub;
		pri = MD5.getMD5_ToString(pri.getBytes());

		paramNames.add("privateKey");
		paramNames.add("publicKey");
		paramNames.add("type");
		values.add(pri);
		values.add(pub);
		values.add("1");
		String versionXml = null;
		try {
			versionXml = xCallQS.submit("GetVersion", paramNames, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionXml;
	}


}
