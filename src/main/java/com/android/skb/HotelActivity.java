/*
 * Renders the shop held in the shared MfPreferences.shopItem as its name, price band, address,
 * phone, photo strip, coupon list and food list, and turns taps into further requests. Each
 * request goes through submit, which shows a progress dialog and hands a named method call to the
 * web-service client. The answer arrives as an "xml" string in one of three Handlers. Each Handler
 * closes the dialog and parses the answer. On success it either redraws this screen, stores
 * MfPreferences.foodItem and opens ShakeActivity, or opens LinkedActivity. Photo and food
 * additions go to PhotoSelectActivity with this shop's article_id.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.model.CouponItem;
import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.AsyncImageLoader;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.ChainedParse;
import com.android.skb.utils.xml.GetFoodParsing;
import com.android.skb.utils.xml.GetShopItem;
import com.android.skb.utils.xml.GetShopParsing;
import com.android.skb.utils.xml.ResultItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 店铺详情：显示MfPreferences.shopItem
 */
public class HotelActivity extends Activity implements View.OnClickListener {

	/**
	 * Endpoint and namespace used by every request made through submit.
	 */
	private static final String URL = "http://api.skb.example:8083/eatting/services/EattingSvc";
	private static final String NAMESPACE = "http://bang.service.gs";

	private Context context;
	private ProgressDialog progressDialog;
	private AsyncImageLoader asyncImageLoader;

	private TextView tvShopName, tvConsume, tvLocation, tvPhone, tvFoodCount, tvShopCount;
	private LinearLayout qitameishi, layoutCoupon, shenlinqijing;

	private Button titlebarLeft;
	private Button titlebarRight;
	private View titlebarCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume = 1;
		context = this;
		asyncImageLoader = new AsyncImageLoader();
		setContentView(R.layout.activity_hotel);
		setTitleBarView(true, " ", 1, "店铺详情", false, null);

		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvConsume = (TextView) findViewById(R.id.tvConsume);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvFoodCount = (TextView) findViewById(R.id.tvFoodCount);
		tvShopCount = (TextView) findViewById(R.id.tvShopCount);
		qitameishi = (LinearLayout) findViewById(R.id.qitameishi);
		layoutCoupon = (LinearLayout) findViewById(R.id.layoutCoupon);
		shenlinqijing = (LinearLayout) findViewById(R.id.shenlinqijing);

		tvPhone.setOnClickListener(this);
		tvShopCount.setOnClickListener(this);
		shenlinqijing.setOnClickListener(this);
		findViewById(R.id.layoutBottom).setOnClickListener(this);

		// The cached shop is drawn first, so the screen is filled even when a reload follows.
		showShop();
		// 添加菜品或图片后回到本页(shopFlag为1)，重新获取店铺信息
		if (getIntent().getIntExtra("shopFlag", 0) == 1) {
			getShop(MfPreferences.shopItem.article_id);
		}
	}

	// 设置标题栏
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow,
			String midStr, boolean rigshow, String rigStr) {
		// The listener reacts only to the left button, which closes the screen.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					finish();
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

		// midshow 1 shows the scrolling-text title and 2 the image title; any other value changes
		// neither.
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

	// 显示店铺信息、图片、优惠券和菜品
	private void showShop() {
		// Runs from onCreate and again from handlerShop after a reload, so every container is
		// emptied before it is refilled. Without that, a reload would add the photos, coupons and
		// foods a second time. ShopPics and foods are iterated without a null check, while coupons
		// may be null and is then skipped.
		final GetShopItem shop = MfPreferences.shopItem;
		tvShopName.setText(shop.article_title);
		tvConsume.setText("人均消费：" + consumeName(shop.consume));
		tvLocation.setText(shop.address);
		tvPhone.setText(shop.article_phonenumber);
		tvShopCount.setVisibility(shop.chainId > 0 ? View.VISIBLE : View.GONE);

		// 店铺图片排在“上传照片”之后
		shenlinqijing.removeViews(1, shenlinqijing.getChildCount() - 1);
		// The network check runs once per redraw, and its result is handed to every image load.
		boolean isLoadPic = MfPreferences.netWorkCheck(context);
		for (String url : shop.ShopPics) {
			final ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(R.drawable.img_default);
			// Each thumbnail is 160 by 120 pixels and starts with the default image.
			shenlinqijing.addView(iv, new LinearLayout.LayoutParams(160, 120));
			// Each url gets its own cache file under bmp/shop/thumb/, named by
			// MfPreferences.getCacheFileName.
			String cachePath = MfConstants.SDCARD_PATH + "bmp/shop/thumb/" + MfPreferences.getCacheFileName(url);
			Bitmap bmp = asyncImageLoader.loadDrawable(isLoadPic, cachePath, url, 0, 0, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl, int width, int height) {
					if (imageDrawable != null) {
						iv.setImageBitmap(imageDrawable);
					}
				}
			});
			// A bitmap returned at once is shown directly; otherwise the default image stays until
			// the callback supplies a non-null bitmap.
			if (bmp != null) {
				iv.setImageBitmap(bmp);
			}
		}

		// 优惠券
		layoutCoupon.removeAllViews();
		if (shop.coupons != null) {
			// Each view captures its own coupon, so a tap opens CouponActivity with that coupon's
			// content, title, picture, shop id and coupon id.
			for (final CouponItem coupon : shop.coupons) {
				TextView tv = new TextView(context);
				tv.setText("惠 " + coupon.couponTitle);
				tv.setPadding(12, 12, 12, 12);
				tv.setTextColor(0xFFA93226);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, CouponActivity.class);
						intent.putExtra("desc", coupon.couponContent);
						intent.putExtra("title", coupon.couponTitle);
						intent.putExtra("couponPic", coupon.couponPic);
						intent.putExtra("shopId", coupon.shopId);
						intent.putExtra("couponId", coupon.couponId);
						startActivity(intent);
					}
				});
				layoutCoupon.addView(tv);
			}
		}

		// 菜品
		tvFoodCount.setText("本店美食(" + shop.foods.size() + ")");
		qitameishi.removeAllViews();
		for (final GetShopItem.FoodItem food : shop.foods) {
			TextView tv = new TextView(context);
			// The stored score is multiplied by 500, reduced by one and truncated, then shown
			// divided by 100. For example, a score of 0.5 gives 249 and displays as 2.49分.
			int score = (int) (food.score * 500 - 1);
			tv.setText(food.foodName + "    " + score / 100.00 + "分");
			tv.setPadding(12, 12, 12, 12);
			tv.setTextColor(0xFF333333);
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping a food fetches its full record; handlerFood opens ShakeActivity when
					// the record arrives.
					getFood(food.foodId);
				}
			});
			qitameishi.addView(tv);
		}
	}

	// 人均消费区间代码(与添加饭店的选项相同)
	private static String consumeName(String consume) {
		// Codes 30, 31, 39 and 42 map to the four price bands. Any other code is shown as it is,
		// so "45" displays as 45, and null becomes an empty string.
		if ("30".equals(consume)) {
			return "50元以下";
		} else if ("31".equals(consume)) {
			return "50-100元";
		} else if ("39".equals(consume)) {
			return "100-200元";
		} else if ("42".equals(consume)) {
			return "200元以上";
		}
		return consume == null ? "" : consume;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tvPhone:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MfPreferences.shopItem.article_phonenumber));
			startActivity(intent);
			break;
		case R.id.tvShopCount:
			// This view is visible only when chainId is above zero, as set in showShop.
			getChainShops(MfPreferences.shopItem.chainId);
			break;
		case R.id.shenlinqijing:
			intent = new Intent(context, PhotoSelectActivity.class);
			intent.putExtra("addShopPic", MfPreferences.shopItem.article_id);
			startActivity(intent);
			break;
		case R.id.layoutBottom:
			intent = new Intent(context, PhotoSelectActivity.class);
			intent.putExtra("addFood", MfPreferences.shopItem.article_id);
			startActivity(intent);
			break;
		}
	}

	// 请求参数：cipher, pubkey, id, deviceType
	private void submit(Handler handler, String method, String name, int id, String title) {
		// Builds parallel name and value lists that the web-service client pairs by position.
		// cipher is the MD5 of a fixed prefix joined with a timestamp string, and that same
		// timestamp goes out as pubkey. The id and the value "1" follow.
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add(name);

		ArrayList<String> params = new ArrayList<String>();
		// The timestamp has second resolution in the device's default time zone, so each call gets
		// a fresh cipher.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = sdf.format(new Date());
		String cipher = "YOUR_API_SALT" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(String.valueOf(id));
		params.add("1");

		// All three requests share progressDialog, and each response Handler closes it through
		// dismissProgress.
		progressDialog = ProgressDialog.show(context, title, "请稍候...", true);
		MfAxisWSClient.getInstance(handler, URL, NAMESPACE, method, paramNames, params).submit();
	}

	// 获取店铺详情
	private void getShop(int shopId) {
		submit(handlerShop, "GetShopItem", "shopId", shopId, "获取酒店信息，");
	}

	// 获取菜品详情
	private void getFood(int foodId) {
		submit(handlerFood, "GetTheFoodItem", "foodId", foodId, "获取菜品信息，");
	}

	// 获取连锁店
	private void getChainShops(int chainId) {
		submit(handlerChain, "GetChainShops", "chainId", chainId, "获取连锁店，");
	}

	/**
	 * The field is nulled after dismissing, so a second call in a row does nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * These Handlers are created on the main thread and so run there, which lets them update views
	 * directly. A null parse or a non-empty error only shows a toast and keeps the current shop.
	 */
	private final Handler handlerShop = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgress();
			String xml = msg.getData().getString("xml");
			if (xml == null || "".equals(xml)) {
				Toast.makeText(HotelActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			GetShopItem shop = GetShopParsing.parsingArticle(xml);
			if (shop == null) {
				Toast.makeText(HotelActivity.this, "服务器错误.", 1000).show();
			} else if (shop.error != null && !shop.error.equals("")) {
				Toast.makeText(HotelActivity.this, shop.error, 1000).show();
			} else {
				MfPreferences.shopItem = shop;
				showShop();
			}
		}
	};

	private final Handler handlerFood = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgress();
			String xml = msg.getData().getString("xml");
			if (xml == null || "".equals(xml)) {
				Toast.makeText(HotelActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			// ShakeActivity reads MfPreferences.foodItem in its onCreate, so the field is assigned
			// here before that activity is started.
			MfPreferences.foodItem = GetFoodParsing.parse(xml);
			if (MfPreferences.foodItem == null) {
				Toast.makeText(HotelActivity.this, "服务器错误.", 1000).show();
			} else if (MfPreferences.foodItem.error != null && !MfPreferences.foodItem.error.equals("")) {
				Toast.makeText(HotelActivity.this, MfPreferences.foodItem.error, 1000).show();
			} else {
				startActivity(new Intent(context, ShakeActivity.class));
			}
		}
	};

	private final Handler handlerChain = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgress();
			String xml = msg.getData().getString("xml");
			if (xml == null || "".equals(xml)) {
				Toast.makeText(HotelActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			// ChainedParse把连锁店追加到linkedShops，先清空
			MfPreferences.getInstance().linkedShops.clear();
			ResultItem result = ChainedParse.parse(xml);
			if (result == null) {
				Toast.makeText(HotelActivity.this, "服务器错误.", 1000).show();
			} else if (result.error != null && !result.error.equals("")) {
				Toast.makeText(HotelActivity.this, result.error, 1000).show();
			} else {
				// LinkedActivity opens only when the parse returned a result whose error is null
				// or empty.
				startActivity(new Intent(context, LinkedActivity.class));
			}
		}
	};
}
