/*
 * Shows the quick-search categories as pages in a circular swipe gallery and turns a category tap,
 * a typed shop name or the title bar button into a web-service request. onCreate reads the
 * category list from MfPreferences.fastSeek and splits it into pages of six, each drawn as a
 * two-column grid. Each request sends a timestamp and an MD5 cipher built from it, shows a
 * progress dialog, and hands a handler to MfAxisWSClient. That handler dismisses the dialog,
 * parses the "xml" reply into shared MfPreferences lists, and starts the result activity, shows a
 * toast, or falls back to a nearby-shop search.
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
import android.util.Log;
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
import com.android.skb.utils.xml.FastseekParse;
import com.android.skb.utils.xml.GetNewestFoodParsing;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.TopShopParsing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: FastseekActivity
 * @Description: 快搜的界面 调用了一个Gallery
 */
public class FastseekActivity extends Activity implements View.OnClickListener{

	private Resources resources;
	private Context context; 
	private LayoutInflater inflater;
	
	/**
	 * Zero-based index of the gallery page now shown, updated by the gallery callback and used to
	 * draw the "n/total" page label.
	 */
	private int screenNo = 0;
	private TextView pageView;  //页数显示
	/**
	 * Number of gallery pages, computed once in onCreate from the category count and
	 * NUMBER_PER_SCREEN.
	 */
	private int screenCount;
	private LinearLayout line;
	private MyAdapter adapter;
	/**
	 * Holds the whole category list; onCreate replaces it with MfPreferences.fastSeek, and each
	 * page's grid takes its slice from it.
	 */
	private ArrayList<FastseekItem> items=new ArrayList<FastseekItem>();
	
	private ProgressDialog progressDialog;
	private FlingGallery mGallery;

	/**
	 * Page size: each gallery page shows this many categories, which fills a two-column grid as
	 * three rows.
	 */
	public static final int NUMBER_PER_SCREEN = 6;
	private AsyncImageLoader asyncImageLoader; // 异步加载图片专用类
	EditText etSearch;
	Button btSearch;
	
	private View titlebarCenter;
	private Button titlebarLeft,titlebarRight;
	private boolean viewVisible=false;
	
	/**
	 * Shop name sent as the shopName parameter: the search box text for a typed search, or ""
	 * after a category tap.
	 */
	String content;
	/**
	 * Shop type sent with the shop request and passed on to the result screen; 9 for a typed
	 * search, otherwise the tapped item's shopType.
	 */
	private int fastseekType;
	/**
	 * Title passed to the shop result screen; the shop handler falls back to "快搜" when it is null.
	 */
	private String fastseekName;
	/**
	 * Id of the tapped category, sent as the id of the top-shop request and passed as "topId" to
	 * the top-shop screen.
	 */
	private String contentId;
	/**
	 * Builds the title bar, the search box and the paged gallery. Category data must already be in
	 * MfPreferences.fastSeek, because the page count and page contents are computed from it here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		
		
		setContentView(R.layout.activity_fastseek);
		
		
		setTitleBarView(true, " ", 1, "快搜", true, " 搜菜 ");
		
		asyncImageLoader = new AsyncImageLoader();
		pageView = (TextView)findViewById(R.id.fastpage);
		
		etSearch = (EditText)findViewById(R.id.EditTextSearch);
		etSearch.setHint("请输入您要搜索的店铺名称");
		btSearch = (Button)findViewById(R.id.ButtonSearch);
		btSearch.setOnClickListener(this);
		
		// The shared list itself is stored, not a copy, so the page slices below read whatever it
		// holds when each page is drawn.
		items = MfPreferences.fastSeek;   //得到快搜分类的list
		// Rounds up. For example, 13 items give 13 % 6 = 1, so 13 / 6 + 1 = 3 pages. 12 items give
		// exactly 2 pages.
		screenCount = items.size() % NUMBER_PER_SCREEN == 0 ? items.size()
				/ NUMBER_PER_SCREEN : items.size() / NUMBER_PER_SCREEN + 1; //得到有几屏幕，每屏有6个快搜分类
		//设置要显示的当前页数
		pageView.setText("1/" + screenCount);
		
		String[] mLabelArray = null;
		// A single page still gets two labels, so the circular gallery has two entries to move
		// between; both entries show the full list.
		if(screenCount==1){
			mLabelArray = new String[2];
		}else{
			mLabelArray = new String[screenCount];
		}
		if(screenCount==1){
			mLabelArray[0]="view0";
			mLabelArray[1]="view1";
		}else{
			for (int i = 0; i < screenCount; i++) {
				mLabelArray[i] = "view" + i;//每一屏一个标签： view0 view1 ...
			}
		}
		
		// The callback receives the new page position after a swipe, and its value is stored in
		// screenNo and drawn as a one-based page number.
		mGallery = new FlingGallery(this, new FlingGallery.GalleryCallback() {
			public void moveto(int position) {
				screenNo = position; //这里的position就是gallery横向滑动的碎片
				//设置分页
				pageView.setText((screenNo+1) + "/" + screenCount);
				
			}
		});
		mGallery.setPaddingWidth(1);
		// 设置ANIMATION的时间间隔，scrollTo()的Duration就是用这个
		mGallery.setAnimationDuration(500);
		// Each label stands for one page, and getView ignores the label text. It builds a new grid
		// every time, with no view reuse, and fills it with the six categories that belong to that
		// page position.
		ArrayAdapter<String> labelAdapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_list_item_1, mLabelArray) {
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				GridView grid = new GridView(getApplicationContext());// 给每页来一个GridView
				grid.setNumColumns(2);
				grid.setHorizontalSpacing(10);
				grid.setVerticalSpacing(10);
				grid.setLayoutParams(layoutParams);
				//设置每页的上下左右的间距
				grid.setPadding(45, 10, 45, 10);
				
				ArrayList<FastseekItem> pageItems = new ArrayList<FastseekItem>();
				/**边沿切换界面设置**/
				if(screenCount==1){
					pageItems.addAll(items);
				}else{
					// Last page example: 13 items on 3 pages, position 2 takes index 12 only
					// (12..12).
					if (screenCount ==position+1) {  //如果是最后一个slide，则处理放入items的最后几个
						
						int j =  items.size()-1;
						for (int i = position*NUMBER_PER_SCREEN; i <=j; i++) {
							pageItems.add(items.get(i));
						}
						
					} else {  //处理其它slide
						// Full page example: position 1 takes indices 6 through 11.
						int j =  (position+1)*NUMBER_PER_SCREEN-1;
						for (int i = position*NUMBER_PER_SCREEN; i <=j; i++) {
							pageItems.add(items.get(i));
						}
					}
				}
				/**边沿切换界面结束**/
				adapter=new MyAdapter(resources, context, pageItems);
				// Each grid gets its own adapter; the adapter field only keeps the one made most
				// recently.
				grid.setAdapter(adapter);

				// Taps on any page go to the shared imageOnClick listener, which reads the tapped
				// FastseekItem from the grid's adapter.
				grid.setOnItemClickListener(imageOnClick);

				return grid;
			}
		};
		mGallery.setAdapter(labelAdapter);
		// Circular mode lets swiping wrap from the last page back to the first.
		mGallery.setIsGalleryCircular(true);

		line= (LinearLayout)findViewById(R.id.flingLayout);
		// The gallery is created in code and only becomes visible once it is added to the layout's
		// flingLayout container.
		line.addView(mGallery);
		
		
	}

	// 设置TitleBar中三个按钮的属性和行为
 	private void setTitleBarView(boolean leftshow, String leftStr, int midshow, String midStr, boolean rigshow, String rigStr) {

		/* 标题栏按钮的点击 */
 		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			// One listener serves both title bar buttons and tells them apart by view id. Left
			// closes the activity, and right asks the service for the newest foods.
			@Override
			public void onClick(View v) {

				switch(v.getId()) {
				case R.id.ButtonTitleBarLeft:
					finish();
					break;
				// With the network up, this sends a GetNewFoods request (start 1, count 20,
				// deviceType 1) whose reply goes to handlerNewFood; without it, only a toast is
				// shown.
				case R.id.ButtonTitleBarRight:
					if(MfPreferences.netWorkCheck(FastseekActivity.this)){
						ArrayList<String> paramNames = new ArrayList<String>();
						paramNames.add("cipher");
						paramNames.add("pubkey");
						ArrayList<String> params = new ArrayList<String>();
					
						// The formatted current time is sent as pubkey and also feeds the cipher,
						// so both values must come from this same string.
						SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				        String pubKey = s.format(new Date());

				        // The cipher is the MD5 of a fixed prefix followed by the timestamp.
				        String cipher = "YOUR_CIPHER_SALT" + pubKey;
				        cipher = MD5.getMD5_ToString(cipher.getBytes());
				        
						params.add(cipher);
						params.add(pubKey);
						params.add("1");  //start
						params.add("20");  //count
						params.add("1");  //deviceType
						
						// Any dialog still open from an earlier request is dismissed first, so
						// only one progress dialog is shown at a time.
						if (progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
						
						progressDialog = ProgressDialog.show(context, "获取中", "请稍候...", true);
						
						MfAxisWSClient client = MfAxisWSClient.getInstance(handlerNewFood, "http://api.example:8083/eatting/services/EattingSvc", "http://ws.example", "GetNewFoods", paramNames, params);
						client.submit();
						
						
					} else {
						Toast.makeText(FastseekActivity.this, "网络不给力！", 1000).show();
					}
					break;
				}
			}
		};
		
		// Each button or center view is found, given its text and made visible only when its flag
		// asks for it. An empty or null string is shown as "".
		if (leftshow) {// left button
			titlebarLeft = (Button) findViewById(R.id.ButtonTitleBarLeft);
			titlebarLeft.setText((StringUtils.isEmpty(leftStr) ? "" : leftStr));
			titlebarLeft.setVisibility(View.VISIBLE);

			titlebarLeft.setOnClickListener(onClickListener);
		}
		
		/* 显示客户端的名称 */
		switch (midshow) {
		// midshow 1 shows the marquee text title, 2 shows the center image, and any other value
		// leaves the center untouched.
		case 1:
			titlebarCenter = (MarqueeText)findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText)titlebarCenter).setText((StringUtils.isEmpty(midStr) ? "" : midStr));
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView)findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		/* 右侧按钮一 */
		if (rigshow) {
			// The right button shares the same listener, whose switch sends it down the
			// newest-foods branch.
			titlebarRight = (Button) findViewById(R.id.ButtonTitleBarRight);
			titlebarRight.setText((StringUtils.isEmpty(rigStr) ? "" : rigStr));
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}
	}

 	/**
 	 * Handles the search button: a non-empty search box hides the keyboard and starts a shop
 	 * search with type 9.
 	 */
 	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ButtonSearch:
			content = etSearch.getText().toString();
			// An empty box gets a toast and sends no request.
			if(content==null||"".equals(content)){
				Toast.makeText(FastseekActivity.this, "请输入要查询的店铺名称", 1000).show();
			}else{
				// The keyboard is hidden before the progress dialog appears.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	            im.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	            // Both fields are set before getFastseekShop, which copies fastseekType and
	            // content into its request parameters.
	            fastseekType = 9;
	            fastseekName = "快搜";
	            getFastseekShop();
			}
			break;
		}
	}
	/**
	 * @Method: getFastseekCoupons
	 * @Description: 获取搜索的优惠信息
	 */
	private void getFastseekCoupons() {
		
			// Builds a GetCoupons request with couponType 0 and the current search text. Names and
			// values pair by position, so the two lists must be extended in the same order. The
			// reply goes to handlerFastseekCoupons.
			ArrayList<String> paramNames = new ArrayList<String>();
			paramNames.add("cipher");
			paramNames.add("pubkey");
			paramNames.add("longitude");
			paramNames.add("langitude");
			paramNames.add("couponType");
			paramNames.add("shopName");
			paramNames.add("start");
			paramNames.add("count");
			paramNames.add("deviceType");

			ArrayList<String> params = new ArrayList<String>();
		
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String pubKey = s.format(new Date());

	        String cipher = "YOUR_CIPHER_SALT" + pubKey;
	        cipher = MD5.getMD5_ToString(cipher.getBytes());
	        
			params.add(cipher);
			params.add(pubKey);
			// Coordinates come from the shared MfPreferences instance and are sent as strings,
			// joined with "" to convert them.
			params.add(MfPreferences.getInstance().longitude+"");  //longitude
			params.add(MfPreferences.getInstance().latitude+"");  //latitude
			params.add("0");  // couponType
			params.add(content);  // shopName 
			params.add("1");  //start
			params.add("20");  //count
			params.add("1");  //deviceType
			
			// Closes any earlier dialog before the new one is shown, as the other request builders
			// also do.
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			progressDialog = ProgressDialog.show(context, "获取快搜信息，", "请稍候...", true);
			
			// The handler given here receives the reply and is the one that dismisses this dialog.
			MfAxisWSClient client = MfAxisWSClient.getInstance(handlerFastseekCoupons, "http://api.example:8083/eatting/services/EattingSvc", "http://ws.example", "GetCoupons", paramNames, params);
			client.submit();
	}

	/**
	 * Sends a GetShops request for the current fastseekType and content, asking for 20 results
	 * from the first, with the nine values in the same order as the nine names. Both the search
	 * button and a plain category tap end up here, and handlerFastseekShop handles the reply.
	 */
	private void getFastseekShop(){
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

        String cipher = "YOUR_CIPHER_SALT" + pubKey;
        cipher = MD5.getMD5_ToString(cipher.getBytes());
        
		// Value order matches the names above: cipher, pubkey, longitude, latitude, shopType,
		// shopName, start, count, deviceType.
		params.add(cipher);
		params.add(pubKey);
		params.add(MfPreferences.getInstance().longitude+"");  //longitude
		params.add(MfPreferences.getInstance().latitude+"");  //latitude
		params.add(fastseekType+"");  // shopType
		params.add(content);  // shopName 
		params.add("1");  //start
		params.add("20");  //count
		params.add("1");  //deviceType
		
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		progressDialog = ProgressDialog.show(context, "获取快搜信息，", "请稍候...", true);
		
		// MfAxisWSClient is given the handler, the service method name and both parameter lists,
		// and submit() sends the request.
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerFastseekShop, "http://api.example:8083/eatting/services/EattingSvc", "http://ws.example", "GetShops", paramNames, params);
		client.submit();
	}

	
	
	/**
	 * @Method: searchNearShop
	 * @Description: 当没有查询到任何信息时调用，从NOResult中获取附近的店铺
	 */
	private void searchNearShop() {
			
			// Called by handlerFastseekShop when a shop search returns nothing. It asks the
			// NOResult method for nearby shops around the stored coordinates.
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

	        String cipher = "YOUR_CIPHER_SALT" + pubKey;
	        cipher = MD5.getMD5_ToString(cipher.getBytes());
	        
			params.add(cipher);
			params.add(pubKey);
			params.add(MfPreferences.getInstance().longitude+"");  //longitude
			params.add(MfPreferences.getInstance().latitude+"");  //latitude
			params.add("1");  //start
			// Only three nearby shops are requested, against 20 in the other lists.
			params.add("3");  //count
			params.add("1");  //deviceType
			
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			progressDialog = ProgressDialog.show(context, "获取附近店铺信息，", "请稍候...", true);
			
			// Its reply goes to handlerNearShop, which opens the no-result screen.
			MfAxisWSClient client = MfAxisWSClient.getInstance(handlerNearShop, "http://api.example:8083/eatting/services/EattingSvc", "http://ws.example", "NOResult", paramNames, params);
			client.submit();
	}

	/**
	 * Picks the request from the tapped item's shopType. 100 asks GetDirectShopsType and goes on
	 * to the coupon screen, 20 asks GetNearTopShopList, and any other type runs a normal shop
	 * search.
	 */
	AdapterView.OnItemClickListener imageOnClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println(screenNo + "------" + position);
			
			FastseekItem item = (FastseekItem) parent.getItemAtPosition(position);
			fastseekName = item.fastseekName;
			fastseekType = item.shopType;
			contentId = item.contentId;
			System.out.println(fastseekType);
			// Search text is cleared so a category search does not also filter by whatever was
			// typed before.
			content = "";
			if(fastseekType == 100){
				if(MfPreferences.netWorkCheck(FastseekActivity.this)){
					ArrayList<String> paramNames = new ArrayList<String>();
					
					ArrayList<String> params = new ArrayList<String>();
				
					SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			        String pubKey = s.format(new Date());

			        String cipher = "YOUR_CIPHER_SALT" + pubKey;
			        cipher = MD5.getMD5_ToString(cipher.getBytes());
			        
					params.add("2");
					
					if (progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					progressDialog = ProgressDialog.show(context, "获取中", "请稍候...", true);
					
					MfAxisWSClient client = MfAxisWSClient.getInstance(handlerFastSeek, "http://api.example:8083/eatting/services/EattingSvc", "http://ws.example", "GetDirectShopsType", paramNames, params);
					client.submit();
				}else{
					Toast.makeText(FastseekActivity.this, "网络不给力！", 1000).show();
				}
			}else if (fastseekType == 20){
                	// The top-shop request sends the category's contentId with position and paging
                	// values, and handlerTop handles the reply.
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

			        String cipher = "YOUR_CIPHER_SALT" + pubKey;
			        cipher = MD5.getMD5_ToString(cipher.getBytes());
			        
					params.add(cipher);
					params.add(pubKey);
					params.add(contentId);
					params.add("1");  //start
					params.add("20");  //count
					params.add(MfPreferences.getInstance().longitude+"");  //longitude
					params.add(MfPreferences.getInstance().latitude+"");  //latitude
					params.add("1");  //deviceType
					
					if (progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					progressDialog = ProgressDialog.show(context, "获取信息，", "请稍候...", true);
					
					MfAxisWSClient client = MfAxisWSClient.getInstance(handlerTop, "http://api.example:8083/eatting/services/EattingSvc", "http://ws.example", "GetNearTopShopList", paramNames, params);
					client.submit();
			}else{
				// Runs getFastseekShop with the fastseekType and fastseekName taken from the
				// tapped item.
				getFastseekShop();
			}
		}};
		
	
		
	    /**
	     * Handles the top-shop reply. If the shared topShops list has entries after parsing, it
	     * opens TopShopsActivity with contentId as "topId".
	     */
	    private final Handler handlerTop = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				String result = msg.getData().getString("xml");
				if(result != null && !"".equals(result)) {
					// The shared list is cleared before parsing, so the size check below cannot
					// see shops left over from an earlier request.
					MfPreferences.topShops.clear();
					ResultItem resultItem =	TopShopParsing.parse(result);
					if (resultItem.error != null && !resultItem.error.equals("")) {
						Toast.makeText(FastseekActivity.this, resultItem.error, 1000).show();
					} else if (resultItem.error != null && !resultItem.error.equals("")) {
						Toast.makeText(FastseekActivity.this, "服务器错误.", 1000).show();
					} else {
						MfPreferences.getInstance();
						// An empty list after a good parse only shows a "no data" toast.
						if (MfPreferences.topShops.size() <= 0){

							Toast.makeText(FastseekActivity.this, "没有数据.", 1000).show();
						} else {
							// 获取数据成功, 传递数据显示商食交易
							Intent intent = new Intent(context, TopShopsActivity.class);
							intent.putExtra("topTitle", " ");
							intent.putExtra("topId", contentId);
							startActivity(intent);
							
						}
					}
				} else {
					Toast.makeText(FastseekActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	/**
	 * Handles the GetDirectShopsType reply and opens FastseekYHActivity when the shared
	 * fastSeekCoupon list has entries after parsing.
	 */
	private final	Handler	handlerFastSeek	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
				if (progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				String result = msg.getData().getString("xml");
				if(result != null && !"".equals(result)) {
					ResultItem resultItem =	FastseekParse.parseCoupon(result);
					if (resultItem.error != null && !resultItem.error.equals("")) {
						Toast.makeText(FastseekActivity.this, resultItem.error, 1000).show();
					} else if (resultItem.error != null && !resultItem.error.equals("")) {
						Toast.makeText(FastseekActivity.this, "服务器错误.", 1000).show();
					} else {
						
						// A parse with no error can still leave the list empty; that case shows a
						// toast and the screen stays as it is.
						if (MfPreferences.fastSeekCoupon.size() <= 0){
							Toast.makeText(FastseekActivity.this, "没有最新数据.", 1000).show();
						} else {
							// 获取数据成功, 传递数据显示商食最新
								Intent intent = new Intent(context, FastseekYHActivity.class);
								startActivity(intent);
								
						}
					}
				} else {
					Toast.makeText(FastseekActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				}
		}
	};
	/**
	 * Handles the coupon reply, which is parsed into the shared topShops list, and opens
	 * FastseekCouponActivity with the fixed name "快搜" and coupon type 0.
	 */
	private final	Handler	handlerFastseekCoupons	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
				if (progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				String result = msg.getData().getString("xml");
				if(result != null && !"".equals(result)) {
					MfPreferences.getInstance();
					// Cleared first so that only shops from this reply are counted.
					MfPreferences.topShops.clear();
					ResultItem resultItem =	TopShopParsing.parse(result);
					if (resultItem.error != null && !resultItem.error.equals("")) {
						Toast.makeText(FastseekActivity.this, resultItem.error, 1000).show();
					} else if (resultItem.error != null && !resultItem.error.equals("")) {
						Toast.makeText(FastseekActivity.this, "服务器错误.", 1000).show();
					} else {
							
						MfPreferences.getInstance();
						if (MfPreferences.topShops.size() <= 0){
								
							Toast.makeText(FastseekActivity.this, "没有快搜优惠数据.", 1000).show();
						} else {
							// 获取数据成功, 传递数据显示商食交易
							fastseekName = "快搜";
							// FastseekCouponActivity gets only the name and type as extras.
							Intent intent = new Intent(context, FastseekCouponActivity.class);
							intent.putExtra("couponName", fastseekName);
							intent.putExtra("couponType", 0);
							startActivity(intent);
								
						}
					}
				} else {
					Toast.makeText(FastseekActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				}
		}
	};
		/**
		 * Handles the shop search reply: it opens FastseekShopActivity when shops came back, and
		 * otherwise chains into searchNearShop.
		 */
		private final	Handler	handlerFastseekShop	= new Handler() {
			@Override
			public void handleMessage(Message msg) {
					if (progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					String result = msg.getData().getString("xml");
					if(result != null && !"".equals(result)){
						Log.i("log",result);
						MfPreferences.getInstance();
						// Stale shops are cleared before parsing, so an empty result is detected
						// correctly and triggers the nearby-shop fallback.
						MfPreferences.topShops.clear();
						ResultItem resultItem =	TopShopParsing.parse(result);
						if (resultItem.error != null && !resultItem.error.equals("")) {
							Toast.makeText(FastseekActivity.this, resultItem.error, 1000).show();
						} else if (resultItem.error != null && !resultItem.error.equals("")) {
							Toast.makeText(FastseekActivity.this, "服务器错误.", 1000).show();
						} else {
							MfPreferences.getInstance();
							// An empty result shows a toast and then starts a second request
							// through searchNearShop, which opens its own progress dialog.
							if (MfPreferences.topShops.size() <= 0){
								
								Toast.makeText(FastseekActivity.this, "没有快搜数据.", 1000).show();
								// 没有结果时查找附近的店铺
								searchNearShop();
							} else {
								// 获取数据成功, 传递数据显示商食交易
								if(fastseekName == null){
									// A null name falls back to the quick-search title before it
									// is passed as an extra.
									fastseekName = "快搜";
								}
								Intent intent = new Intent(context, FastseekShopActivity.class);
								intent.putExtra("fastseekName", fastseekName);
								intent.putExtra("fastseekType", fastseekType);
								intent.putExtra("content", content);
								System.out.println(fastseekName + "==" +fastseekType+"==" +content + "!!" + MfPreferences.getInstance().topShops.size());
								startActivity(intent);
									
							}
						}
				} else {
						Toast.makeText(FastseekActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	/**
	 * Handles the nearby-shop reply. After an error-free parse it opens NOResultShopActivity, with
	 * "comefrom" marking the quick search as the source, and does not check whether any shops came
	 * back.
	 */
	private final	Handler handlerNearShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				if (progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				String result = msg.getData().getString("xml");
				if(result != null && !"".equals(result)) {
					MfPreferences.topShops.clear();
					ResultItem resultItem =	TopShopParsing.parse(result);
					if (resultItem.error != null && !resultItem.error.equals("")) {
						Toast.makeText(FastseekActivity.this, resultItem.error, 1000).show();
					} else if (resultItem.error != null && !resultItem.error.equals("")) {
						Toast.makeText(FastseekActivity.this, "服务器错误.", 1000).show();
					} else {
						// 获取数据成功, 传递数据显示附近店铺
						Intent intent = new Intent(context, NOResultShopActivity.class);
						// The extra tells the receiving screen where the empty search came from.
						intent.putExtra("comefrom", "在快搜内");
						startActivity(intent);
							
					}
				} else {
					Toast.makeText(FastseekActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				}
		}
	};
	
	/**
	 * @ClassName: MyAdapter
	 * @Description: gallery里每页显示的adapter 里面包含了 ViewHolder用来在gallery里显示图片
	 */
	class MyAdapter extends BaseAdapter {  
		
		/**
		 * The adapter's own list: the constructor copies the given entries into it, so later
		 * changes to the caller's list do not change what this grid shows.
		 */
		private List<FastseekItem> viewDataList = new ArrayList<FastseekItem>();
		
		private Resources resources;
		private Context context; 
		private LayoutInflater inflater;
		
		/**
		 * Resources and context are kept for decoding the default image; the inflater builds the
		 * labelicon cells.
		 */
		public MyAdapter(Resources resources, Context context, List<FastseekItem> list) {
			this.resources = resources;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.viewDataList.addAll(list);
		}

		public int getCount() {
			return this.viewDataList.size();
		}

		public FastseekItem getItem(int position) {
			return this.viewDataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds one cell: it inflates labelicon once per recycled view, then shows the item's
		 * picture from the loader or a scaled default image.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view gets a holder in its tag, so a recycled view skips findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.labelicon, null);
				ViewHolderItem holder = new ViewHolderItem();
				holder.foodImage = (ImageView) convertView
						.findViewById(R.id.imageview);
				convertView.setTag(holder);
			}
			// Read after the null check, so the holder exists for new and recycled views alike.
			ViewHolderItem holder = (ViewHolderItem)convertView.getTag() ;
			FastseekItem item = getItem(position);
			
			boolean isConnect = false;
			// Connectivity is checked for every cell and passed to the loader as isConnect.
			if (MfPreferences.netWorkCheck(context)) {
				isConnect = true;
			}

			if (item.fastseekPic != null && !"".equals(item.fastseekPic)) {
				// 缩略图的边长为屏幕宽度的0.4
				width = (int) (MfPreferences.getInstance().screenWidth * 0.4);
				// The thumbnail is square, with each side 0.4 of the screen width; a 480-pixel
				// screen gives 192 × 192. The values go into the activity-wide width and height
				// fields.
				height = width;
				String url = item.fastseekPic;

				// The cache path keeps the cache name up to its first dot and appends ".cache", so
				// "abc.jpg" becomes "abc.cache" under the bmp/food/thumb folder on the SD card
				// path.
				String filename = MfPreferences.getCacheFileName(url);
				// With no dot, indexOf returns -1 and the whole name is kept.
				int pos = filename.indexOf(".");
				if (pos >= 0) {
					filename = filename.substring(0, pos);
				}
				filename += ".cache";
				filename = MfConstants.SDCARD_PATH + "bmp/food/thumb/" + filename;
				
				// The URL is stored as the ImageView's tag so the async callback can find the
				// view; a recycled view gets the new URL, so a late callback for its old URL finds
				// no view.
				holder.foodImage.setTag(url);
				Bitmap cachedImage = asyncImageLoader.loadDrawable(isConnect, filename, url, width, height, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl, int lwidth, int lheight) {
						// The lookup searches the whole gallery by tag, so it finds the view on
						// whichever page it currently sits.
						ImageView imageViewByTag = (ImageView) mGallery.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageBitmap(MfPreferences.zoomImage(imageDrawable,lwidth,lheight));
						}
					}
				});
				// A null return means no bitmap was available yet, so the default image is shown
				// at the same size; otherwise the returned bitmap is scaled and shown at once.
				if (cachedImage == null) {
					cachedImage = BitmapFactory.decodeResource(resources, R.drawable.img_default);
					cachedImage = MfPreferences.zoomImage(cachedImage,width,height);
					
					holder.foodImage.setImageBitmap(cachedImage);
				}else{
					cachedImage = MfPreferences.zoomImage(cachedImage,width,height);
					
					holder.foodImage.setImageBitmap(cachedImage);
				}
			} else {
				// The tag is cleared so a pending callback for an earlier URL no longer matches
				// this view.
				holder.foodImage.setTag(null);
				holder.foodImage.setImageResource(R.drawable.img_default);
			}
			
			return convertView;
		}

		public void clearData() {
			this.viewDataList.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Replaces the contents and redraws; clearData, addData and addDatas likewise call
		 * notifyDataSetChanged after changing the list.
		 */
		public void setList(List<FastseekItem> list) {
			this.viewDataList.clear();
			this.viewDataList.addAll(list);
			this.notifyDataSetChanged();
		}

		public List<FastseekItem> getList() {
			return this.viewDataList;
		}

		public void addData(FastseekItem obj) {
			this.viewDataList.add(obj);
			this.notifyDataSetChanged();
		}

		public void addDatas(List<FastseekItem> list) {
			this.viewDataList.addAll(list);
			System.out.println(this.viewDataList.size()+" adapter!!!!!!");
			this.notifyDataSetChanged();
		}
		
		/**
		 * Holds the cell's ImageView so getView finds it in the tag instead of searching the view
		 * again.
		 */
		class ViewHolderItem {
			ImageView foodImage;
		}
	}  
	
	
	/**
	 * Thumbnail size shared by all cells, set in MyAdapter.getView before each image load.
	 */
	int width,height;
	/**
	 * Handles the newest-foods reply from the title bar's right button and opens
	 * NewestFoodsActivity when the shared newestFoods list is not empty.
	 */
	private final Handler handlerNewFood = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				if (progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				String result = msg.getData().getString("xml");
				if(result != null && !"".equals(result)) {
					ResultItem resultItem =	GetNewestFoodParsing.parse(result);
					if (resultItem.error != null && !resultItem.error.equals("")) {
						Toast.makeText(FastseekActivity.this, resultItem.error, 1000).show();
					} else if (resultItem.error != null && !resultItem.error.equals("")) {
						Toast.makeText(FastseekActivity.this, "服务器错误.", 1000).show();
					} else {
						// An empty list after an error-free parse only shows a toast.
						if (MfPreferences.newestFoods.size() <= 0){
							Toast.makeText(FastseekActivity.this, "没有最新数据.", 1000).show();
						} else {
							Intent intent = new Intent(context, NewestFoodsActivity.class);
							startActivity(intent);
						}
					}
				} else {
					Toast.makeText(FastseekActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				}
		}
	};
}
