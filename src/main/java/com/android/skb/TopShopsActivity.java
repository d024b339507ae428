/*
 * Shows a ranked list of shops for one list id, paging rows 20 at a time out of the shared list
 * MfPreferences.topShops into an adapter that owns its own copy. A search button sends a
 * location-aware search to a web service, and handlerTop receives the reply, clears the shared
 * list, parses the reply and, when rows are present, rebuilds the adapter from index 0. When the
 * reply has no rows, a nearby-shop request follows, and its handler opens NOResultShopActivity.
 * Tapping a row requests that shop's details, which handlerShop stores in MfPreferences.shopItem
 * before opening HotelActivity. Every request is signed with an MD5 digest of a fixed prefix plus
 * the current timestamp.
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
import android.widget.CompoundButton;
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

public class TopShopsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener { 
	private Context context;
	/**
	 * Shared by every request in this class; each request method shows a new dialog, and the
	 * matching handler dismisses it when the reply arrives.
	 */
	private ProgressDialog progressDialog;
	private Resources resource;
	private LayoutInflater inflater;
	private Button btMore;
	private ListView listView;
	private MyAdapter adapter;
	EditText etSearch;
	Button btSearch;
	int topType;
	/**
	 * Read from the intent extra "topId" and sent as the "id" parameter of the list and search
	 * requests.
	 */
	String topId;
	String content;
	/**
	 * Index in MfPreferences.topShops of the next row updateList will copy; after paging from 0 it
	 * equals the number of rows already in the adapter.
	 */
	int startPoint;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume=1;
		Bundle bundle =this.getIntent().getExtras();
		String topTitle=bundle.getString("topTitle");
		topId=bundle.getString("topId");
		// Falls back to a fixed title when the caller passed no title or an empty one.
		if(topTitle==null||"".equals(topTitle)){
			topTitle="榜单";
		}
		context = this;
		resource = this.getResources();
		inflater = LayoutInflater.from(context);
		this.setContentView(R.layout.activity_top);
		setTitleBarView(true, " ", 1, topTitle, false, null);
		listView=(ListView) findViewById(R.id.LVShops);
		etSearch=(EditText) findViewById(R.id.EditTextSearch);
		etSearch.setHint("请输入您要搜索的店铺名称");
		btSearch=(Button) findViewById(R.id.ButtonSearch);
		btSearch.setOnClickListener(this);
		topType=0;
		// The footer holding the "more" button is attached before setAdapter, the order older
		// ListView versions require for footers.
		FrameLayout layoutBottom = (FrameLayout) inflater.inflate(R.layout.listviewbottom, null);
		btMore = (Button) layoutBottom.findViewById(R.id.BTMore);
		btMore.setOnClickListener(this);
		listView.addFooterView(layoutBottom);
		// Starts with no rows; the first page is copied from the shared list by the updateList
		// call below.
		adapter=new MyAdapter(context,null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		startPoint=0;
	    updateList();
	}
	/**
	 * Copies the next page of up to 20 rows from the shared list into the adapter. With 45 shared
	 * rows and startPoint 0, rows 0..19 are added and startPoint becomes 20; the next calls add
	 * 20..39, then the clamped range 40..44, leaving startPoint at 45.
	 */
	private void updateList(){
		int totalcount=startPoint+20;
		if(MfPreferences.topShops==null){
			totalcount=0;
			startPoint=0;
		}
		if ( MfPreferences.topShops.size() < totalcount) {
			totalcount = MfPreferences.topShops.size();
		}
		int count=0;
		for(int i=startPoint;i<totalcount;i++){
			LinkedShopItem item=MfPreferences.topShops.get(i);
			adapter.addItem(item);
			count++;
		}
		startPoint+=count;
		// The "more" button stays visible only while rows remain past this page; in the 45-row
		// example it hides after the third call, because 45 is not greater than 45.
		if(MfPreferences.topShops.size()>totalcount){
			btMore.setVisibility(View.VISIBLE);
		}else{
			btMore.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BTMore:
			updateList();
			break;
		case R.id.ButtonSearch:
			// Empty input only shows a toast and sends no request.
			content=etSearch.getText().toString();
			if(content==null||"".equals(content)){
				Toast.makeText(this, "请输入要查询的店铺名称", 1000).show();
			}else{
				// handlerTop resets startPoint to 0 before refilling the list, so this value is
				// replaced once a reply with rows arrives.
				startPoint=1;
				// Hides the soft keyboard tied to the search field before the request starts.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				searchTopNear(topId,content);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow, String midStr, boolean rigshow, String rigStr) {
		
		// One listener serves both title buttons; only the left button acts, by closing this
		// activity.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					TopShopsActivity.this.finish();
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

		if(rigshow){
			titlebarRight = (Button) findViewById(R.id.ButtonTitleBarRight);
			titlebarRight.setText(StringUtils.isEmpty(rigStr) ? "" : rigStr);
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}
		// midshow picks the centre view: 1 shows the marquee text with midStr, 2 shows the image
		// view, and any other value leaves the centre untouched.
		switch (midshow) {
		case 1:
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText)titlebarCenter).setText(StringUtils.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView)findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * These three title views are assigned only inside setTitleBarView, and only for the parts it
	 * is asked to show.
	 */
	private Button titlebarLeft;
	private Button titlebarRight;
	private View titlebarCenter;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MfPreferences.getInstance();
		// The footer was added with no data object, so tapping the "more" row yields null here and
		// requests nothing.
		LinkedShopItem item=(LinkedShopItem) parent.getItemAtPosition(position);
		if(item!=null){
			getShop(item.shopId);
		}
	}
	/**
	 * Receives the shop-detail reply as a Message whose data holds the response text under "xml".
	 * An empty reply shows a network toast; otherwise the parsed item is stored in
	 * MfPreferences.shopItem, and HotelActivity opens only when the parse is not null and its
	 * error field is null or empty.
	 */
	private final Handler handlerShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(TopShopsActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			} else {
				MfPreferences.shopItem = GetShopParsing.parsingArticle(result);
				if(MfPreferences.shopItem == null){
					Toast.makeText(TopShopsActivity.this, "服务器错误.", 1000).show();
				}else if(MfPreferences.shopItem.error!=null&&!MfPreferences.shopItem.error.equals("")){
					Toast.makeText(TopShopsActivity.this, MfPreferences.shopItem.error, 1000).show();
				}else if(MfPreferences.shopItem.error!=null&&!MfPreferences.shopItem.error.equals("")){
					Toast.makeText(TopShopsActivity.this, "服务器错误.", 1000).show();
				}else{
					TopShopsActivity.this.startActivity(new Intent(context, HotelActivity.class));
				}
			}
		}
	};
	/**
	 * Requests one shop's details by id; the reply goes to handlerShop.
	 */
	private void getShop(int shopId){
		/**
		 * 需要传递的参数
		 */
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");// 传递数据的key值需和WebService的中保持一致
		paramNames.add("pubkey");
		paramNames.add("shopId");
		
		/**
		 * 给对应参数赋值
		 */
		ArrayList<String> params = new ArrayList<String>();// 顺序和paramNames中对应
		// pubKey is the local time as text, for example 2000-01-01 12:00:00, and cipher is the MD5
		// digest of the fixed prefix joined to that text; both are sent together.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher ="API_SECRET_PLACEHOLDER" + pubKey;
		cipher =MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(String.valueOf(shopId));
		params.add("1");
		// Unlike the list requests, this one does not dismiss an earlier dialog first.
		progressDialog = ProgressDialog.show(context, "获取酒店信息，", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerShop,
				"http://ws.example:8083/eatting/services/EattingSvc",
				"http://bang.service.gs", "GetShopItem",
				paramNames, params);
		client.submit();
	}
	
	/**
	 * Handles the replies of every list and search request. The shared list is cleared before
	 * parsing, so an error reply leaves it empty while the rows already in the adapter stay on
	 * screen.
	 */
	private final Handler handlerTop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(TopShopsActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				
			} else {
				MfPreferences.topShops.clear();
				ResultItem resultItem=TopShopParsing.parse(result);
				if(resultItem.error!=null&&!resultItem.error.equals("")){
					Toast.makeText(TopShopsActivity.this, resultItem.error, 1000).show();
				}else if(resultItem.error!=null&&!resultItem.error.equals("")){
					Toast.makeText(TopShopsActivity.this, "服务器错误.", 1000).show();
				}else{
					MfPreferences.getInstance();
					// If the shared list is empty after parsing, a nearby-shop request is sent
					// instead of showing an empty list.
					if(MfPreferences.topShops.size()<=0){
						searchNearShop();
					}else{
						// The adapter is cleared and startPoint reset so that updateList starts
						// again from the first shared row.
						adapter.clearItems();
						startPoint=0;
						updateList();
					}
				}
				
			}
		}
	};
	/**
	 * Handles the nearby-shop reply sent when a list came back empty; apart from errors, it always
	 * opens NOResultShopActivity with the extra "comefrom" rather than showing rows here.
	 */
	private final Handler handlerNearShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(TopShopsActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				
			} else {
				MfPreferences.topShops.clear();
				ResultItem resultItem=TopShopParsing.parse(result);
				if(resultItem.error!=null&&!resultItem.error.equals("")){
					Toast.makeText(TopShopsActivity.this, resultItem.error, 1000).show();
				}else if(resultItem.error!=null&&!resultItem.error.equals("")){
					Toast.makeText(TopShopsActivity.this, "服务器错误.", 1000).show();
				}else{
					// The parsed rows are not shown here; only the next activity is opened.
					Intent intent=new Intent(context,NOResultShopActivity.class);
					intent.putExtra("comefrom", "在该项内");
					TopShopsActivity.this.startActivity(intent);
				}
				
			}
		}
	};
	/**
	 * Requests the first page of up to 20 rows of the list topId from "GetTopShopList"; the reply
	 * goes to handlerTop.
	 */
	private void getTop(String topId){
		/**
		 * 需要传递的参数
		 */
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");// 传递数据的key值需和WebService的中保持一致
		paramNames.add("pubkey");
		paramNames.add("id");
		paramNames.add("start");
		paramNames.add("count");
		/**
		 * 给对应参数赋值
		 */
		ArrayList<String> params = new ArrayList<String>();// 顺序和paramNames中对应
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher ="API_SECRET_PLACEHOLDER" + pubKey;
		cipher =MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(topId);
		params.add("1");
		params.add("20");
		params.add("1");
		// Any dialog still open from an earlier request is closed first, so only one is on screen
		// at a time.
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		progressDialog = ProgressDialog.show(context, "获取榜单信息，", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerTop,
				"http://ws.example:8083/eatting/services/EattingSvc",
				"http://bang.service.gs", "GetTopShopList",
				paramNames, params);
		client.submit();
	}
	 
	
	/**
	 * Like getTop, but calls "GetNearTopShopList" and adds the coordinates stored in MfPreferences
	 * under the names "longitude" and "langitude".
	 */
	private void getTopNear(String topId){
		/**
		 * 需要传递的参数
		 */
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");// 传递数据的key值需和WebService的中保持一致
		paramNames.add("pubkey");
		paramNames.add("id");
		paramNames.add("start");
		paramNames.add("count");
		paramNames.add("longitude");
		paramNames.add("langitude");
		/**
		 * 给对应参数赋值
		 */
		ArrayList<String> params = new ArrayList<String>();// 顺序和paramNames中对应
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher ="API_SECRET_PLACEHOLDER" + pubKey;
		cipher =MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(topId);
		params.add("1");
		params.add("20");
		params.add(String.valueOf(MfPreferences.getInstance().longitude));
		params.add(String.valueOf(MfPreferences.getInstance().latitude));
		params.add("1");
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		progressDialog = ProgressDialog.show(context, "获取榜单信息，", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerTop,
				"http://ws.example:8083/eatting/services/EattingSvc",
				"http://bang.service.gs", "GetNearTopShopList",
				paramNames, params);
		client.submit();
	}
	/**
	 * Like getTop, but calls "SearchTopShopList" and adds the search text under "search".
	 */
	private void searchTop(String topId,String content){
		/**
		 * 需要传递的参数
		 */
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");// 传递数据的key值需和WebService的中保持一致
		paramNames.add("pubkey");
		paramNames.add("id");
		paramNames.add("start");
		paramNames.add("count");
		paramNames.add("search");
		/**
		 * 给对应参数赋值
		 */
		ArrayList<String> params = new ArrayList<String>();// 顺序和paramNames中对应
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher ="API_SECRET_PLACEHOLDER" + pubKey;
		cipher =MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(topId);
		params.add("1");
		params.add("20");
		params.add(content);
		params.add("1");
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		progressDialog = ProgressDialog.show(context, "获取榜单信息，", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerTop,
				"http://ws.example:8083/eatting/services/EattingSvc",
				"http://bang.service.gs", "SearchTopShopList",
				paramNames, params);
		client.submit();
	}
	/**
	 * The request sent by the search button: it combines the coordinates and the search text,
	 * calls "SearchNearTopShopList", and the reply goes to handlerTop.
	 */
	private void searchTopNear(String topId,String content){
		/**
		 * 需要传递的参数
		 */
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");// 传递数据的key值需和WebService的中保持一致
		paramNames.add("pubkey");
		paramNames.add("id");
		paramNames.add("start");
		paramNames.add("count");
		paramNames.add("longitude");
		paramNames.add("langitude");
		paramNames.add("search");
		/**
		 * 给对应参数赋值
		 */
		ArrayList<String> params = new ArrayList<String>();// 顺序和paramNames中对应
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher ="API_SECRET_PLACEHOLDER" + pubKey;
		cipher =MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(topId);
		params.add("1");
		params.add("20");
		params.add(String.valueOf(MfPreferences.getInstance().longitude));
		params.add(String.valueOf(MfPreferences.getInstance().latitude));
		params.add(content);
		params.add("1");
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		progressDialog = ProgressDialog.show(context, "获取榜单信息，", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerTop,
				"http://ws.example:8083/eatting/services/EattingSvc",
				"http://bang.service.gs", "SearchNearTopShopList",
				paramNames, params);
		client.submit();
	}

	
	
	/**
	 * Asks "NOResult" for nearby shops at the stored coordinates, with start 1 and count 3; the
	 * reply goes to handlerNearShop.
	 */
	private void searchNearShop(){
		/**
		 * 需要传递的参数
		 */
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");// 传递数据的key值需和WebService的中保持一致
		paramNames.add("pubkey");
		paramNames.add("longitude");
		paramNames.add("langitude");
		paramNames.add("start");
		paramNames.add("count");
		paramNames.add("deviceType");
		/**
		 * 给对应参数赋值
		 */
		ArrayList<String> params = new ArrayList<String>();// 顺序和paramNames中对应
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher ="API_SECRET_PLACEHOLDER" + pubKey;
		cipher =MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(String.valueOf(MfPreferences.getInstance().longitude));
		params.add(String.valueOf(MfPreferences.getInstance().latitude));
		params.add("1");
		params.add("3");
		params.add("1");
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		progressDialog = ProgressDialog.show(context, "获取附近店铺信息，", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerNearShop,
				"http://ws.example:8083/eatting/services/EattingSvc",
				"http://bang.service.gs", "NOResult",
				paramNames, params);
		client.submit();
	}
	
	/**
	 * Holds its own row list, separate from MfPreferences.topShops, so clearing the shared list
	 * does not change what is shown until clearItems is called.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		public ArrayList<LinkedShopItem> topShops;
		/**
		 * Copies the given rows into a new list; null or an empty list leaves the adapter empty.
		 */
		public MyAdapter(Context context, ArrayList<LinkedShopItem> shops) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.topShops = new ArrayList<LinkedShopItem>();
			if (shops != null && shops.size() > 0) {
				topShops.addAll(shops);
			}
		}

		@Override
		public int getCount() {
			return this.topShops.size();
		}

		@Override
		public Object getItem(int position) {
			return this.topShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id changes whenever rows before it are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A new row view is inflated only when the list has none to recycle; its TextViews are
			// cached in a ViewHolder via the tag, so recycled rows skip the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_linkshop, null);
				holder = new ViewHolder();
				holder.shopAddress = (TextView) convertView.findViewById(R.id.TVShopAddress);
				holder.shopTitle = (TextView) convertView.findViewById(R.id.TVShopTitle);
				holder.shopDistance = (TextView) convertView.findViewById(R.id.TVShopDistance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LinkedShopItem item = topShops.get(position);
			// The title is red when isTop is set to anything other than "0" or the empty string,
			// and black otherwise, which also resets recycled rows.
			if(item.isTop!=null&&!item.isTop.equals("0")&&!item.isTop.equals("")){
				holder.shopTitle.setTextColor(Color.rgb(255, 0, 0));
			}else{
				holder.shopTitle.setTextColor(Color.rgb(0, 0, 0));
			}
			holder.shopAddress.setText(item.shopAddress);
			holder.shopTitle.setText(item.shopTitle);
			// The distance from the stored position to the shop is truncated by the int cast, so
			// 152.7 is shown as 152 followed by the suffix.
			int distance=(int)MfPreferences.GetDistance(MfPreferences.getInstance().longitude, MfPreferences.getInstance().latitude, item.longitude, item.latitude);
			holder.shopDistance.setText(distance+"米以内");
			
			return convertView;
		}
		/**
		 * Replaces every row with the given list and refreshes the view.
		 */
		void setList(ArrayList<LinkedShopItem> shops) {
			this.topShops.clear();
			this.topShops.addAll(shops);
			this.notifyDataSetChanged();
		}

		/**
		 * Appends rows after the current ones and refreshes the view.
		 */
		void addList(ArrayList<LinkedShopItem> shops) {
			this.topShops.addAll(shops);
			this.notifyDataSetChanged();
		}
		
		public void addItem(LinkedShopItem item) {
			this.topShops.add(item);
			this.notifyDataSetChanged();
		}
		/**
		 * Empties the rows; handlerTop calls this before paging refilled data back in from index
		 * 0.
		 */
		public void clearItems() {
			this.topShops.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Caches the three TextViews of one row so getView can reuse them.
		 */
		class ViewHolder {
			public TextView shopAddress;
			public TextView shopTitle;
			public TextView shopDistance;
		}
	}
}
