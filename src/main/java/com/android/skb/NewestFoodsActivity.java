/*
 * Shows a food ranking list that starts from a copy of MfPreferences.newestFoods, loads further
 * pages from a footer button, and runs searches by food name. Each request builds parallel name
 * and value lists, passes them to MfAxisWSClient with one of the Handler fields, and that handler
 * reads the reply XML from the message bundle under "xml". The fields listType, startPoint and
 * content decide which paging call the footer makes and from which offset, and handlerNewFood
 * moves startPoint forward. Every request except getFastseekShop shows progressDialog first, and
 * each handler dismisses it. Handlers read static lists and items in MfPreferences after parsing:
 * new foods are appended to the adapter, and other replies open FastseekShopActivity,
 * FastseekActivity or ShakeActivity.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.AsyncImageLoader;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.FastseekParse;
import com.android.skb.utils.xml.GetFoodItem;
import com.android.skb.utils.xml.GetFoodParsing;
import com.android.skb.utils.xml.GetNewestFoodParsing;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.TopShopParsing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own listener: onClick handles the footer and search buttons, and onItemClick
 * handles taps on list rows.
 */
public class NewestFoodsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ListView listView;
	private Button btMore;
	private SeparatorAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * getView overwrites these for every row before a load, so they hold the size of the row drawn
	 * most recently, big or small.
	 */
	int width,height;
	/**
	 * Starts at 0, so the footer pages GetNewFoods until a search sets it to 1; nothing in this
	 * class sets it back to 0.
	 */
	private int  listType;  //1:搜店，0：更多(请求列表)
	/**
	 * Offset of the next page to request: onCreate sets 21, a search resets it to 1, and
	 * handlerNewFood adds the size of each page that arrives.
	 */
	private int startPoint;
	/**
	 * The last search text, kept so footer paging in search mode repeats the same query.
	 */
	private String content;
	/**
	 * Kept as a field so a new request can dismiss an older dialog and the handlers can close it.
	 */
	private ProgressDialog progressDialog; // 获取数据进度条


	EditText etSearch;
	private Button titlebarLeft;
	private Button titlebarRight;
	private View titlebarCenter;
	Button btSearch;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume=1;
		context = this;
		resources = this.getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_foodlist);
		// Shows a blank left button that finishes the activity, a marquee title in the centre, and
		// a right button that starts the shop quick search.
		setTitleBarView(true,
				" ",
				1,
				"美食排行榜",
				true,
				" 搜店 ");
		asyncImageLoader=new AsyncImageLoader();
		listView = (ListView) findViewById(R.id.ListView);
		// The adapter copies the list's contents into its own list, so handlerNewFood can later
		// clear MfPreferences.newestFoods without removing rows already shown.
		adapter = new SeparatorAdapter(resources, context,MfPreferences.newestFoods);
		etSearch=(EditText) findViewById(R.id.EditTextSearch);
		btSearch=(Button) findViewById(R.id.ButtonSearch);
		btSearch.setOnClickListener(this);
		FrameLayout layoutBottom;
		layoutBottom = (FrameLayout) inflater.inflate(R.layout.listviewbottom, null);
		btMore = (Button) layoutBottom.findViewById(R.id.BTMore);
		btMore.setOnClickListener(this);
		// The footer is added before setAdapter because older Android versions only accept footers
		// added before an adapter is set.
		listView.addFooterView(layoutBottom);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		startPoint=21;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BTMore:
			// Default mode: asks GetNewFoods for the next page and signs the request with cipher
			// and pubkey.
			if(listType==0){
        		ArrayList<String> paramNames = new ArrayList<String>();
    			paramNames.add("cipher");
    			paramNames.add("pubkey");
    			ArrayList<String> params = new ArrayList<String>();
    			// 签名：盐值加时间戳的MD5
    			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			String pubKey = s.format(new Date());
    			String cipher = "YOUR_CIPHER_SALT" + pubKey;
    			cipher = MD5.getMD5_ToString(cipher.getBytes());
    			params.add(cipher);
    			params.add(pubKey);
    			// Values are positional: after the two signed values come the start offset, the
    			// page size 20 and a trailing "1".
    			params.add(startPoint+"");
    			params.add("20");
    			params.add("1");
    			// Closes any dialog still open so the field refers to only one dialog at a time.
    			if (progressDialog != null) {
    				progressDialog.dismiss();
    				progressDialog = null;
    			}
    			progressDialog = ProgressDialog.show(context, "获取中", "请稍候...", true);
    			// The reply goes to handlerNewFood, which appends the page and moves startPoint
    			// forward.
    			MfAxisWSClient client = MfAxisWSClient.getInstance(handlerNewFood,
    					"http://service.example:8083/eatting/services/EattingSvc", "http://bang.service.gs", "GetNewFoods", paramNames, params);
    			client.submit();
			}else{
        		ArrayList<String> paramNames = new ArrayList<String>();
    			paramNames.add("token");
    			paramNames.add("uid");
    			paramNames.add("shopName");
    			paramNames.add("start");
    			paramNames.add("count");
    			ArrayList<String> params = new ArrayList<String>();
    			params.add("1");
    			params.add(MfPreferences.userId+"");
    			params.add(content);
    			params.add(startPoint+"");
    			params.add("20");
    			params.add("1");
    			
    			progressDialog = ProgressDialog.show(context, "检索中,", "请稍候...", true);
    			MfAxisWSClient client = MfAxisWSClient.getInstance(handlerNewFood, 
    					"http://service.example:8083/eatting/services/EattingSvc", 
    					"http://bang.service.gs", 
    					"SearchNewestFoods", 
    					paramNames, 
    					params);
    			client.submit();
			}
			break;
		case R.id.ButtonSearch:
    		// The footer is shown again for a new search, because handlerNewFood may have hidden
    		// it after a short or empty page.
    		btMore.setVisibility(View.VISIBLE);
			 // Switches footer paging to the search call and restarts it at offset 1, before the
			 // text is checked.
			 listType=1;
			 startPoint=1;
			content = etSearch.getText().toString();
			// getText().toString() does not return null here, so in practice only an empty field
			// shows this toast and stops the search.
			if (content == null || "".equals(content)) {
				Toast.makeText(this, "请输入要查询的菜品名称", 1000)
				.show();
				return;
			}
			// Rows from the earlier list are removed now, and handlerNewFood appends the search
			// results when they arrive.
			adapter.clearData();
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(etSearch.getWindowToken(),0);
			// Search stays disabled until handlerNewFood runs and enables it again, whatever the
			// result, so taps cannot start overlapping searches.
			btSearch.setClickable(false);
			ArrayList<String> paramNames = new ArrayList<String>();
			paramNames.add("token");
			paramNames.add("uid");
			paramNames.add("shopName");
			paramNames.add("start");
			paramNames.add("count");
			ArrayList<String> params = new ArrayList<String>();
			params.add("1");
			params.add(MfPreferences.userId+"");
			params.add(content);
			// A fixed start of 1 matches the startPoint reset above, so the first footer tap after
			// this page continues from the new offset.
			params.add("1");
			params.add("20");
			params.add("1");
			
			progressDialog = ProgressDialog.show(context, "检索中,", "请稍候...", true);
			MfAxisWSClient client = MfAxisWSClient.getInstance(handlerNewFood, 
					"http://service.example:8083/eatting/services/EattingSvc", 
					"http://bang.service.gs", 
					"SearchNewestFoods", 
					paramNames, 
					params);
			client.submit();
			break;
		default:
			break;
		}

	}
	/**
	 * Keeps its own list of GetFoodItem and draws row 0 with one layout and every other row with
	 * another, with a view holder per row.
	 */
	class SeparatorAdapter extends BaseAdapter{
        private List<GetFoodItem> viewDataList = new ArrayList<GetFoodItem>();
		public static final int VIEW_TYPE_ITEM = 0;
		public static final int VIEW_TYPE_SEPARATOR = 1;
		private Context context;
		private Resources resources;
		private LayoutInflater inflater;
		public SeparatorAdapter(Resources resources, Context context,List<GetFoodItem> list) {
			super();
			this.resources = resources;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.viewDataList.addAll(list);
		}
		/**
		 * Only position 0 gets VIEW_TYPE_ITEM, and ListView only recycles a view into a row of the
		 * same type, so the large first-row layout is never reused for other rows.
		 */
		public int getItemViewType(int position) {
			if(position==0){
				return VIEW_TYPE_ITEM;
			}
			return VIEW_TYPE_SEPARATOR;
		}

		public boolean isEnabled(int position) {
			return true;
		}

		public int getCount() {
			return viewDataList == null ? 0 : viewDataList.size();
		}

		public GetFoodItem getItem(int position) {
			return viewDataList.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Must equal the number of distinct values getItemViewType can return, which is 0 and 1
		 * here.
		 */
		public int getViewTypeCount() {
			return 2;
		}
		
		/**
		 * Caches the child views found in a row so a recycled row skips findViewById; it is stored
		 * as the row's tag.
		 */
		class ViewHolderItem{
			TextView foodName;
			TextView shopName;
			TextView score;
			ImageView foodImage;
			TextView distance;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderItem holder;
			View v; 
			int viewType = getItemViewType(position);
			// A holder is built only when a row is inflated; recycled rows read the holder back
			// from their tag.
			if (convertView == null) {
				holder = new ViewHolderItem();
				
				switch (viewType) {
				case VIEW_TYPE_ITEM:
					v = inflater.inflate(R.layout.layout_gengxb_list_item1, null);
					break;
				case VIEW_TYPE_SEPARATOR:
					v = inflater.inflate(R.layout.layout_gengxb_list_item, null);
					break;
				default:
					v = convertView;
					break;
				}
				holder.foodName = (TextView) v.findViewById(R.id.foodName);
				holder.shopName = (TextView) v.findViewById(R.id.shopName);
				holder.score=(TextView) v.findViewById(R.id.score);
				holder.foodImage=(ImageView) v.findViewById(R.id.foodImage);
				holder.distance=(TextView) v.findViewById(R.id.distance);
				v.setTag(holder);
			} else {
				v = convertView;
				holder=(ViewHolderItem) v.getTag();
			}
			final GetFoodItem item = viewDataList.get(position);
			holder.foodName.setText(item.foodName);
			holder.shopName.setText(item.shop.shopName);
			// Maps item.score onto a two-decimal mark: a score of 0.8 gives 0.8*500-1 = 399 after
			// truncation, then 399/100 shows as "3.99分".
			int score=(int) (item.score*500-1);

			holder.score.setText((double)score/100+"分");
			// Distance from the stored device position to the shop, with longitude passed before
			// latitude for both points, truncated to whole metres.
			int distance =(int) MfPreferences.GetDistance(MfPreferences.getInstance().longitude,MfPreferences.getInstance().latitude,item.shop.longitude,item.shop.latitude);
			holder.distance.setText(distance+"米以内");
			
			// The network check result is passed to the loader for every row, whatever the image.
			boolean isConnect=false;
			 if(MfPreferences.netWorkCheck(context)){
				 isConnect=true;
			 }
			 if(item.foodPic!=null&&!"".equals(item.foodPic)){
				 String url=null;
				 // 第一项用大图，其余用缩略图
				 if(position==0){
					 width=MfPreferences.getInstance().bigBmpWidth;
					 height=MfPreferences.getInstance().bigBmpHeight;
					 url=item.foodPic;

					 String filename=MfPreferences.getCacheFileName(item.foodPic);
		        	    filename=MfConstants.SDCARD_PATH+"bmp/food/"+filename;
				 }else{
					 width=MfPreferences.getInstance().smallBmpWidth;
					 height=MfPreferences.getInstance().smallBmpHeight;
					 // Builds the thumbnail URL by inserting "_240180" before the last dot, so
					 // "x/pic.jpg" becomes "x/pic_240180.jpg"; foodPic must contain a dot,
					 // otherwise lastIndexOf gives -1 and substring throws.
					 int lastPos=item.foodPic.lastIndexOf(".");
		        	 String base=item.foodPic.substring(0, lastPos);
		        	 String picType=item.foodPic.substring(lastPos, item.foodPic.length());
		        	 url=base+"_240180"+picType;

					 String filename=MfPreferences.getCacheFileName(url);
		        	    filename=MfConstants.SDCARD_PATH+"bmp/food/thumb/"+filename;
				 }
					 
				 // The URL tag lets the async callback find this ImageView; once the row is
				 // recycled and tagged with another URL, a late callback for the old URL finds no
				 // view and draws nothing.
				 holder.foodImage.setTag(url);
	        	 // A null return is handled as "not ready yet": a placeholder is drawn now, and
	        	 // the callback sets the real bitmap when it arrives.
	        	 Bitmap tempBmp=asyncImageLoader.loadDrawable(isConnect,null, url,width,height, new AsyncImageLoader.ImageCallback() {
	 				public void imageLoaded(Bitmap imageDrawable, String imageUrl,int lwidth,int lheight) {
	 					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
	 					if (imageViewByTag != null&&imageDrawable != null) {
	 						// Scales to the size the loader passes back, which is the width and
	 						// height given to loadDrawable.
	 						imageViewByTag.setImageBitmap(MfPreferences.zoomImage(imageDrawable,lwidth,lheight));
	 					}
	 				}
	 			});
	        	 // The default drawable is decoded and scaled on each miss so it matches the size
	        	 // of this row.
	        	 if (tempBmp == null) {
				 Bitmap bmp=BitmapFactory.decodeResource(resources, R.drawable.img_default);
				 bmp = MfPreferences.zoomImage(bmp, width, height);
				 holder.foodImage.setImageBitmap(bmp);
	        	 }else
	        	 {
	        		 tempBmp = MfPreferences.zoomImage(tempBmp, width,height);
	        		 holder.foodImage.setImageBitmap(tempBmp);
	        		 tempBmp = null;
	        	 }
			 }else{
				 // Clearing the tag means a pending callback for this recycled view's old URL can
				 // no longer find it.
				 holder.foodImage.setTag(null);
				 holder.foodImage.setImageResource(R.drawable.img_default);
			 }
			return v;
		}
		/**
		 * Empties the list and notifies the ListView so it redraws with no rows.
		 */
		public void clearData() {
			viewDataList.clear();
			// 调用此方法通知列表数据发生变化，刷新列表
			notifyDataSetChanged();
		}
		/**
		 * Replaces the whole contents and keeps the same list instance, so a list returned earlier
		 * by getList still reflects the data.
		 */
		public void setList(List<GetFoodItem> list){
			this.viewDataList.clear();
			this.viewDataList.addAll(list);
			notifyDataSetChanged();
		}
		
		public List<GetFoodItem> getList(){
			return viewDataList;
		}
		public void addData(GetFoodItem obj) {
			viewDataList.add(obj);
			notifyDataSetChanged();
		}
		/**
		 * Appends a page to the end and refreshes; handlerNewFood uses this for both footer pages
		 * and the first page of a search.
		 */
		public void addDatas(List<GetFoodItem> list){
			viewDataList.addAll(list);
			System.out.println(viewDataList.size()+" adapter!!!!!!");
			notifyDataSetChanged();
		}
		
	}
	/**
	 * Each side button is looked up, labelled and given the shared listener only when its flag is
	 * true; midshow 1 shows the marquee text, 2 shows the centre image, and any other value leaves
	 * the centre as it is.
	 */
	private void setTitleBarView(boolean leftshow, String leftStr,
			int midshow, String midStr, boolean rigshow, String rigStr) {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					finish();
					break;
				case R.id.ButtonTitleBarRight:
					// Without a network connection a toast is shown and no request is sent.
					if(!MfPreferences.netWorkCheck(context)){
						Toast.makeText(NewestFoodsActivity.this, "网络不给力！",1000).show();
						return;
					}
					// When MfPreferences.cityId is 51, GetDirectShopsType is asked and its reply
					// goes to handlerFastSeek; for any other city, getFastseekShop sends GetShops
					// instead.
					if(MfPreferences.cityId == 51)
					{
						ArrayList<String> paramNames = new ArrayList<String>();
						ArrayList<String> params = new ArrayList<String>();
						SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String pubKey = s.format(new Date());
						String cipher = "YOUR_CIPHER_SALT" + pubKey;
						cipher = MD5.getMD5_ToString(cipher.getBytes());
						params.add("1");
						
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						progressDialog = ProgressDialog.show(context, "获取中", "请稍候...", true);
						MfAxisWSClient client = MfAxisWSClient.getInstance(handlerFastSeek,
								"http://service.example:8083/eatting/services/EattingSvc",
								"http://bang.service.gs", "GetDirectShopsType", paramNames, params);
						client.submit();
					}else
					{
						getFastseekShop();
					}
					break;
				default:
					break;
				}
			}
		};

		if (leftshow) {
			titlebarLeft=(Button) this.findViewById(R.id.ButtonTitleBarLeft);
			titlebarLeft.setText(StringUtils.isEmpty(leftStr)?"":leftStr);
			titlebarLeft.setVisibility(View.VISIBLE);
			titlebarLeft.setOnClickListener(onClickListener);
		}
		if (rigshow) {
			titlebarRight=(Button) this.findViewById(R.id.ButtonTitleBarRight);
			titlebarRight.setText(StringUtils.isEmpty(rigStr)?"":rigStr);
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}
		switch (midshow) {
		case 1:
			titlebarCenter = (MarqueeText) this.findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter).setText(StringUtils.isEmpty(midStr)?"":midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView) this.findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * Sends a signed GetShops request for shop type 9 with an empty shop name, start 1 and count
	 * 20; the reply goes to handlerFastseekShop, and no progress dialog is shown for it.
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
		String cipher = "YOUR_CIPHER_SALT" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		// shakeByLocal set to 1 uses the device position; any other value uses the stored search
		// position.
		if (MfPreferences.getInstance().shakeByLocal == 1) {
			// 定位无效时使用默认坐标
			if (MfPreferences.getInstance().longitude <= 10.0 || MfPreferences.getInstance().latitude <= 10.0) {
				MfPreferences.getInstance().longitude = 126.637527;
				MfPreferences.getInstance().latitude = 45.778143;
			}
			params.add(MfPreferences.getInstance().longitude+"");
			params.add(MfPreferences.getInstance().latitude+"");
		} else {
			params.add(MfPreferences.getInstance().longitudeSearch+"");
			params.add(MfPreferences.getInstance().latitudeSearch+"");
		}
		params.add("9");
		params.add("");
		params.add("1");
		params.add("20");
		params.add("1");
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerFastseekShop,
				"http://service.example:8083/eatting/services/EattingSvc", "http://bang.service.gs", "GetShops",
				paramNames, params);
		client.submit();
	}
	/**
	 * Handles the GetShops reply: MfPreferences.topShops is cleared before parsing, and
	 * FastseekShopActivity opens only if the list is not empty afterwards.
	 */
	private final  Handler handlerFastseekShop =new Handler(){
		public void handleMessage(Message msg) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Bundle data = msg.getData();
			String result = data.getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(NewestFoodsActivity.this, "网络不给力！",Toast.LENGTH_SHORT).show();
			} else {
				Log.i("log", result);
				MfPreferences.topShops.clear();
				ResultItem resultItem = TopShopParsing.parse(result);
				// A non-empty error from the parsed result is shown to the user as it is, and no
				// activity is opened.
				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(NewestFoodsActivity.this, resultItem.error, 1000).show();
				}else if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(NewestFoodsActivity.this, "服务器错误.", 1000).show();
				}else{
					if (MfPreferences.topShops.size()>0) {
						// The extras give the next screen the label "附近", the same shop type 9 as
						// the request, and empty search content.
						Intent intent=new Intent(context,FastseekShopActivity.class);
				
						intent.putExtra("fastseekName", "附近");
						intent.putExtra("fastseekType", 9);
						intent.putExtra("content", "");
						MfPreferences.resumeCurrentCity=1;
						startActivity(intent);
					}else{
						Toast.makeText(NewestFoodsActivity.this,"没有快搜数据.", 1000).show();
					}
				}
			}
		}
	};
	/**
	 * Handles the GetTheFoodItem reply: the parsed item is stored in the static
	 * MfPreferences.foodItem, and ShakeActivity is started with no extras; a null parse shows the
	 * server error toast.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			String result = data.getString("xml");
			
			if (result == null || "".equals(result)) {
				Toast.makeText(NewestFoodsActivity.this, "网络不给力！",Toast.LENGTH_SHORT).show();
			} else {
				MfPreferences.foodItem = GetFoodParsing.parse(result);
				
				if (MfPreferences.foodItem == null) {
					Toast.makeText(NewestFoodsActivity.this, "服务器错误.",
							1000).show();
				} else if (MfPreferences.foodItem.error != null
						&& !MfPreferences.foodItem.error.equals("")) {
					Toast.makeText(NewestFoodsActivity.this,
							MfPreferences.foodItem.error, 1000).show();
				} else if (MfPreferences.foodItem.error != null
						&& !MfPreferences.foodItem.error.equals("")) {
					Toast.makeText(NewestFoodsActivity.this, "服务器错误.",
							1000)
					.show();
				} else {
					Intent intent =new Intent(context,ShakeActivity.class);
					startActivity(intent);
				}
			}
		}
	};
	/**
	 * Handles both paging calls. Example: startPoint 21 plus a full page of 20 gives 41 and the
	 * footer stays; a page of 13 gives 34 and hides the footer. From a search start of 1, ten full
	 * pages reach 201, and the footer hides once startPoint is 200 or more.
	 */
	private final  Handler handlerNewFood =new Handler(){
		public void handleMessage(Message msg) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Search is enabled again on every reply, including network failures and error
			// replies.
			btSearch.setClickable(true);
			Bundle data = msg.getData();
			String result = data.getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(NewestFoodsActivity.this, "网络不给力！",Toast.LENGTH_SHORT).show();
			} else {
				// The static list is cleared before parsing so its size afterwards counts only
				// this page; the adapter keeps its own copy of earlier pages.
				MfPreferences.newestFoods.clear();
				ResultItem resultItem;
				resultItem = GetNewestFoodParsing.parse(result);
				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(NewestFoodsActivity.this, resultItem.error, 1000).show();
				}else if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(NewestFoodsActivity.this, "服务器错误.", 1000).show();
				}else{
					if (MfPreferences.newestFoods.size()>0) {
						if(MfPreferences.newestFoods.size()<20){
							btMore.setVisibility(View.GONE);
						}
						startPoint+=MfPreferences.newestFoods.size();
						System.out.println(startPoint+"????????????");
						if (startPoint>=200) {
							btMore.setVisibility(View.GONE);
						}
						adapter.addDatas(MfPreferences.newestFoods);
					}else{
						// An empty page ends paging: the footer is hidden until a new search shows
						// it again.
						Toast.makeText(NewestFoodsActivity.this,"没有最新数据.", 1000).show();
						btMore.setVisibility(View.GONE);
					}
				}
			}
		}
	};
	/**
	 * Handles the GetDirectShopsType reply and opens FastseekActivity when MfPreferences.fastSeek
	 * has entries after parsing.
	 */
	private final  Handler handlerFastSeek =new Handler(){
		public void handleMessage(Message msg) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Bundle data = msg.getData();
			String result = data.getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(NewestFoodsActivity.this, "网络不给力！",Toast.LENGTH_SHORT).show();
			} else {
				ResultItem resultItem;
				resultItem = FastseekParse.parse(result);
				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(NewestFoodsActivity.this, resultItem.error, 1000).show();
				}else if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(NewestFoodsActivity.this, "服务器错误.", 1000).show();
				}else{
					if (MfPreferences.fastSeek.size()>0) {
						Intent intent =new Intent(context,FastseekActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(NewestFoodsActivity.this,"没有最新数据.", 1000).show();
					}
				}
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The footer row was added without data, so getItemAtPosition returns null for it and the
		// null check skips it.
		final GetFoodItem item = (GetFoodItem) parent.getItemAtPosition(position);
		if (item != null) {
        	ArrayList<String> paramNames = new ArrayList<String>();
			paramNames.add("cipher");
			paramNames.add("pubkey");
			paramNames.add("foodId");
			ArrayList<String> params = new ArrayList<String>();
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String pubKey = s.format(new Date());
			String cipher = "YOUR_CIPHER_SALT" + pubKey;
			cipher = MD5.getMD5_ToString(cipher.getBytes());
			params.add(cipher);
			params.add(pubKey);
			// The item's foodId follows the signed values, with a trailing "1" after it.
			params.add(item.foodId+"");
			params.add("1");
			progressDialog = ProgressDialog.show(context, "获取中", "请稍候...", true);
			// The reply goes to handler, which stores the parsed food item and opens
			// ShakeActivity.
			MfAxisWSClient client = MfAxisWSClient.getInstance(handler,
					"http://service.example:8083/eatting/services/EattingSvc", "http://bang.service.gs", "GetTheFoodItem", paramNames, params);
			client.submit();
		}
	
	
	}
	

}
