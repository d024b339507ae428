/*
 * Shows a paged list of shops for one quick-search category, fetched from a web service through
 * MfAxisWSClient and kept in the shared static list MfPreferences.topShops. onCreate fills the
 * list from that shared list and reports the category visit. The search button, the footer more
 * button and item taps each build a parameter list, show a progress dialog and submit a request.
 * Each reply comes back to one of the Handler fields, which parses it and then refreshes the
 * adapter through updateList, falls back to a nearby-shop query, or opens another activity.
 * startPoint tracks how many shared-list entries the adapter already holds.
 */
package com.android.skb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.GetShopParsing;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.TopShopParsing;
import com.android.skb.vo.LinkedShopItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "ShowToast" })
public class FastseekShopActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context context;
	private Resources resource = null;
	// Created in onCreate and used only to inflate the list footer; MyAdapter keeps its own
	// inflater.
	private LayoutInflater inflater = null;

	// Holds only the rows already copied out of MfPreferences.topShops; it starts empty and grows
	// through addItem, so it never reads the shared list directly.
	private MyAdapter adapter;
	// Only one dialog is meant to be on screen at a time: the list requests dismiss any open one
	// before showing a new one, and their handlers dismiss it and set this field to null.
	private ProgressDialog progressDialog;
	// Lives in the list footer; updateList makes it visible only after a full page of 20 rows was
	// added.
	private Button btMore;
	Button btSearch;
	private ListView listView;
	EditText etSearch;

	// Category title from the launching intent, replaced by a fixed label when missing or empty;
	// also sent by sendDirectAccess and passed on when a search finds nothing.
	private String fastseekName;
	// Category id sent as shopType and directID; getInt yields 0 when the extra is absent.
	private int fastseekType;
	// Number of shared-list entries already copied into the adapter, which is also the next index
	// updateList reads.
	int startPoint;
	// Search text: starts as the intent value, is replaced by the edit box text on each search,
	// and is sent as shopName by both list requests.
	String content;
	/**
	 * 现在是title bar的三个内容以及三个对象
	 */
	private Button titlebarLeft, titlebarRight;
	private View titlebarCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a flag on the shared preferences singleton before the screen is built.
		MfPreferences.getInstance().isMainResume = 1;
		// getExtras returns null for an intent without extras, so this activity must be started
		// with at least one extra or the next line throws.
		Bundle bundle = getIntent().getExtras();
		fastseekName = bundle.getString("fastseekName");
		content = bundle.getString("content");
		fastseekType = bundle.getInt("fastseekType");
		if (fastseekName == null || "".equals(fastseekName))
			fastseekName = "快搜";

		this.context = this;
		this.resource = this.getResources();
		this.inflater = LayoutInflater.from(context);
		this.setContentView(R.layout.activity_fastseekshop);
		// Shows the left back button with a one-space label and a marquee title; the right button
		// stays hidden.
		setTitleBarView(true, " ", 1, fastseekName, false, null);
		listView = (ListView) this.findViewById(R.id.fastseekShops);
		etSearch = (EditText) this.findViewById(R.id.EditTextSearch);
		etSearch.setText(content);
		etSearch.setHint("请输入您要搜索的店铺名称");
		btSearch = (Button) this.findViewById(R.id.ButtonSearch);
		btSearch.setOnClickListener(this);
		// On older platform versions a footer can only be added before setAdapter, so this order
		// is kept.
		FrameLayout layoutBottom = (FrameLayout) inflater.inflate(
				R.layout.listviewbottom, null);
		btMore = (Button) layoutBottom.findViewById(R.id.BTMore);
		btMore.setOnClickListener(this);
		listView.addFooterView(layoutBottom);
		adapter = new MyAdapter(context, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Shows whatever the shared list already holds, from index 0; no list request is sent
		// here.
		startPoint = 0;
		updateList();
		
		// Reports the category visit; the reply is ignored by handlerReturn.
		sendDirectAccess();
	}

	// Copies the next page of at most 20 entries from MfPreferences.topShops, from index
	// startPoint, into the adapter and advances startPoint by the number copied. Example:
	// startPoint 20 with 35 shared entries gives totalcount 35, adds indices 20 to 34, sets
	// startPoint to 35 and hides btMore because only 15 were added. A null shared list resets
	// startPoint to 0 and adds nothing.
	private void updateList() {
		int totalcount = startPoint + 20;
		if (MfPreferences.topShops == null) {
			totalcount = 0;
			startPoint = 0;
		}

		if (MfPreferences.topShops != null
				&& MfPreferences.topShops.size() < totalcount)
			totalcount = MfPreferences.topShops.size();
		int count = 0;
		for (int i = startPoint; i < totalcount; i++) {
			LinkedShopItem item = MfPreferences.topShops.get(i);
			adapter.addItem(item);
			count++;
		}
		startPoint += count;
		// A short page is taken as the end of the data; a list that ends exactly on a multiple of
		// 20 still shows the button, and the next more request then finds nothing new.
		if (count == 20) {
			btMore.setVisibility(View.VISIBLE);
		} else {
			btMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Asks the server for the page after the rows already shown.
		case R.id.BTMore:
			getFastseekShop();
			break;
			
		case R.id.ButtonSearch:
			content = etSearch.getText().toString();
			// An empty query only shows a toast and sends nothing.
			if (content == null || "".equals(content)) {
				Toast.makeText(this, "请输入要查询的店铺名称",
						1000).show();
				return;
			}else {
				// The search handler resets startPoint to 0 before refilling, so this value lasts
				// only until the reply arrives.
				startPoint = 1;
				
				// The keyboard is hidden before the progress dialog appears.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				// 收起软键盘
				im.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				
				getSearchFastseek();
			}
			break;
		}

	}

	/**
	 * 设置title栏目的显示样式
	 */
	private void setTitleBarView(boolean leftshow, String leftStr,
			int midshow, String midStr, boolean rigshow, String rigStr) {
		// midshow selects the center view: 1 shows the marquee title with midStr, 2 shows the
		// image, and any other value leaves the center views as laid out. Null or empty button
		// labels become empty text. This shared listener reacts only to the left button, which
		// closes the activity.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					finish();
					break;
				}

			}
		};
		if (leftshow) {
			titlebarLeft = (Button) this
					.findViewById(R.id.ButtonTitleBarLeft);
			titlebarLeft.setText(StringUtils.isEmpty(leftStr) ? "" : leftStr);
			titlebarLeft.setVisibility(View.VISIBLE);
			titlebarLeft.setOnClickListener(onClickListener);
		}

		if (rigshow) {
			titlebarRight = (Button) this
					.findViewById(R.id.ButtonTitleBarRight);
			titlebarRight.setText(StringUtils.isEmpty(rigStr) ? "" : rigStr);
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}
		switch (midshow) {
		case 1:
			titlebarCenter = this
					.findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter).setText(StringUtils
					.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView) this
					.findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		}
	}

	// Keeps its own row list; the list passed to the constructor is copied, not kept, and each
	// mutator calls notifyDataSetChanged so the list view redraws.
	class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Same name as the shared MfPreferences.topShops but a separate list: only what updateList
		 * or the mutators put here is shown.
		 */
		public ArrayList<LinkedShopItem> topShops;

		public MyAdapter(Context context, ArrayList<LinkedShopItem> shops) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			topShops = new ArrayList<LinkedShopItem>();
			if (shops != null && shops.size() > 0) {
				topShops.addAll(shops);
			}
		}

		@Override
		public int getCount() {
			return topShops.size();
		}

		@Override
		public Object getItem(int position) {
			return topShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Reuses recycled rows through the ViewHolder tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_fastseek_shop, null);
				holder = new ViewHolder();
				holder.shopAddress = (TextView) convertView
						.findViewById(R.id.FSShopAddress);
				holder.shopTitle = (TextView) convertView
						.findViewById(R.id.FSShopTitle);
				holder.shopDistance = (TextView) convertView
						.findViewById(R.id.FSShopDistance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LinkedShopItem item = topShops.get(position);
			// Rows whose isTop is null, empty or "0" get a black title, and any other value gets
			// red. Both branches set the color because a recycled row would otherwise keep the
			// previous row's color.
			if (item.isTop == null || item.isTop.equals("0")
					|| item.isTop.equals("")) {
				holder.shopTitle.setTextColor(Color.rgb(0, 0, 0));
			} else {
				holder.shopTitle.setTextColor(Color.rgb(255, 0, 0));
			}
			holder.shopAddress.setText(item.shopAddress);
			holder.shopTitle.setText(item.shopTitle);
			// Distance from the stored device position to the shop, cast to int so the fraction is
			// dropped, e.g. 152.9 shows as 152.
			int distance = (int) MfPreferences.GetDistance(
					MfPreferences.getInstance().longitude,
					MfPreferences.getInstance().latitude, item.longitude,
					item.latitude);
			holder.shopDistance.setText("约" + distance + "米");
			return convertView;
		}

		void setList(ArrayList<LinkedShopItem> shops) {
			this.topShops.clear();
			this.topShops.addAll(shops);
			notifyDataSetChanged();
		}

		void addList(ArrayList<LinkedShopItem> shops) {
			this.topShops.addAll(shops);
			notifyDataSetChanged();
		}

		public void addItem(LinkedShopItem item) {
			this.topShops.add(item);
			notifyDataSetChanged();
		}

		public void clearItems() {
			this.topShops.clear();
			notifyDataSetChanged();
		}

		class ViewHolder {
			public TextView shopAddress;
			public TextView shopTitle;
			public TextView shopDistance;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MfPreferences.getInstance();
		// getItemAtPosition goes through the list's wrapped adapter; the footer was added without
		// data, so a tap on it yields null and is skipped below.
		LinkedShopItem item = (LinkedShopItem) parent.getItemAtPosition(position);
		if (item != null) {
			getShop(item.shopId);
		}
	}

	// Created on the activity's thread, so it can update views. An empty reply, a null parse
	// result or a non-empty error each end in a toast. Otherwise the parsed shop stays in
	// MfPreferences.shopItem and HotelActivity is started with no extras.
	private final Handler handlerShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Replies carry their text under the key xml in the message data.
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(FastseekShopActivity.this, "网络不给力！",
						Toast.LENGTH_SHORT).show();
			} else {
				MfPreferences.shopItem = GetShopParsing.parsingArticle(result);
				if (MfPreferences.shopItem == null) {
					Toast.makeText(FastseekShopActivity.this, "服务器错误.",
							1000).show();
				} else if (MfPreferences.shopItem.error != null
						&& !MfPreferences.shopItem.error.equals("")) {
					Toast.makeText(FastseekShopActivity.this,
							MfPreferences.shopItem.error,
							1000).show();
				} else if (MfPreferences.shopItem.error != null
						&& !MfPreferences.shopItem.error.equals("")) {
					Toast.makeText(FastseekShopActivity.this, "服务器错误.",
							1000).show();
				} else {
					Intent intent = new Intent(context, HotelActivity.class);
					FastseekShopActivity.this.startActivity(intent);
				}

			}
		}
	};
	
	// Handles a fresh search. The shared list is cleared before parsing and its size is checked
	// afterward, so the rows shown come from MfPreferences.topShops, not from the returned
	// ResultItem. An empty shared list leads to searchNearShop. Otherwise the adapter is emptied,
	// startPoint is reset to 0 and the first page is copied.
	private final Handler handlerSearchFastseek = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(FastseekShopActivity.this, "网络不给力！",
						Toast.LENGTH_SHORT).show();
			} else {
				MfPreferences.topShops.clear();
				ResultItem item = TopShopParsing.parse(result);
				if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekShopActivity.this, item.error,
							1000).show();
				} else if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekShopActivity.this, "服务器错误.",
							1000).show();
				} else {
					if (MfPreferences.getInstance().topShops.size() <= 0) {
						Toast.makeText(FastseekShopActivity.this, "没有快搜数据.",
								1000).show();
						searchNearShop();
					} else {
						adapter.clearItems();
						startPoint = 0;
						updateList();
					}
				}

			}
		}
	};

	// Handles the more button. Unlike the search handler it does not clear the shared list, so
	// updateList appends from the current startPoint; e.g. with startPoint 20 and 40 shared
	// entries, indices 20 to 39 are added.
	private final Handler handlerFastseekShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(FastseekShopActivity.this, "网络不给力！",
						Toast.LENGTH_SHORT).show();
			} else {
				ResultItem item = TopShopParsing.parse(result);
				if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekShopActivity.this, item.error,
							1000).show();
				} else if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekShopActivity.this, "服务器错误.",
							1000).show();
				} else {
					if (MfPreferences.getInstance().topShops.size() <= 0) {
						Toast.makeText(FastseekShopActivity.this, "没有快搜数据.",
								1000).show();
					} else {
						updateList();
					}
				}

			}
		}
	};
	
	// Reply to the fallback query: clears the shared list, parses the reply, and unless an error
	// is reported opens NOResultShopActivity with a comefrom extra built around fastseekName.
	private final Handler handlerNearShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(FastseekShopActivity.this, "网络不给力！",
						Toast.LENGTH_SHORT).show();
			} else {
				MfPreferences.topShops.clear();
				ResultItem item = TopShopParsing.parse(result);
				if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekShopActivity.this, item.error,
							1000).show();
				} else if (item.error != null && !item.error.equals("")) {
					Toast.makeText(FastseekShopActivity.this, "服务器错误.",
							1000).show();
				} else {
					Intent intent = new Intent(context, NOResultShopActivity.class);
					intent.putExtra("comefrom", "在" + fastseekName + "内");
					System.out.println("在" + fastseekName + "内");
					FastseekShopActivity.this.startActivity(intent);
				}

			}
		}
	};

	// Requests one shop's details. pubkey is the current local time to the second, and cipher is
	// the MD5 of a fixed prefix followed by that same time.
	private void getShop(int shopId) {
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("shopId");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// One timestamp feeds both pubkey and the cipher input; formatting twice could straddle a
		// second boundary and make the two disagree.
		String pubKey = s.format(new Date());
		String cipher = "CIPHER_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(shopId + "");
		params.add("1");

		// Shown before submit; handlerShop dismisses it.
		progressDialog = ProgressDialog.show(context, "获取酒店信息，", "请稍候...",
				true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerShop,
				"http://shop.example:8083/eatting/services/EattingSvc",
				"http://service.example",
				"GetShopItem", paramNames, params);
		client.submit();
	}

	// Starts a new search for content within fastseekType near the stored position, always asking
	// for 20 entries from start 1, since this start index counts from 1. Each value is added at
	// the same position as its name in paramNames.
	private void getSearchFastseek() {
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
		String cipher = "CIPHER_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(MfPreferences.getInstance().longitude+"");
		params.add(MfPreferences.getInstance().latitude+"");
		params.add(fastseekType + "");
		params.add(content);
		params.add("1");
		params.add("20");
		params.add("1");
		// Any dialog still open is dismissed first so only one remains on screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取快搜信息，", "请稍候...",
				true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(
				handlerSearchFastseek,
				"http://shop.example:8083/eatting/services/EattingSvc",
				"http://service.example", "GetShops", paramNames, params);
		client.submit();
	}
	
	// Same request as getSearchFastseek except that start is startPoint + 1, the 1-based index of
	// the first entry not yet shown; after the first page startPoint is 20, so start is 21.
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
		String cipher = "CIPHER_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(MfPreferences.getInstance().longitude + "");
		params.add(MfPreferences.getInstance().latitude + "");
		params.add(fastseekType + "");
		params.add(content);
		params.add((startPoint + 1) + "");
		params.add("20");
		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取快搜信息，", "请稍候...",
				true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerFastseekShop,
				"http://shop.example:8083/eatting/services/EattingSvc",
				"http://service.example", "GetShops",
				paramNames, params);
		client.submit();
	}

	// Fallback when a search finds nothing: asks the NOResult operation for up to 4 shops near the
	// stored position, from start 1, with no category or name.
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
		String cipher = "CIPHER_KEY_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(MfPreferences.getInstance().longitude+"");
		params.add(MfPreferences.getInstance().latitude+"");
		
		params.add("1");
		params.add("4");
		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取附近店铺信息，", "请稍候...",
				true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerNearShop,
				"http://shop.example:8083/eatting/services/EattingSvc",
				"http://service.example",
				"NOResult", paramNames, params);
		client.submit();
	}
	
	// Reports the category id and name, with a fixed device id value, to a second service
	// endpoint. No dialog is shown and handlerReturn discards the reply, so the screen does not
	// change whatever comes back.
	private void sendDirectAccess() {
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("directID");
		paramNames.add("directName");
		paramNames.add("deviceID");
		
		ArrayList<String> params = new ArrayList<String>();
		params.add(fastseekType+"");
		params.add(fastseekName);
		params.add("1");

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerReturn,
				"http://ios.example:8083/eatting/services/EattingSvc",
				"http://service.example",
				"directSearchAccess", paramNames, params);
		client.submit();
	}
	
	private final Handler handlerReturn = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		}
		
	};
	
	// Back closes the activity and returns true so the default handling does not also run; other
	// keys go to the superclass.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
