/*
 * Shows a coupon's picture and description, both passed in the intent extras, with the coupon
 * title in the title bar and a right-hand button that opens the issuing shop. The picture comes
 * through AsyncImageLoader. A bitmap returned at once is scaled and shown; otherwise a default
 * drawable is scaled and shown until the callback delivers a loaded image and replaces it. The
 * right button calls getShop, which signs a GetShopItem request with an MD5 of a fixed salt plus
 * the current timestamp. handlerShop puts the parsed shop into MfPreferences.shopItem and opens
 * HotelActivity only when parsing succeeded with no error text.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.AsyncImageLoader;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.GetShopParsing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CouponActivity extends Activity {
	
	private AsyncImageLoader asyncImageLoader;
	private Context context;
	private Resources resource;
	private ProgressDialog progressDialog;
	
	private int shopId;
	private ImageView ivCoupon;
	private TextView tvCoupon;
	
	private LayoutInflater inflater;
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
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// All values come from the launch intent's extras; shopId is kept in a field because the
		// title bar's right button needs it later.
		shopId=extras.getInt("shopId");
		String url=extras.getString("couponPic");
		String title=extras.getString("title");
		String desc=extras.getString("desc");
		int couponId=extras.getInt("couponId");		
		
		setContentView(R.layout.activity_coupon);
		
		ivCoupon=(ImageView)findViewById(R.id.couponPic);
		tvCoupon=(TextView)findViewById(R.id.couponDesc);
		
		tvCoupon.setText(desc);
		
		setTitleBarView(true, " ", 1, title, true,"店铺");
		
		final Bitmap defaultPicBmp;

		asyncImageLoader = new AsyncImageLoader();
		
		// Every image shown here, downloaded or default, is scaled to this size from the shared
		// preferences.
		int width=MfPreferences.getInstance().bigBmpWidth;
		int height=MfPreferences.getInstance().bigBmpHeight;
		
		String cachePicName=MfPreferences.getCacheFileName(url);
		String cacheFilePath=MfConstants.SDCARD_PATH+ "bmp/coupon/"+cachePicName;
		
		boolean isLoadPic=false;
		// isLoadPic is true only when the network check passes, and it is handed to loadDrawable
		// as its first argument.
		if(MfPreferences.netWorkCheck(context))	//判断网络是否正常
			isLoadPic=true;
		
		// The callback uses width and height, which are never reassigned, so a late image is
		// scaled like the one shown now.
		Bitmap bmp = asyncImageLoader.loadDrawable(isLoadPic, null,url, 0, 0, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl, int lwidth, int lheight) {
				// A null bitmap in the callback leaves whatever image is already shown, usually
				// the default.
				if (imageDrawable != null) {
					Bitmap b=MfPreferences.zoomImage(imageDrawable,width,height);
					ivCoupon.setImageBitmap(b);
				}
			}

		});

		// A null return means no image is available yet, so the img_default drawable fills the
		// view until the callback fires.
		if (bmp == null) {
			defaultPicBmp = BitmapFactory.decodeResource(resource, R.drawable.img_default);
			Bitmap b = MfPreferences.zoomImage(defaultPicBmp, width,height);
			ivCoupon.setImageBitmap(b);
		} else {
			Bitmap b = MfPreferences.zoomImage(bmp, width,height);
			ivCoupon.setImageBitmap(b);
		}
		

	}
	
	// 设置标题栏
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow,
			String midStr, boolean rigshow, String rigStr) {
		
		// The left button closes the screen; the right button fetches details for the shop stored
		// in shopId.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					finish();
					break;
				case R.id.ButtonTitleBarRight:
					getShop(shopId);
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

		// midshow 1 uses the marquee text title and 2 the image title; other values change
		// nothing.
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
	
	// 获取酒店详情
	private void getShop(int shopId) {

		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("shopId");
		
		ArrayList<String> params = new ArrayList<String>();	
		// The timestamp is sent in clear as pubkey and also appended to the salt before hashing,
		// so the cipher changes with each second the request is built in.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = sdf.format(new Date());
		String cipher = "YOUR_API_SALT" + pubKey;

		// getBytes uses the platform default charset, so the hash depends on it for any non-ASCII
		// input.
		cipher = MD5.getMD5_ToString(cipher.getBytes());		
		params.add(cipher);
		params.add(pubKey);
		params.add(String.valueOf(shopId));
		params.add("1");

		// handlerShop dismisses this dialog on every reply, including an empty one.
		progressDialog = ProgressDialog.show(context, "获取酒店信息，", "请稍候...", true);

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerShop,
				"http://api.skb.example:8083/eatting/services/EattingSvc", "http://bang.service.gs", "GetShopItem", paramNames, params);
		client.submit();
	}
	
	// 获取店铺回调函数
	private final Handler handlerShop = new Handler() {

		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Bundle data = msg.getData();
			String xml = data.getString("xml");
			if (xml == null || "".equals(xml)) {
				Toast.makeText(CouponActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			
			//店铺信息放全局
			MfPreferences.shopItem = GetShopParsing.parsingArticle(xml);		
			// A null parse result gets a generic server-error toast, and non-empty error text is
			// shown as is; only a clean result opens the shop screen.
			if (MfPreferences.shopItem == null) {
				Toast.makeText(CouponActivity.this, "服务器错误." ,1000).show();
			}
			else if (MfPreferences.shopItem.error != null && !MfPreferences.shopItem.error.equals("")) {
				Toast.makeText(CouponActivity.this, MfPreferences.shopItem.error,1000).show();
			}
			else if (MfPreferences.shopItem.error!=null && !MfPreferences.shopItem.error.equals(""))
				Toast.makeText(CouponActivity.this, "服务器错误." ,1000).show();
			else {
				// The intent carries no extras; the shop travels only through the static
				// MfPreferences.shopItem set above.
				Intent intent = new Intent(context, HotelActivity.class);
				startActivity(intent);
			}
		}
	};

}
