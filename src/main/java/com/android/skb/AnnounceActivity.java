/*
 * Shows one announcement, looked up by the "announceId" intent extra, as a banner image, a
 * shortened title and body text, and can open the item the announcement links to. onCreate fills
 * the views and builds the title bar, and the title bar's right button appears only when linkId is
 * set and linkType is 1 to 5. Pressing it starts a shop, food, coupon or list request through
 * MfAxisWSClient, or opens linkId as a URI for type 5. Each request shows the shared
 * progressDialog. Its matching Handler dismisses the dialog, parses the "xml" text from the
 * message data and either shows a toast or starts the next activity.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.model.AnnounceDao;
import com.android.skb.model.AnnounceItem;
import com.android.skb.model.CouponItem;
import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.AsyncImageLoader;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.GetCouponParse;
import com.android.skb.utils.xml.GetFoodParsing;
import com.android.skb.utils.xml.GetShopParsing;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.TopShopParsing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AnnounceActivity extends Activity {
	private Context context;
	private LayoutInflater inflater;
	private Resources resource;
	/**
	 * Loaded once in onCreate and read later by the click listener and all four handlers, so the
	 * handlers depend on it still describing the linked target.
	 */
	private AnnounceItem announceItem;
	/**
	 * At most one dialog is referenced here: each request dismisses any earlier one before showing
	 * its own, and each handler dismisses and clears it when a reply arrives.
	 */
	private ProgressDialog progressDialog = null;
	private ImageView shopPic;
	private TextView shopDesc;
	private AsyncImageLoader asyncImageLoader;
	
	private Button titlebarLeft;
	private View titlebarCenter;
	private Button titlebarRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume=1;
		context = this;
		resource = getResources();
		inflater = LayoutInflater.from(context);
		Bundle bundle = this.getIntent().getExtras(); 
		// getInt yields 0 when the key is absent, and getAnnounce must return an item because its
		// fields are read below without a null check.
		int announceId = bundle.getInt("announceId");
		AnnounceDao dbAnnounce = AnnounceDao.getInstance();
		announceItem = dbAnnounce.getAnnounce(announceId);
		setContentView(R.layout.activity_announce);
		shopPic = (ImageView)findViewById(R.id.shopPic);
		shopDesc = (TextView)findViewById(R.id.shopDesc);
		
		asyncImageLoader = new AsyncImageLoader();
        String url = announceItem.bigPic;
        // The cache path joins SDCARD_PATH, the "bmp/ann/big" prefix and a name derived from the
        // picture URL, so each announcement picture gets its own cache file.
        String cacheFileName = MfPreferences.getCacheFileName(announceItem.bigPic);
        String filename = MfConstants.SDCARD_PATH+"bmp/ann/big"+cacheFileName;
        boolean cacheLoad = false; 
        // The first argument to loadDrawable is true only when MfPreferences reports a working
        // network.
        if(MfPreferences.netWorkCheck(context)) cacheLoad=true;
        // The return value is used right away below, and the callback may set the picture again
        // later, so shopPic can be updated twice.
        Bitmap cacheImage = asyncImageLoader.loadDrawable(cacheLoad, filename, url, 0, 0, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Bitmap imageDrawable,String imageUrl,int lwidth,int lheight) {
                if(imageDrawable!=null) {
                	// Both the callback and the immediate paths scale to screenWidth by
                	// screenHalf, so the banner has the same size whichever source supplies it.
                	Bitmap image = MfPreferences.zoomImage(imageDrawable, MfPreferences.screenWidth,MfPreferences.screenHalf);
                	shopPic.setImageBitmap(image);
                }
            }
        });
        // When nothing is returned at once, the bundled default image fills the view until the
        // callback replaces it.
        if(cacheImage==null) {
        	Bitmap  bmp = BitmapFactory.decodeResource(resource, R.drawable.img_default);
        	bmp = MfPreferences.zoomImage(bmp, MfPreferences.screenWidth,MfPreferences.screenHalf);
			shopPic.setImageBitmap(bmp);
		}else{
			cacheImage = MfPreferences.zoomImage(cacheImage, MfPreferences.screenWidth,MfPreferences.screenHalf);
			shopPic.setImageBitmap(cacheImage);
		}
        
        String middletitle = announceItem.title == null ? "" : announceItem.title;
        // Titles longer than 10 characters keep their first 8 plus "...", so a 12-character title
        // shows as 11 characters; a title of exactly 10 is left whole.
        if(middletitle.length()>10){
        	middletitle=middletitle.substring(0, 8);
        	middletitle+="...";
        }
        
        // An empty linkId, "0" or the text "null" all count as no link, so only the back button
        // and title are shown.
        if(announceItem.linkId==null||"".equals(announceItem.linkId)||"0".equals(announceItem.linkId)||"null".equals(announceItem.linkId)){
        	setTitleBarView(true," ",1,middletitle,false,null);
        }else{
        	// Types 1 to 5 all add the right button with the same label, and type 0 or any unknown
        	// type leaves it off, matching the cases the click listener acts on.
        	switch (announceItem.linkType) {
			case 0:
				setTitleBarView(true," ",1,middletitle,false,null);
				break;
			case 1:
				setTitleBarView(true," ",1,middletitle,true,"详情");
				break;
			case 2:
				setTitleBarView(true," ",1,middletitle,true,"详情");
				break;
			case 3:
				setTitleBarView(true," ",1,middletitle,true,"详情");
				break;
			case 4:{
				setTitleBarView(true," ",1,middletitle,true,"详情");
				break;
			}
			case 5://启动调转浏览器
				setTitleBarView(true," ",1, middletitle,true,"详情");
				break;
			default:
				setTitleBarView(true," ",1,middletitle,false,null);
				break;
			}
        }
        
        String content = announceItem.content == null ? "" : announceItem.content;
        // The pattern is the four literal characters backslash, r, backslash, n rather than a real
        // line break, so stored text like a\r\nb shows as two lines.
        content = content.replace("\\r\\n", "\n");
        shopDesc.setText(content);
	}
	
    /**
     * One listener serves both buttons and tells them apart by view id. A button whose flag is
     * false is not looked up, so it keeps whatever visibility the layout gives it. midshow 1 shows
     * the marquee title, 2 shows the centre image, and any other value shows neither.
     */
    private void setTitleBarView(boolean leftshow,String leftStr,int midshow,String midStr,boolean rigshow,String rigStr){
    	View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:{ 
					finish();
					break;
				}
				case R.id.ButtonTitleBarRight:{
					if(announceItem.linkId!=null&&!"".equals(announceItem.linkId)){
						switch (announceItem.linkType) {
						case 0:
							break;
						case 1:
							// For types 1 to 3, linkId must be a decimal integer, or
							// Integer.valueOf throws NumberFormatException inside the click.
							getShop(Integer.valueOf(announceItem.linkId));
							break;
						case 2:
							getFood(Integer.valueOf(announceItem.linkId));
							break;
						case 3:
							getCoupon(Integer.valueOf(announceItem.linkId));
							break;
						case 4:{
							getTop(announceItem.linkId);
							break;
						}
						case 5://启动调转浏览器
							// Type 5 treats linkId itself as the address, and the view intent is
							// started with no check that an activity can handle it.
							Uri uri = Uri.parse(announceItem.linkId);  
						    Intent it  = new Intent(Intent.ACTION_VIEW,uri);  
						    startActivity(it); 
							break;
						default:
							break;
						}
					}
					break;
				}
					
				}
			}
		};

		if (leftshow) {
			titlebarLeft = ((Button) findViewById(R.id.ButtonTitleBarLeft));
			titlebarLeft.setText(StringUtils.isEmpty(leftStr) ? "" : leftStr);
			titlebarLeft.setVisibility(View.VISIBLE);
			titlebarLeft.setOnClickListener(onClickListener);
		}
		if (rigshow) {
			titlebarRight = ((Button) findViewById(R.id.ButtonTitleBarRight));
			titlebarRight.setText(StringUtils.isEmpty(rigStr) ? "" : rigStr);
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}

		switch (midshow) {
		case 1:
			titlebarCenter = ((MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter));
			((MarqueeText) titlebarCenter).setText(StringUtils.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = ((ImageView) findViewById(R.id.ImageViewTitleBarCenter));
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
    }

    /**
     * Builds the GetShopItem call from two parallel lists: each value is added in the same order
     * as its name, so name i is sent with value i. The reply goes to handlerShop.
     */
    private void getShop(int shopId) {
		ArrayList<String> paramNames = new ArrayList<String>();	
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("shopId");
		paramNames.add("deviceType");
		
		ArrayList<String> params = new ArrayList<String>();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		// The pubkey is the current local time in the pattern yyyy-MM-dd HH:mm:ss, and the cipher
		// is the MD5 string of the fixed prefix joined to that same text, so both values are sent
		// together.
		String pubKey = dateFormat.format(new Date());
		String cipher = "CIPHER_SALT_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		
		params.add(cipher);
		params.add(pubKey);
		params.add(shopId + "");
		// The last value fills the deviceType slot with "1".
		params.add("1");
		
		// Dismissing first keeps an earlier dialog from being orphaned when the button is pressed
		// again before a reply.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取酒店信息，", "请稍候...", true);

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerShop, "http://api.shopservice.example:8083/eatting/services/EattingSvc", "http://ws.shopservice.example", "GetShopItem", paramNames, params);
		client.submit();
	}
    
    /**
     * Same request shape as getShop, but it sends couponId to GetCoupon and routes the reply to
     * handlerCoupon.
     */
    private void getCoupon(int couponId) {
		ArrayList<String> paramNames = new ArrayList<String>();	
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("couponId");
		paramNames.add("deviceType");
		
		ArrayList<String> params = new ArrayList<String>();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		String pubKey = dateFormat.format(new Date());
		String cipher = "CIPHER_SALT_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		
		params.add(cipher);
		params.add(pubKey);
		params.add(couponId + "");
		params.add("1");
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取优惠券信息，", "请稍候...", true);

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerCoupon, "http://api.shopservice.example:8083/eatting/services/EattingSvc", "http://ws.shopservice.example", "GetCoupon", paramNames, params);
		client.submit();
	}
    
    /**
     * Asks GetNearTopShopList for list topId, sending "1" as start and "20" as count. Longitude
     * and latitude are read from the shared MfPreferences instance at call time.
     */
    private void getTop(String topId) {
		ArrayList<String> paramNames = new ArrayList<String>();	
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("id");
		paramNames.add("start");
		paramNames.add("count");
		paramNames.add("longitude");
		paramNames.add("langitude");
		
		ArrayList<String> params = new ArrayList<String>();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		String pubKey = dateFormat.format(new Date());
		String cipher = "CIPHER_SALT_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		
		params.add(cipher);
		params.add(pubKey);
		params.add(topId);
		params.add("1");
		params.add("20");
		params.add(MfPreferences.getInstance().longitude + "");
		params.add(MfPreferences.getInstance().latitude + "");
		params.add("1");
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取榜单信息，", "请稍候...", true);

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerTop, "http://api.shopservice.example:8083/eatting/services/EattingSvc", "http://ws.shopservice.example", "GetNearTopShopList", paramNames, params);
		client.submit();
	}

    /**
     * Same request shape as getShop, but it sends foodId to GetTheFoodItem and routes the reply to
     * the plain handler field.
     */
    private void getFood(int foodId) {
		ArrayList<String> paramNames = new ArrayList<String>();	
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("foodId");
		paramNames.add("deviceType");
		
		ArrayList<String> params = new ArrayList<String>();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		String pubKey = dateFormat.format(new Date());
		String cipher = "CIPHER_SALT_PLACEHOLDER" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		
		params.add(cipher);
		params.add(pubKey);
		params.add(foodId + "");
		params.add("1");
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取菜品信息，", "请稍候...", true);

		MfAxisWSClient client = MfAxisWSClient.getInstance(handler, "http://api.shopservice.example:8083/eatting/services/EattingSvc", "http://ws.shopservice.example", "GetTheFoodItem", paramNames, params);
		client.submit();
	}

	/**
	 * Handles the list reply: a null or empty "xml" string shows the network toast, and otherwise
	 * the parsed error, an empty list or the list screen decides the outcome.
	 */
	private final Handler handlerTop = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Bundle bundle = msg.getData();
			String strContent = bundle.getString("xml");
			String message = null;
			if(strContent!=null&&!"".equals(strContent)){
					// The shared list is emptied before parsing, so entries left from an earlier
					// request cannot pass the size check below.
					MfPreferences.getInstance().topShops.clear();
					ResultItem resultItem = TopShopParsing.parse(strContent);
					// A non-empty error string from the server is shown as it is, and the branch
					// after it is reached only when this one is not.
					if(resultItem.error!=null&&!resultItem.error.equals("")) {
						message = resultItem.error;
						Toast.makeText(AnnounceActivity.this, message, 1000).show();
						
					}else if(resultItem.error!=null&&!resultItem.error.equals("")){
						message = "服务器错误.";
						Toast.makeText(AnnounceActivity.this, message, 1000).show();
						
					}else if(MfPreferences.getInstance().topShops.size()<=0){
						message = "没有榜单数据.";
						Toast.makeText(AnnounceActivity.this, message, 1000).show();
					} else {
						// Falls back to a fixed label when the announcement has no title, and
						// passes linkId through so TopShopsActivity knows which list it shows.
						String topTitle = announceItem.title;
						if(topTitle==null||"".equals(topTitle)) topTitle="榜单";
						Intent intent =new Intent(context, TopShopsActivity.class);
						intent.putExtra("topTitle", topTitle);
						intent.putExtra("topId", announceItem.linkId);
						startActivity(intent);
				 }
			}else{
				Toast.makeText(AnnounceActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
    
   
	/**
	 * Handles the food reply. The parsed item is stored in the static MfPreferences.foodItem
	 * rather than in the intent, and ShakeActivity is started with no extras.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Bundle bundle = msg.getData();
			String strContent = bundle.getString("xml");
			String message = null;
			if(strContent!=null&&!"".equals(strContent)){
				// A null parse result is reported as a server error before any field of it is
				// read.
				MfPreferences.foodItem = GetFoodParsing.parse(strContent);
				if (MfPreferences.foodItem == null) {
					message = "服务器错误.";
					Toast.makeText(AnnounceActivity.this, message, 1000).show();
				} else if (MfPreferences.foodItem.error != null&& !MfPreferences.foodItem.error.equals("")) {
					message = MfPreferences.foodItem.error;
					Toast.makeText(AnnounceActivity.this, message, 1000).show();
				} else if (MfPreferences.foodItem.error != null&& !MfPreferences.foodItem.error.equals("")) {
					message = "服务器错误.";
					Toast.makeText(AnnounceActivity.this, message, 1000).show();
				} else {
					Intent intent =new Intent(context, ShakeActivity.class);
					startActivity(intent);
				}
			}else{
				Toast.makeText(AnnounceActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
			
		}
	};

	/**
	 * Handles the shop reply the same way as the food handler, keeping the parsed item in the
	 * static MfPreferences.shopItem before HotelActivity is started without extras.
	 */
	private final Handler handlerShop = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Bundle bundle = msg.getData();
			String strContent = bundle.getString("xml");
			String message = null;
			if(strContent!=null&&!"".equals(strContent)){
				// This overwrites the shared shopItem even when the reply carries an error, so an
				// earlier value is lost.
				MfPreferences.shopItem = GetShopParsing.parsingArticle(strContent);
				if (MfPreferences.shopItem == null) {
					message = "服务器错误.";
					Toast.makeText(AnnounceActivity.this, message, 1000).show();
				} else if (MfPreferences.shopItem.error != null&& !MfPreferences.shopItem.error.equals("")) {
					message = MfPreferences.shopItem.error;
					Toast.makeText(AnnounceActivity.this, message, 1000).show();
				} else if (MfPreferences.shopItem.error != null&& !MfPreferences.shopItem.error.equals("")) {
					message = "服务器错误.";
					Toast.makeText(AnnounceActivity.this, message, 1000).show();
				} else {
					Intent intent =new Intent(context, HotelActivity.class);
					startActivity(intent);
				}
			}else{
				Toast.makeText(AnnounceActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
			
		}
	};

	/**
	 * Handles the coupon reply. Unlike the shop and food handlers, it keeps the parsed item local
	 * and copies its fields into the intent.
	 */
	private final Handler handlerCoupon = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Bundle bundle = msg.getData();
			String strContent = bundle.getString("xml");
			
			if(strContent!=null&&!"".equals(strContent)){
					// A null result means the text could not be turned into a coupon and is shown
					// as a server error.
					CouponItem couponItem = GetCouponParse.parse(strContent);
					if(couponItem==null){
						Toast.makeText(AnnounceActivity.this, "服务器错误.", 1000).show();
					}else if(couponItem.error!=null&&!"".equals(couponItem.error)){
						Toast.makeText(AnnounceActivity.this, couponItem.error, 1000).show();
					}else if(couponItem.error!=null&&!couponItem.error.equals("")){
						Toast.makeText(AnnounceActivity.this, "服务器错误.", 1000).show();
					}else{
							// CouponActivity gets the coupon's content, title, picture, shop id
							// and coupon id as separate extras, so it needs no shared state from
							// this screen.
							Intent intent =new Intent(context, CouponActivity.class);
							intent.putExtra("desc", couponItem.couponContent);
							intent.putExtra("title", couponItem.couponTitle);
							intent.putExtra("couponPic", couponItem.couponPic);
							intent.putExtra("shopId", couponItem.shopId);
							intent.putExtra("couponId", couponItem.couponId);
							startActivity(intent);
					}
			}else{
				Toast.makeText(AnnounceActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
}
