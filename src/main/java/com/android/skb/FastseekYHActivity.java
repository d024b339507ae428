/*
 * Shows the coupon categories from MfPreferences.fastSeekCoupon in a circular paged gallery, where
 * each page is a two-column grid of up to six thumbnails and a counter reads "page/total". Tapping
 * a category, or searching for a shop name, builds a timestamped, MD5-signed parameter list and
 * submits it through MfAxisWSClient while a progress dialog is shown. The reply arrives on one of
 * three Handlers. Each dismisses the dialog, parses the XML with TopShopParsing, then shows a
 * toast or opens FastseekCouponActivity. A search with no results chains to a nearby-shop request,
 * whose handler opens NOResultShopActivity.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.AsyncImageLoader;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.FastseekItem;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.TopShopParsing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FastseekYHActivity extends Activity implements View.OnClickListener {

	/**
	 * Page size: onCreate derives screenCount from it, and the gallery's getView slices items into
	 * pages of this many entries.
	 */
	public static final int NUMBER_PER_SCREEN = 6;
	private AsyncImageLoader asyncImageLoader;
	private Resources resources;
	private LayoutInflater inflater;

	private Context context;

	private ProgressDialog progressDialog;

	private MyAdapter adapter;

	/**
	 * Zero-based index of the page on screen, written only by the gallery callback; the counter
	 * shows it plus one.
	 */
	private int screenNo = 0;

	private int screenCount;

	/**
	 * onCreate points this at the list held by MfPreferences, so pages show whatever that list
	 * contains when each page is built.
	 */
	private ArrayList<FastseekItem> items = new ArrayList<FastseekItem>();

	private LinearLayout line;

	private FlingGallery mGallery;

	private Button titlebarLeft;
	private Button titlebarRight;
	private View titlebarCenter;

	private TextView pageView;

	private boolean viewVisible;

	/**
	 * Carries the tapped item's shopType, or 9 for a text search, into the request parameters and
	 * into the extras of the started activity.
	 */
	private int fastseekType;
	private String fastseekName;
	EditText etSearch;
	Button btSearch;
	/**
	 * Sent as shopName; a category tap sets it to "" so that only the type filters the request,
	 * while a search fills it from the text box.
	 */
	String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_fastseek);
		// Shows only the left button, with a blank label, and a marquee title; midshow 1 selects
		// the MarqueeText branch.
		setTitleBarView(true, " ", 1, "优惠", false, "");
		asyncImageLoader = new AsyncImageLoader();
		pageView = (TextView) this.findViewById(R.id.fastpage);
		etSearch = (EditText) findViewById(R.id.EditTextSearch);
		etSearch.setHint("请输入您要搜索的店铺名称");
		btSearch = (Button) findViewById(R.id.ButtonSearch);
		btSearch.setOnClickListener(this);
		String[] mLabelArray = null;
		items = MfPreferences.fastSeekCoupon;

		// Ceiling division: 13 items gives 13 % 6 = 1, so 13 / 6 + 1 = 3 pages, while 12 items
		// gives exactly 12 / 6 = 2.
		screenCount = (items.size() % NUMBER_PER_SCREEN) == 0 ? items.size()
				/ NUMBER_PER_SCREEN
				: (items.size() / NUMBER_PER_SCREEN) + 1;
		pageView.setText("1" + "/" + screenCount);
		// A single page still gets two labels, so the gallery holds two views; the screenCount ==
		// 1 branch in getView puts every item on both of them.
		if (screenCount == 1) {
			mLabelArray = new String[] { "view0", "view1" };
		} else {
			mLabelArray = new String[screenCount];
			for (int i = 0; i < screenCount; i++) {
				mLabelArray[i] = "view" + i;
			}
		}
		// On every page change the callback stores the new position and rewrites the counter,
		// keeping the two in step.
		mGallery = new FlingGallery(this, new FlingGallery.GalleryCallback() {

			@Override
			public void moveto(int position) {
				screenNo = position;
				pageView.setText(screenNo + 1 + "/" + screenCount);

			}
		});
		mGallery.setPaddingWidth(1); // Pixel width between images
		mGallery.setAnimationDuration(500); // Animation duration when switching
											// between images in ms

		mGallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_list_item_1, mLabelArray) {
			// A new GridView is built on each call, without reusing convertView, and is filled
			// with just this page's slice of items.
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				// Each page is a two-column grid holding up to
				// NUMBER_PER_SCREEN items
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				GridView grid = new GridView(getApplicationContext());
				grid.setNumColumns(2);
				grid.setHorizontalSpacing(10);
				grid.setVerticalSpacing(10);
				grid.setLayoutParams(layoutParams);
				grid.setPadding(45, 10, 45, 10);
				ArrayList<FastseekItem> pageItems = new ArrayList<FastseekItem>();
				// 当前显示的是第几页
				if (screenCount == 1) {
					pageItems.addAll(items);
				} else if (screenCount == position + 1) {
					int j = items.size() - 1;
					for (int i = NUMBER_PER_SCREEN * position; i <= j; i++) {
						pageItems.add(items.get(i));
					}
				} else {
					// Full middle page: position 1 copies indices 6 through 11.
					int j = NUMBER_PER_SCREEN * (position + 1) - 1;
					for (int i = NUMBER_PER_SCREEN * position; i <= j; i++) {
						pageItems.add(items.get(i));
					}
				}
				// The field is overwritten by each page built, so it only refers to the adapter of
				// the most recently built grid.
				adapter = new MyAdapter(resources, context, pageItems);
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(imageOnClick);
				return grid;
			}// getView();
		});// ArrayAdapter()
		mGallery.setIsGalleryCircular(true);
		line = (LinearLayout) findViewById(R.id.flingLayout);
		line.addView(mGallery);
	}

	/**
	 * Each part of the title bar is shown only when asked for, and a null or empty label becomes
	 * "". The shared listener acts only on the left button, where it finishes the activity; a
	 * click on the right button matches no case and does nothing.
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow,
			String midStr, boolean rigshow, String rigStr) {

		View.OnClickListener onClickListener = new View.OnClickListener() {

			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					finish();
					break;
				}

			}
		};

		// left button
		if (leftshow) {
			titlebarLeft = (Button) findViewById(R.id.ButtonTitleBarLeft);
			titlebarLeft
					.setText(StringUtils.isEmpty(leftStr) ? "" : leftStr);
			titlebarLeft.setVisibility(View.VISIBLE);
			titlebarLeft.setOnClickListener(onClickListener);
		}

		// right button
		if (rigshow) {
			titlebarRight = (Button) findViewById(R.id.ButtonTitleBarRight);
			titlebarRight.setText(StringUtils.isEmpty(rigStr) ? ""
					: rigStr);
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}

		// center display
		switch (midshow) {

		case 1: {
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter).setText(StringUtils.isEmpty(midStr) ? ""
					: midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		}

		case 2: {
			titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		}

		default:
			break;
		}

	}

	/**
	 * parent is the page's own grid, so position counts within the page and getItemAtPosition
	 * returns the item from that page's slice.
	 */
	AdapterView.OnItemClickListener imageOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			System.out.println(screenNo + "------" + position);
			FastseekItem item = (FastseekItem) parent.getItemAtPosition(position);
			fastseekName = item.fastseekName;
			fastseekType = item.shopType;
			System.out.println(fastseekType);
			// Clears any earlier search text so the coupon request filters only by the tapped
			// type.
			content = "";
			getFastseekCoupons();
		}
	};

	/**
	 * Grid adapter for a single page; the constructor copies the given list into its own list, so
	 * later changes to the caller's list don't alter the grid.
	 */
	class MyAdapter extends BaseAdapter {

		private List<FastseekItem> viewDataList = new ArrayList<FastseekItem>();
		private Resources resources;
		private Context context;
		private LayoutInflater inflater;

		public MyAdapter(Resources resources, Context context,
				List<FastseekItem> list) {
			this.resources = resources;
			this.context = context;
			inflater = LayoutInflater.from(context);
			viewDataList.addAll(list);
		}

		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public FastseekItem getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through the ViewHolderItem stored in its tag, then shows a cached or
		 * default thumbnail. Any late download is drawn through the async callback.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderItem holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.labelicon, null);
				holder = new ViewHolderItem();
				holder.foodImage = (ImageView) convertView
						.findViewById(R.id.imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderItem) convertView.getTag();
			}
			final FastseekItem item = getItem(position);
			// Passed to the loader as the network state when it is asked for the image.
			boolean isConnect = false;
			if (MfPreferences.netWorkCheck(context)) {
				isConnect = true;
			}
			if (item.fastseekPic != null && !"".equals(item.fastseekPic)) {
				// Thumbnails are square, 40% of the screen width on each side; width and height
				// are activity fields shared by every page's adapter.
				width = (int) (MfPreferences.getInstance().screenWidth * 0.4);
				height = width;
				String url = item.fastseekPic;
				String cacheFileName = MfPreferences.getCacheFileName(url);
				// Keeps the cache name up to its first dot and adds ".cache", so "abc.jpg" becomes
				// "abc.cache"; a name with no dot keeps all of it.
				int pos = cacheFileName.indexOf(".");
				if (pos >= 0) {
					cacheFileName = cacheFileName.substring(0, pos);
				}
				cacheFileName = cacheFileName + ".cache";
				String filename = MfConstants.SDCARD_PATH + "bmp/food/"
						+ "thumb/" + cacheFileName;
				// Tagging the view with url plus position lets the callback find it later by tag.
				// If the view has been reused for another cell meanwhile, the tag no longer
				// matches and the late image is not drawn there.
				holder.foodImage.setTag(url + position);
				// A non-null result is drawn at once. On null the default image is shown now, and
				// the callback later replaces it if the view is still tagged for this url and
				// position.
				Bitmap cachedImage = asyncImageLoader.loadDrawable(
						isConnect, filename, url, width, height,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl, int lwidth, int lheight) {
								// Searches the whole gallery, not just this grid, for the view
								// still tagged with this url and position.
								ImageView imageViewByTag = (ImageView) mGallery
										.findViewWithTag(imageUrl
												+ position);
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag
											.setImageBitmap(MfPreferences
													.zoomImage(
															imageDrawable,
															lwidth, lheight));
								}
							}
						});
				if (cachedImage == null) {
					Bitmap bmp = BitmapFactory.decodeResource(resources,
							R.drawable.img_default);
					bmp = MfPreferences.zoomImage(bmp, width, height);
					holder.foodImage.setImageBitmap(bmp);
				} else {
					cachedImage = MfPreferences.zoomImage(cachedImage,
							width, height);
					holder.foodImage.setImageBitmap(cachedImage);
				}
			} else {
				// Clearing the tag stops a pending callback for an earlier URL from matching this
				// reused view.
				holder.foodImage.setTag(null);
				holder.foodImage.setImageResource(R.drawable.img_default);
			}
			return convertView;
		}// getView

		public void clearData() {
			viewDataList.clear();
			notifyDataSetChanged();
		}

		/**
		 * Replaces the whole contents and redraws; clearData, addData and addDatas likewise call
		 * notifyDataSetChanged after each change.
		 */
		public void setList(List<FastseekItem> list) {

			viewDataList.clear();
			viewDataList.addAll(list);
			notifyDataSetChanged();
		}

		public List<FastseekItem> getList() {
			return viewDataList;
		}

		public void addData(FastseekItem obj) {
			viewDataList.add(obj);
			notifyDataSetChanged();
		}

		public void addDatas(List<FastseekItem> list) {
			viewDataList.addAll(list);
			System.out.println(viewDataList.size() + " adapter!!!!!!");
			notifyDataSetChanged();
		}

		class ViewHolderItem {
			ImageView foodImage;
		}
	}// MyAdapter

	/**
	 * Empty search text shows a toast and sends nothing. Otherwise the keyboard is hidden, type 9
	 * and a fixed name are set, and the shop request is made.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonSearch:
			content = etSearch.getText().toString();

			if (content == null || "".equals(content)) {
				Toast.makeText(this, "请输入要查询的店铺名称", 1000).show();
				break;
			}
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			fastseekType = 9;
			fastseekName = "快搜";
			getFastseekShop();
			break;
		}
	}

	/**
	 * Thumbnail size in pixels, written by MyAdapter.getView before each image load.
	 */
	int width;
	int height;

	/**
	 * paramNames and params are parallel lists matched by index, so any added parameter must be
	 * inserted at the same place in both. The request asks for 20 results from position 1, with
	 * deviceType 1.
	 */
	private void getFastseekCoupons() {

		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("longitude");
		paramNames.add("langitude");
		paramNames.add("shopType");
		paramNames.add("shopName");
		paramNames.add("start");
		paramNames.add("count");
		paramNames.add("deviceType");

		ArrayList<String> params = new ArrayList<String>();
		// The timestamp is sent as pubkey and is also appended to a fixed prefix and hashed with
		// MD5 to make the cipher value.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "YOUR_CIPHER_KEY" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(String.valueOf(MfPreferences.getInstance().longitude));
		params.add(String.valueOf(MfPreferences.getInstance().latitude));
		params.add(String.valueOf(fastseekType));
		params.add(content);
		params.add("1");
		params.add("20");
		params.add("1");
		// Only one dialog is kept; any earlier one is dismissed before the new request begins.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(this, "获取快搜信息，", "请稍候...",
				true);
		// The reply is posted to handlerFastseekCoupons, which closes this dialog.
		MfAxisWSClient client = MfAxisWSClient.getInstance(
				handlerFastseekCoupons, "http://api.example:8083/eatting/services/EattingSvc",
				"http://service.example", "GetCoupons",
				paramNames, params);
		client.submit();

	}

	/**
	 * Sends the same parameters as the coupon request, now carrying the search text, but routes
	 * the reply to handlerFastseekShop, which passes content on and falls back to nearby shops.
	 */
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
		paramNames.add("deviceType");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "YOUR_CIPHER_KEY" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(String.valueOf(MfPreferences.getInstance().longitude));
		params.add(String.valueOf(MfPreferences.getInstance().latitude));
		params.add(String.valueOf(fastseekType));
		params.add(content);
		params.add("1");
		params.add("20");
		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(this, "获取快搜信息，", "请稍候...",
				true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(
				handlerFastseekShop, "http://api.example:8083/eatting/services/EattingSvc",
				"http://service.example", "GetCoupons",
				paramNames, params);
		client.submit();

	}

	/**
	 * Omits shopType and shopName and asks for 4 results, so the list holds seven names and seven
	 * values; the reply goes to handlerNearShop.
	 */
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
		String cipher = "YOUR_CIPHER_KEY" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);

		params.add(String.valueOf(MfPreferences.getInstance().longitude));
		params.add(String.valueOf(MfPreferences.getInstance().latitude));

		params.add("1");
		params.add("4");
		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(this, "获取附近店铺信息，", "请稍候...",
				true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerNearShop,
				"http://api.example:8083/eatting/services/EattingSvc",
				"http://service.example", "NOResult",
				paramNames, params);
		client.submit();

	}

	/**
	 * Dismisses the dialog first so it closes on every outcome. A null or empty reply gives the
	 * network toast, and a non-empty error from the parser is shown as a toast. Otherwise
	 * FastseekCouponActivity opens only when topShops is not empty.
	 */
	private final Handler handlerFastseekCoupons = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.getData().getString("xml");
			if (result != null && !"".equals(result)) {
				// The shared list is cleared before parsing so that the size check below counts
				// only this reply's shops.
				MfPreferences.getInstance().topShops.clear();
				ResultItem item = TopShopParsing.parse(result);
				if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekYHActivity.this, item.error, 1000)
							.show();
				} else if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekYHActivity.this, "服务器错误.", 1000)
							.show();
				} else {
					if (MfPreferences.getInstance().topShops.size() <= 0) {
						Toast.makeText(FastseekYHActivity.this, "没有快搜优惠数据.",
								1000).show();
					} else {
						Intent intent = new Intent(context,
								FastseekCouponActivity.class);
						intent.putExtra("couponName", fastseekName);
						intent.putExtra("shopType", fastseekType);
						startActivity(intent);
					}
				}
			} else {
				Toast.makeText(FastseekYHActivity.this, "网络不给力！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Works like handlerFastseekCoupons, but an empty result leads to searchNearShop instead of
	 * stopping, and the search text is passed on as the content extra.
	 */
	private final Handler handlerFastseekShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.getData().getString("xml");
			if (result != null && !"".equals(result)) {
				MfPreferences.getInstance().topShops.clear();
				ResultItem item = TopShopParsing.parse(result);
				if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekYHActivity.this, item.error, 1000)
							.show();
				} else if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekYHActivity.this, "服务器错误.", 1000)
							.show();
				} else {
					if (MfPreferences.getInstance().topShops.size() <= 0) {
						Toast.makeText(FastseekYHActivity.this, "没有快搜数据.", 1000)
								.show();
						// nothing found: fall back to nearby shops
						searchNearShop();

					} else {
						// A category tap always sets the name, so this default only covers a null
						// name.
						if (fastseekName == null) {
							fastseekName = "快搜";
						}
						Intent intent = new Intent(context,
								FastseekCouponActivity.class);
						intent.putExtra("couponName", fastseekName);
						intent.putExtra("shopType", fastseekType);
						intent.putExtra("content", content);
						startActivity(intent);
					}
				}
			} else {
				Toast.makeText(FastseekYHActivity.this, "网络不给力！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Opens NOResultShopActivity whenever the parser reports no error, however many shops came
	 * back, with an extra that records which screen sent the user there.
	 */
	private final Handler handlerNearShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.getData().getString("xml");
			if (result != null && !"".equals(result)) {
				// Cleared before parsing, as in the other two handlers.
				MfPreferences.topShops.clear();
				ResultItem item = TopShopParsing.parse(result);
				if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekYHActivity.this, item.error, 1000)
							.show();
				} else if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekYHActivity.this, "服务器错误.", 1000)
							.show();
				}
				else {
					Intent intent = new Intent(context,
							NOResultShopActivity.class);
					intent.putExtra("comefrom", "在优惠内");
					startActivity(intent);
				}
			} else {
				Toast.makeText(FastseekYHActivity.this, "网络不给力！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

}
