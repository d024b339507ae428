/*
 * Runs the app's home screen: an announcement gallery that advances by itself, a row of toolbar
 * icons, and a shake gesture that asks the server for a dish. Most actions put a timestamp and its
 * MD5 digest at the head of a value list, pass that list and a list of parameter names to
 * MfAxisWSClient, and name a Handler to receive the reply. Each handler runs on the UI thread,
 * reads the "xml" string from the message bundle, parses it into shared MfPreferences state and
 * opens the next activity. The lifecycle methods start and stop the shake listener, the location
 * client, a screen wake lock and a 500 ms UI timer. onCreate may also offer an update APK, which
 * is installed only if its signature matches the running app.
 */
package com.android.skb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.skb.ShakeListener.OnShakeListener;
import com.android.skb.model.AnnounceDao;
import com.android.skb.model.AnnounceItem;
import com.android.skb.model.CouponItem;
import com.android.skb.model.DataItem;
import com.android.skb.setting.SettingActivity;
import com.android.skb.ui.HenYouYongToast;
import com.android.skb.ui.MarqueeText;
import com.android.skb.ui.MyGallery;
import com.android.skb.utils.AsyncImageLoader;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.MfUtils;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.FastseekParse;
import com.android.skb.utils.xml.GetCityItem;
import com.android.skb.utils.xml.GetCouponParse;
import com.android.skb.utils.xml.GetCurrentCityParsing;
import com.android.skb.utils.xml.GetFoodParsing;
import com.android.skb.utils.xml.GetNewestFoodParsing;
import com.android.skb.utils.xml.GetShopParsing;
import com.android.skb.utils.xml.GetUrlNotifiedCountItem;
import com.android.skb.utils.xml.GetUrlNotifiedCountParsing;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.TopShopParsing;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 首页面
 */
@SuppressLint({ "HandlerLeak", "ShowToast", "SimpleDateFormat" })
public class MainActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	private static int LOCATION_COUNTS = 0;

	// Passed to the location client as its scan span, so while the client runs it delivers a new
	// fix about every 5000 ms.
	private static final int UPDATE_TIME = 5000;

	// The one shared spinner. Request methods that show a spinner first dismiss any earlier one,
	// and each response handler dismisses it and nulls it. This keeps at most one spinner on
	// screen.
	private ProgressDialog progressDialog;
	// Used only in onResume, which cancels the notification with id 1.
	private NotificationManager notificationManager;
	
	private View titlebarCenter;
	private Button titlebarLeft;// title左边按钮
	private Button titlebarRight;// title右边按钮
	
	private View henyouyongView;		//很有用弹出layout
	// Posts a tick to handlerTimer each time it runs. It is created together with timer in
	// onResume and cancelled in onPause.
	private TimerTask task;
	
	// Shared by AnnounceAdapter.getView, which uses it to load announcement images from the cache
	// or the network.
	private AsyncImageLoader asyncImageLoader;  //异步加载图片
	
	private AnnounceAdapter adapter;  
	private LayoutInflater inflater;
	private Context context;
	
	private ImageView henyouyong;
	private ImageView gengxinbang;
	private ImageView setting;
	private ImageView fastseek;
	private ImageView shake;   //中间摇一摇图片

	private Resources resource;
	private RadioGroup radioGroup;
	private HenYouYongToast popwindow;	//很有用弹出框
	
	// Module code that sendDirectAccess reports and that handlerReturn reads again when the reply
	// arrives. It must therefore be set before the call, and a later click can overwrite it before
	// that reply comes back.
	private int type;			//type:0快搜,1最新美食,2很有用,3设置
	// Mirrors the gallery selection. The user's selection and the timer's auto-advance both update
	// it, so auto-advance carries on from wherever the user left the gallery.
	private int galleryIndex;	//gallery index
	// Tick counter that cycles through 0 to 9. It drives both the logo blinking and the
	// auto-advance of the gallery.
	private int timerIndex;		// 定时计数(0-9)
	
	// Held from onResume until onPause. releaseWakeLock nulls it, so the next onResume acquires a
	// new one.
	PowerManager.WakeLock wakeLock;

	MediaPlayer mediaPlayer = null;
	private MyGallery gallery;
	// Started in onResume. It is stopped in onStop and again when a shake result opens
	// ShakeActivity.
	ShakeListener mShakeListener = null;
	
	/* baidu客户端 */
	private LocationClient locationClient = null;

	/** 更新 **/
	private ProgressDialog pBar;
	private Handler handlerUpdate = new Handler();
	
	/** 闪烁定时器 **/
	private Timer timer;

	// Set by getTop and passed on by handlerTop to TopShopsActivity.
	String topId;		//榜单id
	// Set from the announcement title before getTop runs. handlerTop falls back to a fixed label
	// when it is null.
	String topTitle;
	// Written by onItemClick just before ClickTask starts, and read by ClickTask on its background
	// thread.
	private int announceClickId;

	// Builds the screen, records a device id, wires the gallery and icons, may offer an update,
	// and starts NotificationService. Location, city and timer work is left to onResume, which
	// always runs after this method.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/** 标记从welcome页面跳转过来的，本页面是整个应用的入口 **/
		MfPreferences.startFromWelcome = 1;
		
		this.context = this;
		resource = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_main);
		
		// 获取机器唯一值
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id and ANDROID_ID are joined with a hyphen and kept in a static field that
		// UrlNotifiedCountTask reads later. Java string concatenation turns a null part into the
		// text "null".
		String deviceId = tm.getDeviceId();
		String androidId = Secure.getString(getContentResolver(),
				Secure.ANDROID_ID);
		MfPreferences.device = deviceId + "-" + androidId;

		String changeToMainCity = getIntent().getStringExtra("changeToMainCity");
		// Only a non-empty extra changes the left title button here. onResume then calls
		// setTitleBarView again with MfPreferences.cityName, which replaces this text once the
		// activity resumes.
		if (changeToMainCity != null && !"".equals(changeToMainCity)) {
			setTitleBarView(
				    true,
				    changeToMainCity,
				    2,
				    null, false, null);
		}

		// A shake goes through the same getFood() path as tapping the shake image.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new OnShakeListener() {
			@Override
			public void onShake() {
				getFood();
			}
		});
		
		gallery = (MyGallery) findViewById(R.id.gallery);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		henyouyong = (ImageView) findViewById(R.id.henyouyong);
		gengxinbang = (ImageView) findViewById(R.id.gengxinbang);
		setting = (ImageView) findViewById(R.id.setting);
		fastseek = (ImageView) findViewById(R.id.fastseek);
		shake = (ImageView) findViewById(R.id.shake);
		
		asyncImageLoader = new AsyncImageLoader();
		// Announcements come from the AnnounceDao singleton. The adapter fills the gallery, and
		// addRadioButton adds one dot per announcement as a page indicator.
		AnnounceDao dao = AnnounceDao.getInstance();
		List<DataItem> announces = dao.getAnnounces();
		adapter = new AnnounceAdapter(context, resource, announces);
		gallery.setAdapter(adapter);
		addRadioButton(announces.size());
		
		gallery.setOnItemClickListener(this);
		// Radio button ids were set equal to gallery positions in addRadioButton, so
		// check(position) lights the matching dot.
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				radioGroup.check(position);
				galleryIndex = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// 很有用
		henyouyongView = LayoutInflater.from(context).inflate(R.layout.layout_henyouyong,
				null);
		popwindow = new HenYouYongToast(context, henyouyongView);

		// All five icons share this activity's onClick, which branches on the view id.
		henyouyong.setOnClickListener(this);
		shake.setOnClickListener(this);
		gengxinbang.setOnClickListener(this);
		setting.setOnClickListener(this);
		fastseek.setOnClickListener(this);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The shake sound is created once and played at the start of each getFood() request.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(this, R.raw.shake);
		}

		// check version
		if (MfPreferences.netWorkCheck(MainActivity.this)) {
			// The update dialog appears only when the network is up, versionItem is loaded with
			// code 0, and its version string differs from the installed version name. A
			// forceUpdate value of 0 gives a dialog with a cancel button; any other value gives a
			// dialog with only the confirm button.
			final MfPreferences prefs = MfPreferences.getInstance();
			// 当前app版本号不等于来自服务器端版本号 提示更新
			if (prefs.versionItem != null && prefs.versionItem.code == 0
					&& prefs.versionItem.version != null
					&& !prefs.versionItem.version.equals(MfUtils.getVersionName(this))) {
				if (prefs.versionItem.forceUpdate == 0) {// 非强制更新
					Dialog dialog = new AlertDialog.Builder(this)
							.setTitle("最新版本:" + prefs.versionItem.version)
							.setMessage(prefs.versionItem.verDesc)
							.setPositiveButton("确定", new Dialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// pBar must be built before downFile, because downFile shows
									// it straight away and down() cancels it later.
									pBar = new ProgressDialog(MainActivity.this);
									pBar.setTitle("正在下载");
									pBar.setMessage("请稍候...");
									pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									downFile(prefs.versionItem.apkAddr);
								}
							})
							.setNegativeButton("取消", new Dialog.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {

										}
									}).create();// 创建
					// 显示对话框
					dialog.show();
				} else { // 强制更新
					// The forced-update variant has no negative button, so confirming is the only
					// action the dialog offers.
					Dialog dialog = new AlertDialog.Builder(this)
							.setTitle("最新版本:" + prefs.versionItem.version)
							.setMessage(prefs.versionItem.verDesc)
							.setPositiveButton("确定", new Dialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									pBar = new ProgressDialog(MainActivity.this);
									pBar.setTitle("正在下载");
									pBar.setMessage("请稍候...");
									pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									downFile(prefs.versionItem.apkAddr);
								}
							}).create();// 创建
					// 显示对话框
					dialog.show();
				}
			}
		}

		// 启动提醒服务
		Intent intentService = new Intent(context, NotificationService.class);
		// Called on every onCreate. If the service is already running, startService delivers a new
		// start request to the same service instead of creating a second instance.
		context.startService(intentService);
	}

	// 下载版本方法
	void downFile(final String url) {
		// The spinner is shown on the UI thread, and the HTTP download then runs on a plain
		// background thread. The file goes to download_cache/ShiKeBang.apk under external storage.
		// mkdir creates only the last directory level.
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						String filePath = Environment
								.getExternalStorageDirectory().getPath()
								+ "/download_cache";
						File dirFile = new File(filePath);
						if (!dirFile.exists()) {
							dirFile.mkdir();
						}
						String dirFileName = filePath + "/ShiKeBang.apk";
						fileOutputStream = new FileOutputStream(dirFileName);

						// Copies the body in 1024-byte chunks until read returns -1 at the end of
						// the stream.
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// down() is also called from both catch blocks, so the spinner is cancelled
					// and the file is checked after a success or either caught failure.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					down();
				} catch (IOException e) {
					e.printStackTrace();
					down();
				}
			}
		}.start();
	}

	// Hands the result back to the UI thread. A Runnable given to Handler.post runs as the message
	// callback, so the shake handler's handleMessage is not invoked for it.
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				String filePath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/download_cache";
				String apkPath = filePath + "/ShiKeBang.apk";
				// Installs only an archive signed the same way as this app. Anything else,
				// including a partial file, is deleted and the user sees a server-error toast.
				if (isSignedAsThisApp(apkPath)) {
					installApk(apkPath);
				} else {
					new File(apkPath).delete();
					Toast.makeText(MainActivity.this, "服务器错误.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// Returns false when the archive cannot be parsed, has no signatures, or declares another
	// package name. Otherwise it compares the installed app's signature array with the archive's
	// using Arrays.equals, which needs the same length and the same order.
	private boolean isSignedAsThisApp(String fileName) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(fileName, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// An ACTION_VIEW intent with the package-archive MIME type hands the file to the system
	// installer. FLAG_ACTIVITY_NEW_TASK lets the installer start in its own task.
	private void installApk(String fileName) {

		File file = new File(fileName);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);
	}

	/**
	 * 百度定位服务
	 */
	public void getCurrentLocation() {
		// Stops any running client and builds a new one on every call, so repeated onResume calls
		// never leave two clients requesting fixes.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		// Turns GPS on, asks for bd09ll coordinates, uses priority 2 (network first) and sets a
		// 5000 ms scan span.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(2); // 网络优先
		option.setProdName("LocationDemo");
		option.setScanSpan(UPDATE_TIME);
		locationClient.setLocOption(option);
		locationClient.start();

		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation arg0) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each fix is written into the shared MfPreferences coordinates. If either value
				// is below 1, for example a 0.0/0.0 failure, both are replaced by fixed default
				// coordinates and the client keeps running to try again. A fix such as 126.6/45.7
				// is kept, and the client is stopped and nulled.
				if (location != null) {
					MfPreferences.getInstance().longitude = location
							.getLongitude();
					MfPreferences.getInstance().latitude = location
							.getLatitude();
					System.out.println("------------------------");
					System.out.println(MfPreferences.getInstance().longitude);
					System.out.println(MfPreferences.getInstance().latitude);

					if (MfPreferences.getInstance().longitude < 1
							|| MfPreferences.getInstance().latitude < 1) {
						// 默认。
						MfPreferences.getInstance().longitude = 126.637527;
						MfPreferences.getInstance().latitude = 45.778143;
					} else {
						if (locationClient != null && locationClient.isStarted()) {
							locationClient.stop();
							locationClient = null;
						}
					}
				}
			}
		});

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position must be a valid gallery index, and every list entry is expected to be an
		// AnnounceItem.
		AnnounceItem item = (AnnounceItem) adapter.getItem(position);

		// 公告点击统计
		this.announceClickId = item.an_id;
		// The click is reported in the background before any navigation, and only when the network
		// is available. The report does not block opening the item.
		if (MfPreferences.netWorkCheck(MainActivity.this)) {
			ClickTask myTask = new ClickTask();
			myTask.execute(new Object[] { null });
		}

		// Type 0 opens the announcement by id. Type 1 branches on linkType: 1 is a shop, 2 a dish
		// and 3 a coupon, each with linkId parsed by Integer.valueOf, which throws on non-numeric
		// text. 4 is a ranking list keyed by the raw string, and 5 opens linkId as a URI. Other
		// values do nothing.
		if (item.type == 0) { 
			// 公告
			MfPreferences.resumeCurrentCity = 1;
			Intent intent = new Intent(context, AnnounceActivity.class);
			intent.putExtra("announceId", item.an_id);
			startActivity(intent);
		} else if (item.type == 1) { // 链接
			if (!MfPreferences.netWorkCheck(MainActivity.this)) {
				Toast.makeText(this, "网络不给力！", 1000).show();
				return;
			}
			switch (item.linkType) {
			case 1:
				getShop(Integer.valueOf(item.linkId));
				break;
			case 2:
				getFood(Integer.valueOf(item.linkId));
				break;
			case 3:
				getCoupon(Integer.valueOf(item.linkId));
				break;
			case 4: // 榜单
				topTitle = item.title;
				getTop(item.linkId);
				break;
			case 5: // 连接到网页
				Uri uri = Uri.parse(item.linkId);
				MfPreferences.resumeCurrentCity = 1;
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.shake:
			getFood();
			break;
		case R.id.fastseek:	// 点击后进入快搜列表界面
			if (!MfPreferences.netWorkCheck(MainActivity.this)) {
				Toast.makeText(this, "网络不给力！", 1000).show();
				return;
			}
			
			/** 判断城市是否是哈尔滨市 **/
			if (MfPreferences.cityId == 51) {
				ArrayList<String> paramNames = new ArrayList<String>();
				ArrayList<String> params = new ArrayList<String>();
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String pubKey = s.format(new Date());
				String cipher = "PRIVATE_KEY_PLACEHOLDER" + pubKey;
				MD5.getMD5_ToString(cipher.getBytes());

				// This request sends the single value "1" with an empty parameter-name list.
				params.add("1");

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				progressDialog = ProgressDialog.show(context, "获取中", "请稍候...",
						true);

				// The reply reaches handlerFastSeek as a message whose bundle carries the response
				// under "xml". An empty string or null there is treated as a network failure.
				MfAxisWSClient client = MfAxisWSClient
						.getInstance(
								handlerFastSeek,
								"http://svc-a.example:8083/eatting/services/EattingSvc",
								"http://ns.example",
								"GetDirectShopsType",
								paramNames, params);
				client.submit();

			} else {
				getFastseekShop();
			}
			break;
		case R.id.gengxinbang:
			if (!MfPreferences.netWorkCheck(MainActivity.this)) {
				Toast.makeText(this, "网络不给力！", 1000).show();
				return;
			}

			ArrayList<String> paramNames1 = new ArrayList<String>();
			paramNames1.add("cipher");
			paramNames1.add("pubkey");
			ArrayList<String> params1 = new ArrayList<String>();
			SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String pubKey1 = s1.format(new Date());
			String cipher1 = "PRIVATE_KEY_PLACEHOLDER" + pubKey1;
			// The digest covers a fixed prefix plus the current second, and the same timestamp
			// goes out beside it as pubkey.
			cipher1 = MD5.getMD5_ToString(cipher1.getBytes());

			params1.add(cipher1);
			params1.add(pubKey1);
			// Three fixed values follow the two named parameters: 1, 20 and 1.
			params1.add("1");
			params1.add("20");
			params1.add("1");

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			progressDialog = ProgressDialog
					.show(context, "获取中", "请稍候...", true);

			MfAxisWSClient client1 = MfAxisWSClient.getInstance(
							handlerNewFood,
							"http://svc-a.example:8083/eatting/services/EattingSvc",
							"http://ns.example",
							"GetNewFoods", paramNames1,
							params1);
			client1.submit();
			break;
		case R.id.henyouyong:
			// 从任务栏很有用点击
			type = 2;
			sendDirectAccess(type);
			break;
		case R.id.setting:
			// 从任务栏设置点击
			type = 3;
			sendDirectAccess(type);
			
			MfPreferences.resumeCurrentCity = 1;
			startActivity(new Intent(context, SettingActivity.class));
			break;
		default:
			break;
		}
	}

	/** 摇一摇请求菜品 */
	void getFood() {

		// Needs the network, plays the shake sound, then asks GetFoodItem for a dish. The value
		// list is cipher, pubkey, longitude, latitude, distance, taste, consume and device id,
		// followed by one extra "1".
		if (!MfPreferences.netWorkCheck(MainActivity.this)) {
			Toast.makeText(this, "网络不给力！", 1000).show();
			return;
		}
		mediaPlayer.start(); // 播放摇一摇音乐

		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("longitude");
		paramNames.add("latitude");
		paramNames.add("distance");
		paramNames.add("taste");
		paramNames.add("consume");
		paramNames.add("deviceId");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "PRIVATE_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());

		params.add(cipher);
		params.add(pubKey);
		// shakeByLocal 1 uses the live fix, replacing both coordinates with the defaults when
		// either is 10.0 or less. For example, longitude 0.0 resets both. Otherwise the separately
		// chosen search coordinates are sent.
		if (MfPreferences.getInstance().shakeByLocal == 1) {
			/** 获取经纬度 **/
			if (MfPreferences.getInstance().longitude <= 10.0
					|| MfPreferences.getInstance().latitude <= 10.0) {
				/** 默认经纬度 ***/
				MfPreferences.getInstance().longitude = 126.637527;
				MfPreferences.getInstance().latitude = 45.778143;
			}
			params.add(MfPreferences.getInstance().longitude + "");
			params.add(MfPreferences.getInstance().latitude + "");
		} else {
			params.add(MfPreferences.getInstance().longitudeSearch + "");
			params.add(MfPreferences.getInstance().latitudeSearch + "");
		}
		params.add(MfConstants.getSearchDistance() + "");
		params.add(MfPreferences.getInstance().searchTaste + "");
		params.add(MfPreferences.getInstance().searchConsume + "");

		// 插入deviceId
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		// The device id is rebuilt here the same way as in onCreate, instead of being read from
		// MfPreferences.device.
		final String imei = tm.getDeviceId();
		final String androidid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		String deviceId = imei + "-" + androidid;
		params.add(deviceId);
		
		//type
		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取中", "请稍候...", true);
		// The reply goes to handler, which stores the parsed dish and opens ShakeActivity.
		MfAxisWSClient client = MfAxisWSClient.getInstance(handler,
				"http://svc-a.example:8083/eatting/services/EattingSvc", "http://ns.example",
				"GetFoodItem", paramNames, params);
		client.submit();
	}

	// Gives buttons the ids 0 to i-1 so they line up with gallery positions. Each button is 20×20
	// pixels with 12-pixel side margins, and the first is checked. With i = 0 no button exists, so
	// check(0) selects nothing.
	private void addRadioButton(int i) {
		for (int j = 0; j < i; j++) {
			RadioButton radioButton = (RadioButton) inflater.inflate(
					R.layout.radiobutton, null);
			radioButton.setId(j);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20, 20);
			params.setMargins(12, 2, 12, 2);
			radioButton.setLayoutParams(params);
			radioGroup.addView(radioButton);
		}
		radioGroup.check(0);
	}
	
	/** 获取当前城市 */
	private void getArea() {
		// Sends the current coordinates and "1" to GetArea without a digest or a spinner.
		// handlerArea then sets the city and the title.
		ArrayList<String> paramNames = new ArrayList<String>();
		// id, longitude, langitude
		paramNames.add("longitude");
		paramNames.add("langitude");
		paramNames.add("id");
		
		ArrayList<String> params = new ArrayList<String>();
		params.add(MfPreferences.getInstance().longitude + "");
		params.add(MfPreferences.getInstance().latitude + "");

		params.add("1");

		// get area
		MfAxisWSClient client1 = MfAxisWSClient.getInstance(handlerArea,
				"http://svc-a.example:8083/eatting/services/EattingSvc", "http://ns.example",
				"GetArea", paramNames, params);
		client1.submit();
	}

	// Only ever makes title views visible; it never hides one. A true leftshow shows the left
	// button with the given text. midshow 1 shows scrolling text, 2 shows the centre image, and
	// any other value leaves the centre unchanged.
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow,
			String midStr, boolean rigshow, String rigStr) {

		/**
		 * The TitleBar's onClickListener.
		 */
		class TitleBarOnClickListener implements OnClickListener {
			/**
			 * Only the left button has a branch. It opens ChangeCityActivity with the current city
			 * name and id. The right button shares this listener but falls to default.
			 */
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					/**切换到目标城市 */
					MfPreferences.resumeCurrentCity = 1;
					Intent intent = new Intent(MainActivity.this, ChangeCityActivity.class);
					intent.putExtra("cityName", MfPreferences.cityName);
					intent.putExtra("cityId", MfPreferences.cityId);
					startActivity(intent);
					
					break;
				default:
					break;
				}
			}
		}

		// left Button attributes
		OnClickListener onClickListener = new TitleBarOnClickListener();
		if (leftshow) {
			titlebarLeft = (Button) findViewById(R.id.ButtonTitleBarLeft);
			titlebarLeft.setVisibility(View.VISIBLE);
			
			titlebarLeft.setBackgroundResource(R.drawable.titlebarrightbuttonselector);
			// A null or empty label becomes an empty string, so the button never shows "null".
			titlebarLeft.setText((StringUtils.isEmpty(leftStr) ? "" : leftStr));
			titlebarLeft.setOnClickListener(onClickListener);
		}

		// right Button attributes
		if (rigshow) {
			titlebarRight = (Button) findViewById(R.id.ButtonTitleBarRight);
			titlebarRight
					.setText((StringUtils.isEmpty(rigStr) ? "" : rigStr));
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}

		// Center attributes: 1 滚动文字, 2 图片
		switch (midshow) {
		case 1:
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter).setText((StringUtils
					.isEmpty(midStr) ? "" : midStr));
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// Created on the main thread, so ticks from the Timer thread are handled there. Every tick
	// moves the shake logo to the other image, roughly every 500 ms. When timerIndex reaches 9,
	// about every 5 s, the gallery advances if it has more than one item, wrapping around. For
	// example, with 3 items and galleryIndex 2 the next index is (2+1)%3 = 0.
	Handler handlerTimer = new Handler() {
		public void handleMessage(Message msg) {
			timerIndex = (timerIndex + 1) % 10;

			if (timerIndex == 9 && gallery.getCount() > 1) {
				galleryIndex = (galleryIndex + 1) % gallery.getCount();
				gallery.setSelection(galleryIndex);
			}

			if (timerIndex % 2 == 0) {
				shake.setImageResource(R.drawable.shake_area_logo);
			} else {
				shake.setImageResource(R.drawable.shake_area_logo2);
			}
			super.handleMessage(msg);
		}
	};

	// getArea shows no spinner, so this handler has nothing to dismiss. A parsed cityId of -1
	// falls back to a fixed city name with id 51. The result goes into the static city fields and
	// refreshes the title.
	private final Handler handlerArea = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData(); // 获取数据
			String xml = bundle.getString("xml"); // 取得字符串

			if (xml == null || "".equals(xml)) {
				Toast.makeText(MainActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			} else {
				GetCityItem getCityItem = GetCurrentCityParsing.parse(xml);
				if (getCityItem.cityId == -1) {
					getCityItem.cityName = "哈尔滨";
					getCityItem.cityId = 51;
				}
				
				/** 初始化城市名  */
				MfPreferences.cityName = getCityItem.cityName;
				MfPreferences.cityId = getCityItem.cityId;
				
				setTitleBarView(true, MfPreferences.cityName,
						2, null, false, null);
			}
		}
	};

	// 摇签结果
	private final Handler handler = new Handler() {
		
		// Handles both the shake request and getFood(int). Before the result is replaced, code on
		// the previous foodItem is reset to 0. A null parse shows a server error.
		@Override
		public void handleMessage(Message msg) {
			
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			Bundle bundle = msg.getData(); // 获取数据
			String xml = bundle.getString("xml"); // 取得字符串
			if (xml == null || "".equals(xml)) {
				Toast.makeText(MainActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			} else {				
				if (MfPreferences.foodItem != null) {
					MfPreferences.foodItem.code = 0;
				}
				MfPreferences.foodItem = GetFoodParsing.parse(xml);
				if (MfPreferences.foodItem == null) {
					Toast.makeText(MainActivity.this, "服务器错误.", 1000).show();
				} else {
					/** 错误码9012时重置筛选参数 **/
					if (MfPreferences.foodItem.code == 9012) {
						MfPreferences.getInstance().searchTaste = -1; // 口味
						MfPreferences.getInstance().searchConsume = -1; // 消费水平
					}
					
					if (MfPreferences.foodItem.error != null && !MfPreferences.foodItem.error.equals("")) {
						Toast.makeText(MainActivity.this,
								MfPreferences.foodItem.error, 1000).show();
					} else {
						if (MfPreferences.foodItem.error == null || MfPreferences.foodItem.error.equals("")) {
							// 跳转到抽签的结果界面
							MfPreferences.resumeCurrentCity = 1;

							Intent intent = new Intent(context,
									ShakeActivity.class);
							startActivity(intent);

							// 停止摇签
							mShakeListener.stop();
						} else {
							Toast.makeText(MainActivity.this, "服务器错误.", 1000).show();
						}
					}
				}
			}
	
		}

	};

	// Same flow as the shake handler. The parsed shop goes into MfPreferences.shopItem, and
	// HotelActivity opens when there is no error text.
	private final Handler handlerShop = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// UI界面的更新等相关操作
			Bundle bundle = msg.getData(); // 获取数据
			String xml = bundle.getString("xml"); // 取得字符串

			if (xml == null || "".equals(xml)) {
				Toast.makeText(MainActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
						.show();
			} else {
				MfPreferences.shopItem = GetShopParsing.parsingArticle(xml);
				if (MfPreferences.shopItem == null) {
					Toast.makeText(MainActivity.this, "服务器错误.",
							1000).show();
				} else {
					if (MfPreferences.shopItem.error != null
							&& !MfPreferences.shopItem.error.equals("")) {
						Toast.makeText(MainActivity.this,
								MfPreferences.shopItem.error, 1000).show();
					} else {
						if (MfPreferences.shopItem.error == null
								|| MfPreferences.shopItem.error.equals("")) {
							// 跳转到酒店界面
							MfPreferences.resumeCurrentCity = 1;

							Intent intent = new Intent(context,
									HotelActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(MainActivity.this,
									"服务器错误.", 1000).show();
						}
					}
				}
			}
		}
	};

	// Parses a coupon and opens CouponActivity with its content, title, picture, shop id and
	// coupon id as extras. A null parse or non-empty error text stops at a toast.
	private final Handler handlerCoupon = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// UI界面的更新等相关操作
			Bundle bundle = msg.getData(); // 获取数据
			String xml = bundle.getString("xml"); // 取得字符串

			if (xml == null || "".equals(xml)) {
				Toast.makeText(MainActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			} else {
				CouponItem couponItem = GetCouponParse.parse(xml);

				if (couponItem == null) {
					Toast.makeText(MainActivity.this, "服务器错误.", 1000).show();
				} else {
					if (couponItem.error != null && !couponItem.error.equals("")) {
						Toast.makeText(MainActivity.this, couponItem.error, 1000).show();
					} else if (couponItem.error != null && !couponItem.error.equals("")) {
						Toast.makeText(MainActivity.this, "服务器错误.", 1000).show();
					} else {
						// 跳转到优惠券界面
						Intent intent = new Intent(context, CouponActivity.class);
						intent.putExtra("desc", couponItem.couponContent);
						intent.putExtra("title", couponItem.couponTitle);
						intent.putExtra("couponPic", couponItem.couponPic);
						intent.putExtra("shopId", couponItem.shopId);
						intent.putExtra("couponId", couponItem.couponId);
						MfPreferences.resumeCurrentCity = 1;
						startActivity(intent);
					}

				}
			}
		}
	};

	// 获取最新美食。
	private final Handler handlerNewFood = new Handler() {
		// Judges emptiness by MfPreferences.newestFoods, not by resultItem. When the list is not
		// empty it reports module code 1, which handlerReturn ignores, and opens
		// NewestFoodsActivity.
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// UI界面的更新等相关操作
			Bundle bundle = msg.getData(); // 获取数据
			String xml = bundle.getString("xml"); // 取得字符串

			if (xml == null || "".equals(xml)) {
				Toast.makeText(MainActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			} else {
				ResultItem resultItem = GetNewestFoodParsing.parse(xml);
				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(MainActivity.this, resultItem.error, 1000).show();
				} else if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(MainActivity.this, "服务器错误.", 1000).show();
				} else if (MfPreferences.newestFoods.size() <= 0) {
					Toast.makeText(MainActivity.this, "没有最新数据.", 1000).show();
				} else {
					type = 1;
					sendDirectAccess(type);

					/** 跳转到列表展示 **/
					MfPreferences.resumeCurrentCity = 1;
					Intent intent = new Intent(context, NewestFoodsActivity.class);
					startActivity(intent);
				}

			}

		}

	};

	// 获取榜单。
	private final Handler handlerTop = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// UI界面的更新等相关操作
			Bundle bundle = msg.getData(); // 获取数据
			String xml = bundle.getString("xml"); // 取得字符串

			if (xml == null || "".equals(xml)) {
				Toast.makeText(MainActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			} else {
				// The shared list is cleared before parsing, so an empty result cannot leave
				// entries from an earlier request.
				MfPreferences.getInstance().topShops.clear();
				ResultItem resultItem = TopShopParsing.parse(xml);
				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(MainActivity.this, resultItem.error, 1000).show();
				} else if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(MainActivity.this, "服务器错误.", 1000).show();
				} else if (MfPreferences.getInstance().topShops.size() <= 0) {
					Toast.makeText(MainActivity.this, "没有榜单数据.", 1000).show();
				} else {
					// A null title becomes a fixed label before TopShopsActivity opens with the
					// title and topId.
					if (topTitle == null) {
						topTitle = "榜单";
					}
					// 跳转到榜单。
					Intent intent = new Intent(context, TopShopsActivity.class);
					intent.putExtra("topTitle", topTitle);
					intent.putExtra("topId", topId);
					MfPreferences.resumeCurrentCity = 1;
					startActivity(intent);
				}

			}

		}

	};

	// 获取快搜类型。
	private final Handler handlerFastSeek = new Handler() {
		// Does not navigate itself. When MfPreferences.fastSeek has entries it sets type 0 and
		// reports it. handlerReturn then opens FastseekActivity when that reply arrives, and only
		// if cityId is still 51.
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// UI界面的更新等相关操作
			Bundle bundle = msg.getData(); // 获取数据
			String xml = bundle.getString("xml"); // 取得字符串

			if (xml == null || "".equals(xml)) {
				Toast.makeText(MainActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
						.show();
			} else {
				ResultItem resultItem = FastseekParse.parse(xml);

				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(MainActivity.this, resultItem.error, 1000)
							.show();
				} else if (resultItem.error != null
						&& !resultItem.error.equals("")) {
					Toast.makeText(MainActivity.this, "服务器错误.",
							1000).show();
				} else {
					if (MfPreferences.fastSeek.size() <= 0) {
						Toast.makeText(MainActivity.this, "没有最新数据.", 1000).show();
					} else {
						type = 0;
						sendDirectAccess(type);
					}

				}
			}

		}

	};

	// 获取附近快搜店铺。
	private final Handler handlerFastseekShop = new Handler() {
		// An empty result falls back to searchNearShop. A non-empty one opens FastseekShopActivity
		// with type 9, the same shop type getFastseekShop sends.
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// UI界面的更新等相关操作
			Bundle bundle = msg.getData(); // 获取数据
			String xml = bundle.getString("xml"); // 取得字符串

			if (xml == null || "".equals(xml)) {
				Toast.makeText(MainActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			} else {

				Log.i("log", xml);

				/** 清空原数据 **/
				MfPreferences.topShops.clear();

				ResultItem resultItem = TopShopParsing.parse(xml);

				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(MainActivity.this, resultItem.error, 1000).show();
				} else if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(MainActivity.this, "服务器错误.", 1000).show();
				} else if (MfPreferences.topShops.size() <= 0) {
					Toast.makeText(MainActivity.this, "没有快搜数据.", 1000).show();
					// 没数据。那填充附近店铺
					searchNearShop();
				} else {
					// 跳转到快搜列表
					Intent intent = new Intent(context, FastseekShopActivity.class);
					intent.putExtra("fastseekName", "附近");
					intent.putExtra("fastseekType", 9);
					intent.putExtra("content", "");

					MfPreferences.resumeCurrentCity = 1;
					startActivity(intent);
				}
			}
		}
	};

	// 获取附近店铺。
	private final Handler handlerNearShop = new Handler() {
		// Opens NOResultShopActivity whenever there is no error text, even when the parsed list is
		// empty.
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// UI界面的更新等相关操作
			Bundle bundle = msg.getData(); // 获取数据
			String xml = bundle.getString("xml"); // 取得字符串

			if (xml == null || "".equals(xml)) {
				Toast.makeText(MainActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			} else {
				/** 清空原数据 **/
				MfPreferences.topShops.clear();

				ResultItem resultItem = TopShopParsing.parse(xml);
				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(MainActivity.this, resultItem.error, 1000).show();
				} else if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(MainActivity.this, "服务器错误.", 1000).show();
				} else {
					// 跳转到搜索结果界面。
					Intent intent = new Intent(context, NOResultShopActivity.class);
					intent.putExtra("comefrom", "在快搜内");

					MfPreferences.resumeCurrentCity = 1;
					startActivity(intent);
				}
			}
		}
	};

	// Ignores the reply's contents and acts on the current value of type. 0 opens quick search for
	// city 51 only. 2 opens the login screen when userId is -1, otherwise the user centre.
	private final Handler handlerReturn = new Handler() {

		public void handleMessage(Message msg) {
			if (type == 0) {
				System.out.println("=-----------------------" + type);
				if (MfPreferences.cityId == 51) {
					System.out.println("=-----------------------1" + type);
					MfPreferences.resumeCurrentCity = 1;
					startActivity(new Intent(context, FastseekActivity.class));
				} else {
					System.out.println("=-----------------------2" + type);
				}
			} else if (type == 2) {
				if (MfPreferences.userId == -1) {
					Intent intent;
					MfPreferences.resumeCurrentCity = 1;
					intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent;
					MfPreferences.resumeCurrentCity = 1;
					intent = new Intent(context, UserCenterActivity.class);
					context.startActivity(intent);
				}
			}
		}
	};

	/**
	 * 获取榜单
	 * 
	 * @param topId
	 */
	private void getTop(String topId) {
		// Keeps topId for handlerTop. The values are cipher, pubkey, id, 1, 20, longitude and
		// latitude, plus a trailing "1" with no matching name.
		this.topId = topId;

		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("id");
		paramNames.add("start");
		paramNames.add("count");
		paramNames.add("longitude");
		paramNames.add("langitude");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "PRIVATE_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());

		params.add(cipher);
		params.add(pubKey);
		params.add(topId);

		params.add("1");
		params.add("20");
		params.add(MfPreferences.getInstance().longitude+"");
		params.add(MfPreferences.getInstance().latitude+"");
		params.add("1");

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = ProgressDialog
				.show(context, "获取榜单信息，", "请稍候...", true);

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerTop,
				"http://svc-a.example:8083/eatting/services/EattingSvc", "http://ns.example",
				"GetNearTopShopList", paramNames, params);
		client.submit();
	}

	// Fetches one dish by id through GetTheFoodItem. It shares handler with the shake path, so the
	// result opens ShakeActivity. It does not check the network itself; onItemClick checks before
	// calling.
	private void getFood(int foodId) {
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("foodId");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "PRIVATE_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());

		params.add(cipher);
		params.add(pubKey);
		params.add(foodId + "");
		params.add("1");

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = ProgressDialog.show(context, "获取菜品信息，", "请稍候...",
				true);

		MfAxisWSClient client = MfAxisWSClient.getInstance(handler,
				"http://svc-a.example:8083/eatting/services/EattingSvc", "http://ns.example",
				"GetTheFoodItem", paramNames, params);
		client.submit();
	}

	// Fetches one shop by id. handlerShop opens the hotel screen.
	private void getShop(int shopId) {
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("shopId");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "PRIVATE_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());

		params.add(cipher);
		params.add(pubKey);
		params.add(shopId + "");

		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = ProgressDialog
				.show(context, "获取酒店信息，", "请稍候...", true);

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerShop,
				"http://svc-a.example:8083/eatting/services/EattingSvc", "http://ns.example",
				"GetShopItem", paramNames, params);
		client.submit();
	}

	// Fetches one coupon by id. handlerCoupon passes its fields to CouponActivity.
	private void getCoupon(int couponId) {
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("couponId");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "PRIVATE_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());

		params.add(cipher);
		params.add(pubKey);
		params.add(couponId + "");

		params.add("1");

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = ProgressDialog.show(context, "获取优惠券信息，",
				"请稍候...", true);

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerCoupon,
				"http://svc-a.example:8083/eatting/services/EattingSvc", "http://ns.example",
				"GetCoupon", paramNames, params);
		client.submit();
	}

	// Searches shop type 9 with an empty name, start 1 and count 20, using the same location
	// choice and default fallback as getFood. No spinner is shown.
	private void getFastseekShop() {
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("longitude");
		paramNames.add("langitude");
		paramNames.add("shopType");
		paramNames.add("shopName");
		paramNames.add("start");
		paramNames.add("count");
		//device type
		paramNames.add("deviceType");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "PRIVATE_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());

		params.add(cipher);
		params.add(pubKey);
		if (MfPreferences.getInstance().shakeByLocal == 1) {
			/** 按当前位置搜索 **/
			if (MfPreferences.getInstance().longitude <= 10.0
					|| MfPreferences.getInstance().latitude <= 10.0) {
				/** 默认经纬度 ***/
				MfPreferences.getInstance().longitude = 126.637527;
				MfPreferences.getInstance().latitude = 45.778143;
			}
			params.add(MfPreferences.getInstance().longitude + "");
			params.add(MfPreferences.getInstance().latitude + "");
		} else {
			/** 从搜索摇签 **/
			params.add(MfPreferences.getInstance().longitudeSearch + "");
			params.add(MfPreferences.getInstance().latitudeSearch + "");
		}
		params.add("9");
		params.add("");
		params.add("1");
		params.add("20");
		
		//device
		params.add("1");

		MfAxisWSClient client = MfAxisWSClient.getInstance(
				handlerFastseekShop, "http://svc-a.example:8083/eatting/services/EattingSvc",
				"http://ns.example", "GetShops",
				paramNames, params);
		client.submit();
	}

	// Fallback search used when quick search finds nothing. It sends the live coordinates without
	// the default fallback, with start 1 and count 3, to the NOResult operation.
	private void searchNearShop() {
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("longitude");
		paramNames.add("langitude");
		paramNames.add("start");
		paramNames.add("count");
		paramNames.add("deviceType");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "PRIVATE_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());

		params.add(cipher);
		params.add(pubKey);
		params.add(MfPreferences.getInstance().longitude + "");
		params.add(MfPreferences.getInstance().latitude + "");

		
		params.add("1");
		params.add("3");
		
		params.add("1");
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = ProgressDialog.show(context, "获取附近店铺信息，",
				"请稍候...", true);

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerNearShop,
				"http://svc-a.example:8083/eatting/services/EattingSvc", "http://ns.example",
				"NOResult", paramNames, params);
		client.submit();
	}

	// Creates and acquires the lock only when none is held. SCREEN_DIM_WAKE_LOCK keeps the screen
	// on at low brightness, tagged with this class's name.
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			this.wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, getClass()
							.getCanonicalName());
			wakeLock.acquire();
		}
	}

	// Nulls the field after release so the next acquireWakeLock builds a new lock.
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	// Backs the gallery with announcement images. Each item is an ImageView sized to the screen
	// width by MfPreferences.screenHalf.
	class AnnounceAdapter extends BaseAdapter {

		private Context context;
		private Resources resources;
		private LayoutInflater inflater;
		private List<DataItem> viewDataList;

		/**
		 * A null list becomes a new empty list, so getCount and the add methods never meet null.
		 */
		public AnnounceAdapter(Context ctx, Resources resources, List<DataItem> list) {
			this.context = ctx;
			this.resources = resources;
			this.inflater = LayoutInflater.from(context);
			this.viewDataList = list == null ? new ArrayList<DataItem>() : list;
		}

		/**
		 * Leaves resources null. getView decodes the default image with that field.
		 */
		public AnnounceAdapter(Context ctx) {
			this(ctx, null, null);
		}

		@Override
		public int getCount() {
			return viewDataList == null ? 0 : viewDataList.size();
		}

		/**
		 * position must lie between 0 and getCount()-1; List.get throws for anything else.
		 */
		@Override
		public DataItem getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given. The view is tagged with its image URL, and the
		 * async callback finds it again with findViewWithTag. If the view was recycled for another
		 * URL, the lookup fails and the late bitmap is dropped.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = new ImageView(context);
			}
			ImageView imageView = (ImageView) convertView;
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			if (position < viewDataList.size()) {

				// Tells the loader whether it may download. Without a connection, only the cache
				// file is tried.
				boolean isConnect = false;
				if (MfPreferences.netWorkCheck(context)) {
					isConnect = true;
				}

				AnnounceItem item = (AnnounceItem) viewDataList.get(position);
				String imageUrl = item.smallPic;
				String cacheFileName = MfPreferences.getCacheFileName(item.smallPic);
				// The cache file path is the SD-card root, then "bmp/ann/small", then the name
				// MfPreferences derives from the image URL.
				String cachePath = MfConstants.SDCARD_PATH + "bmp/ann/small" + cacheFileName;
				
				imageView.setTag(imageUrl);
				Bitmap cacheImage = asyncImageLoader.loadDrawable(isConnect,
						cachePath, imageUrl, 0, 0,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl, int lwidth, int lheight) {
								ImageView imageViewByTag = (ImageView) gallery.findViewWithTag(imageUrl);
								if (imageViewByTag != null &&  imageDrawable != null) {
									imageViewByTag.setImageBitmap(MfPreferences.zoomImage(
													imageDrawable,
													MfPreferences.screenWidth,
													MfPreferences.screenHalf));
								}
							}

						});

				// loadDrawable returns a bitmap at once only when it has one. Otherwise the
				// default image is shown until imageLoaded replaces it.
				if (cacheImage == null) {
					Bitmap loadBmp = BitmapFactory.decodeResource(resources,
							R.drawable.img_default);
					loadBmp = MfPreferences.zoomImage(loadBmp,
							MfPreferences.screenWidth,
							MfPreferences.screenHalf);
					imageView.setImageBitmap(loadBmp);
				} else {
					cacheImage = MfPreferences.zoomImage(cacheImage,
							MfPreferences.screenWidth,
							MfPreferences.screenHalf);
					imageView.setImageBitmap(cacheImage);
				}
			}
			return convertView;
		}

		/**
		 * addList and clearData refresh the gallery; addData and addDatas do not, so callers of
		 * those two must call notifyDataSetChanged.
		 */
		public void addList(List<DataItem> pl) {
			viewDataList.addAll(pl);
			notifyDataSetChanged();
		}

		public void clearData() {
			viewDataList.clear();
			notifyDataSetChanged();
		}

		public void addData(DataItem vo) {
			viewDataList.add(vo);
		}

		public void addDatas(List<DataItem> list) {
			viewDataList.addAll(list);
		}

		/**
		 * Returns the live list, not a copy, so changes made through it affect the adapter.
		 */
		public List<DataItem> getList() {
			return viewDataList;
		}
	}

	// Stops the wake lock and the tick timer while the screen is hidden. A cancelled Timer cannot
	// be scheduled again, which is why it is nulled for onResume to rebuild.
	@Override
	protected void onPause() {
		releaseWakeLock();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		super.onPause();
	}

	// Acquires the wake lock, refreshes the title, starts shake detection and fetches the unread
	// count. isMainResume 1 is a one-shot flag that skips the reset once and is then cleared. Any
	// other value resets the search filters to -1, copies the last known fix into the search
	// coordinates and requests the city.
	@Override
	protected void onResume() {
		acquireWakeLock();
		setTitleBarView(true, MfPreferences.cityName,
				2, null, false, null);

		mShakeListener.start();

		/** 从服务端获取消息条数 **/
		UrlNotifiedCountTask myTask = new UrlNotifiedCountTask();
		myTask.execute(new Object[] { null });

		/** 判断是否从主界面切换到其它界面 **/
		if (MfPreferences.getInstance().isMainResume == 1) {
			/** 重置标记 **/
			MfPreferences.getInstance().isMainResume = 0;
		} else {
			/** 初始化默认参数 **/
			MfPreferences.getInstance().shakeByLocal = 1;
			MfPreferences.getInstance().searchDistance = -1;	
			MfPreferences.getInstance().searchFirst = -1;
			MfPreferences.getInstance().searchTaste = -1;
			MfPreferences.getInstance().searchConsume = -1;

			MfPreferences.getInstance().longitudeSearch = MfPreferences.getInstance().longitude;
			MfPreferences.getInstance().latitudeSearch = MfPreferences.getInstance().latitude;

			getArea();
		}

		// The new location request starts after the search coordinates were copied, so those
		// copies hold the previous fix, not this one.
		getCurrentLocation();

		// Removes the notification with id 1, if it is still shown.
		notificationManager.cancel(1);

		// First tick after 2000 ms, then one every 500 ms until onPause cancels the timer.
		if (timer == null) {
			timer = new Timer();
			task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					handlerTimer.sendMessage(message);
				}
			};
			timer.schedule(task, 2000, 500);
		}

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Destroys the application's map manager and nulls it, then System.exit(0) ends the whole
	// process after the normal teardown.
	@Override
	protected void onDestroy() {
		DemoApplication app = (DemoApplication) this.getApplication();
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		super.onDestroy();
		System.exit(0);
	}

	/** 在activity停止或退出时保存信息至本地文件 */
	@Override
	public void onStop() {
		// Writes the shared MfPreferences state into the private "ShiKeBang" preferences, then
		// stops shake detection and the location client so neither runs while the screen is
		// stopped.
		super.onStop();
		// 保存信息
		SharedPreferences spm = getSharedPreferences("ShiKeBang", MODE_PRIVATE);
		MfPreferences.getInstance().save(spm);

		mShakeListener.stop();

		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

	// 模块直接访问统计，结果由handlerReturn按type处理
	private void sendDirectAccess(int type) {

		// Sends the module code and a fixed "1" as deviceID to a different service host from most
		// requests. handlerReturn acts on the reply.
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("type");
		paramNames.add("deviceID");

		ArrayList<String> params = new ArrayList<String>();
		params.add(type + "");
		params.add("1");

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerReturn,
				"http://svc-b.example:8083/eatting/services/EattingSvc", "http://ns.example",
				"moduleAccess", paramNames, params);
		client.submit();
	}

	// Back finishes the activity and ends the process with System.exit(0). All other keys get the
	// default handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			System.exit(0);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	// Asks the server for the unread-message count on a background thread and switches the toolbar
	// icon on the UI thread.
	class UrlNotifiedCountTask extends AsyncTask {

		/**
		 * Uses the synchronous submit, sending the stored device id and type "1". Any exception
		 * leaves the result at "0", which keeps the plain icon.
		 */
		@Override
		protected Object doInBackground(Object... args) {

			/** 从服务端获取消息条数 **/
			String count = "0";
			try {
				ArrayList<String> paramNames = new ArrayList<String>();
				ArrayList<String> paramValues = new ArrayList<String>();
				MfAxisWSClient client = new MfAxisWSClient(
						"http://svc-b.example:8083/eatting/services/EattingSvc", "http://ns.example");
				/** 当前时间戳 **/
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String pubKey = s.format(new Date());
				String cipher = "PRIVATE_KEY_PLACEHOLDER" + pubKey;
				MD5.getMD5_ToString(cipher.getBytes());

				paramNames.clear();
				paramNames.add("device");
				paramNames.add("type");
				paramValues.clear();

				paramValues.add(MfPreferences.device);
				paramValues.add("1");
				try {
					String xml = client.submit("UrlNotifiedCount", paramNames,
							paramValues);
					GetUrlNotifiedCountItem urlNotifiedCountItem = GetUrlNotifiedCountParsing.parse(xml);
					count = urlNotifiedCountItem.count;

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return count;
		}

		/**
		 * The count string must be numeric, because Integer.parseInt throws otherwise. Any
		 * non-zero value, such as "3", selects the highlighted icon.
		 */
		protected void onPostExecute(Object countText) {
			super.onPostExecute(countText);

			int count = Integer.parseInt((String) countText);
			System.out.println(count + "---------");
			// 有新消息时切换很有用图标
			if (count != 0) {
				henyouyong.setBackgroundResource(R.drawable.tool_bar_icon1_1);
			} else {
				henyouyong.setBackgroundResource(R.drawable.tool_bar_icon1);
			}
		}
	}

	/** 公告点击统计任务类 */
	class ClickTask extends AsyncTask {

		/**
		 * Sends the digest, the timestamp, the clicked announcement id and "1" to AnnounceClick.
		 * The id is read from the outer field when the task runs, and the reply is ignored.
		 */
		@Override
		protected Object doInBackground(Object... args) {

			ArrayList<String> paramNames = new ArrayList<String>();
			ArrayList<String> paramValues = new ArrayList<String>();
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String pubKey = s.format(new Date());
			String cipher = "PRIVATE_KEY_PLACEHOLDER" + pubKey;
			cipher = MD5.getMD5_ToString(cipher.getBytes());
			paramNames.add("privateKey");
			paramNames.add("publicKey");
			paramNames.add("announceid");
			paramNames.add("deviceid");
			paramValues.add(cipher);
			paramValues.add(pubKey);
			paramValues.add(MainActivity.this.announceClickId + "");
			paramValues.add("1");
			
			MfAxisWSClient client = new MfAxisWSClient(
					"http://svc-a.example:8083/eatting/services/EattingSvc", "http://ns.example");
			try {
				client.submit("AnnounceClick",
						paramNames, paramValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
		}

		/**
		 * Nothing to update on the UI thread, because the click report has no visible result.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

	}
}
