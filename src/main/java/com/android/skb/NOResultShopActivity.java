/*
 * Shows a "no results" shop screen: the message is built from the "comefrom" extra, and the list
 * shows shops copied from the shared MfPreferences.topShops. From here the user can start a new
 * name search or open the add-shop screen. A search sends GetShops through MfAxisWSClient, and its
 * reply goes to handlerFastseekShop, which parses it and opens FastseekShopActivity if the shared
 * shop list is non-empty. Tapping a row sends GetShopItem, and handlerShop stores the parsed shop
 * in MfPreferences.shopItem before opening HotelActivity. Both requests share the single
 * progressDialog field, which each handler dismisses.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Handles its own button clicks (search, add shop) and list-row taps; title-bar clicks go to a
 * separate listener built in setTitleBarView.
 */
public class NOResultShopActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;
	private Resources resource;
	private LayoutInflater inflater;
	private View titlebarCenter;
	private Button titlebarLeft, titlebarRight;
	private ProgressDialog progressDialog;
	private ListView listView;
	private MyAdapter adapter;
	EditText etSearch;
	Button btSearch, addShop;
	private Button btMore;
	/**
	 * Paging offset for updateList; a search resets it to 1.
	 */
	int startPoint;
	/**
	 * Last search text, sent as the shopName parameter by getFastseekShop.
	 */
	String content;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume = 1;
		context = this;
		resource = context.getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_noresult_shop);
		// getExtras() returns null when the starting intent carries no extras, so callers must
		// always supply "comefrom"; its text is placed before the fixed message.
		String comefrom = this.getIntent().getExtras().getString("comefrom");
		TextView text = (TextView) findViewById(R.id.TVText1);
		text.setText(comefrom+"没有搜索到您要找的店铺");
		// Shows the left button with a blank label (it finishes the activity) and a marquee title,
		// and leaves the right button hidden.
		setTitleBarView(true, " ", 1, "周边店铺", false,  null);
		
		
		listView = (ListView) findViewById(R.id.FSShops);
		etSearch = (EditText) findViewById(R.id.EditTextSearch);
		etSearch.setHint("请输入您要搜索的店铺名称");
		btSearch = (Button) findViewById(R.id.ButtonSearch);
		btSearch.setOnClickListener(this);
		addShop = (Button) findViewById(R.id.addShop);
		addShop.setOnClickListener(this);
		// The adapter copies topShops as it is now, so later changes to the shared list are not
		// shown unless the adapter is updated.
		adapter = new MyAdapter(context, MfPreferences.topShops);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/*弹出数据*/
	private void updateList()
	{
		// Adds the next page of at most 20 shops from the shared list. Example with 45 shops and
		// startPoint 20: totalcount is 40, items 20–39 are added, startPoint becomes 40, and 45 >
		// 40 shows the more button. On the next call totalcount 60 is clipped to 45, five items
		// are added, and the button is hidden.
		int totalcount = startPoint + 20;
		if(MfPreferences.topShops == null)
		{
			totalcount =0 ;
			startPoint = 0;
		}
		if(MfPreferences.topShops.size() < totalcount)
		{
			totalcount = MfPreferences.topShops.size();
		}
		
		LinkedShopItem item = null;
		int count = 0;
		for(int i = startPoint;i < totalcount; i++)
		{
			item = MfPreferences.topShops.get(i);
			adapter.addItem(item);
			count++;
		}
		startPoint += count;
		// The more button stays visible only while shops remain beyond the page just added.
		if(MfPreferences.topShops.size() > totalcount)
		{
			btMore.setVisibility(View.VISIBLE);
		}
		else
		{
			btMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.addShop:
			 intent = new Intent(context, ShopAddActivity.class);
			 // Extra "addShop" = 0 is passed to ShopAddActivity.
			 intent.putExtra("addShop", 0);
			 startActivity(intent);
			break;
		case R.id.ButtonSearch:
			content = etSearch.getText().toString();
			// toString() of the field's text is never null in practice, so this is really the
			// empty-input case: it shows a toast and sends no request.
			if (content == null || "".equals(content)) {
				Toast.makeText(this, "请输入要查询的店铺名称",1000).show();
				return;
			} else {
				// 如果输入框中有值，关闭输入法
				startPoint = 1;
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				getFastseekShop();
			}
			break;
		}
	}
	
	/**
	 * leftshow and rigshow only turn buttons on; hidden buttons keep their layout visibility.
	 * midshow 1 shows the marquee title, 2 shows the center image, and any other value shows
	 * neither. Only the left button acts (it closes the screen); the right and center cases do
	 * nothing.
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow, String midStr, boolean rigshow,
			String rigStr) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					NOResultShopActivity.this.finish();
					break;
				case R.id.ButtonTitleBarRight:
					break;
				case R.id.ImageViewTitleBarCenter:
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
		switch (midshow) {
		case 1:
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter).setText(StringUtils.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's own copy, so it matches what the row displays.
		LinkedShopItem item = adapter.topShops.get(position);
		getShop(item.shopId);
	}
	private void getShop(int shopId)
	{
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("shopId");
		
		ArrayList<String> params = new ArrayList<String>();
		// pubkey is the current local time to the second, and cipher is the MD5 of a fixed prefix
		// plus that same timestamp, so the two values are sent as a matching pair.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = dateFormat.format(new Date());
		String cipher = "YOUR_API_SALT" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(shopId + "");
		params.add("1");
		
		// Indeterminate dialog; handlerShop dismisses it on every reply path.
		progressDialog = ProgressDialog.show(context, "获取酒店信息，", "请稍候...", true);
		// handlerShop reads the reply from the message data under the "xml" key.
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerShop, "http://shop-api.example:8083/eatting/services/EattingSvc", "http://bang.service.gs", "GetShopItem", paramNames,
				params);
		client.submit();
	}
	/**
	 * Created during activity construction, so it runs on the main thread and can touch views.
	 * Order of checks: empty reply gives a network toast, a failed parse gives a server-error
	 * toast, a non-empty error field shows that text, and otherwise HotelActivity opens with no
	 * extras, relying on MfPreferences.shopItem.
	 */
	private final Handler handlerShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before any check so failure paths also close the dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(NOResultShopActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}

			MfPreferences.shopItem = GetShopParsing.parsingArticle(result);
			if (MfPreferences.shopItem == null) {
				Toast.makeText(NOResultShopActivity.this, "服务器错误.", 1000).show();
			} else {
				if (MfPreferences.shopItem.error != null && !MfPreferences.shopItem.error.equals(""))
					Toast.makeText(NOResultShopActivity.this, MfPreferences.shopItem.error, 1000).show();
				else if (MfPreferences.shopItem.error != null && !MfPreferences.shopItem.error.equals(""))
					Toast.makeText(NOResultShopActivity.this, "服务器错误.", 1000).show();
				else {
					Intent intent = new Intent(context, HotelActivity.class);
					startActivity(intent);
				}
			}
		}
	};
	/**
	 * 获取快搜店铺信息
	 */
	private void getFastseekShop() {
		// Names and values pair by index: cipher, pubkey, stored longitude and latitude, shopType
		// -1, shopName, start 1, count 20, deviceType 1.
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
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = dateFormat.format(new Date());
		String cipher = "YOUR_API_SALT" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(MfPreferences.getInstance().longitude + "");
		params.add(MfPreferences.getInstance().latitude + "");
		params.add("-1");
		params.add(content);
		params.add("1");
		params.add("20");
		params.add("1");
		// Closes any dialog still open so two dialogs never stack.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取快搜信息，", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerFastseekShop, "http://shop-api.example:8083/eatting/services/EattingSvc", "http://bang.service.gs", "GetShops", paramNames,
				params);
		client.submit();
	}

	/**
	 * Handles the GetShops reply on the main thread and clears the dialog field so getFastseekShop
	 * starts fresh.
	 */
	private final Handler handlerFastseekShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// 获取返回值
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(NOResultShopActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			MfPreferences.getInstance();
			// The shared list is emptied before parsing, so an error reply leaves it empty. The
			// size check further down reads this same shared list, not resultItem.
			MfPreferences.topShops.clear();
			ResultItem resultItem = TopShopParsing.parse(result);
			if (resultItem.error != null && !resultItem.error.equals(""))
				Toast.makeText(NOResultShopActivity.this, resultItem.error, 1000).show();
			else if (resultItem.error != null && !resultItem.error.equals(""))
				Toast.makeText(NOResultShopActivity.this, "服务器错误.", 1000).show();
			else {
				MfPreferences.getInstance();
				// Zero shops gives a toast and keeps the user on this screen.
				if (MfPreferences.topShops.size() <= 0)
					Toast.makeText(NOResultShopActivity.this, "没有快搜数据.", 1000).show();
				else {
					Intent intent = new Intent(context, FastseekShopActivity.class);
					// Passes -1, the same value sent as shopType in the request.
					intent.putExtra("fastseekType", -1);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Keeps its own list, separate from MfPreferences.topShops; every mutator calls
	 * notifyDataSetChanged so the ListView redraws.
	 */
	class MyAdapter extends BaseAdapter {
		public ArrayList<LinkedShopItem> topShops;
		class ViewHolder {
			public TextView shopAddress;
			public TextView shopTitle;
			public TextView shopDistance;
		}
		private Context context;
		private LayoutInflater inflater;
		
		public MyAdapter(Context context,ArrayList<LinkedShopItem> shops)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			topShops = new ArrayList<LinkedShopItem>();
			// A null or empty source leaves the adapter empty rather than failing.
			if(shops!=null&&shops.size() >0){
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The first inflation caches the three TextViews in the row's tag, and recycled rows
			// reuse them without further lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_fastseek_shop, null);
				holder = new ViewHolder();
				holder.shopAddress = (TextView) convertView.findViewById(R.id.FSShopAddress);
				holder.shopTitle = (TextView) convertView.findViewById(R.id.FSShopTitle);
				holder.shopDistance = (TextView) convertView.findViewById(R.id.FSShopDistance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LinkedShopItem item = topShops.get(position);
			/** 如果是置顶的，将颜色设为红色 */
			if (item.isTop != null && !item.isTop.equals("0") && !item.isTop.equals("")) {
				holder.shopTitle.setTextColor(Color.rgb(255, 0, 0));
			} else {
				holder.shopTitle.setTextColor(Color.rgb(0, 0, 0));
			}
			holder.shopAddress.setText(item.shopAddress);
			holder.shopTitle.setText(item.shopTitle);
			// Distance from the stored user position to the shop, truncated by the int cast (152.9
			// shows as 152) and labeled in meters.
			int distance = (int) MfPreferences.GetDistance(MfPreferences.getInstance().longitude, MfPreferences.getInstance().latitude, item.longitude, item.latitude);
			holder.shopDistance.setText("约" + distance + "米");
			return convertView;
		}
		
		/**
		 * Replaces the contents, while addList and addItem append.
		 */
		void setList(ArrayList<LinkedShopItem> shops) {
			topShops.clear();
			topShops.addAll(shops);
			notifyDataSetChanged();
		}
		void addList(ArrayList<LinkedShopItem> shops) {
			topShops.addAll(shops);
			notifyDataSetChanged();
		}
		public void addItem(LinkedShopItem item) {
			topShops.add(item);
			notifyDataSetChanged();
		}
		
		public void clearItems() {
			topShops.clear();
			notifyDataSetChanged();
		}
	}
}
