/*
 * Displays the food held in MfPreferences.foodItem: its name with score, its shop, and a large
 * picture loaded from cache or network and scaled to the size stored in MfPreferences. Opening the
 * screen records the food in the look-history store. Two taps start web-service requests, one for
 * the shop and one for the foods in the history. Their answers come back to handlerShop or
 * handlerHistory, which open the next screen, and the two requests share one progressDialog. Other
 * taps open PhotoSelectActivity or a share dialog. Microblog sharing runs through SNUtils: its
 * authorisation result returns via onActivityResult and its outcome is reported to handlerShare.
 */
package com.android.skb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.model.DataItem;
import com.android.skb.model.LookHistoryDao;
import com.android.skb.model.LookHistoryItem;
import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.AsyncImageLoader;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.share.SNUtils;
import com.android.skb.utils.share.WXUtils;
import com.android.skb.utils.xml.GetFoodItem;
import com.android.skb.utils.xml.GetNewestFoodParsing;
import com.android.skb.utils.xml.GetShopParsing;
import com.android.skb.utils.xml.ResultItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 摇签结果：菜品页面，显示MfPreferences.foodItem
 */
public class ShakeActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	private AsyncImageLoader asyncImageLoader;

	private View titlebarCenter;
	private Button titlebarLeft;
	private Button titlebarRight;

	private ImageView foodPic;
	private TextView tvScore;
	private TextView hotel;

	/**
	 * Read once in onCreate, so a later reassignment of MfPreferences.foodItem does not change
	 * this screen.
	 */
	private GetFoodItem foodItem;
	/**
	 * Set only when the food has a picture url; the microblog share attaches this file only if it
	 * exists at that moment.
	 */
	private String picPath;		// 菜品图片的缓存文件
	private Dialog shareDialog;
	private SNUtils snUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume = 1;
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_shake);
		setTitleBarView(true, " ", 1, "菜品", false, null);

		foodItem = MfPreferences.foodItem;
		foodPic = (ImageView) findViewById(R.id.foodPic);
		tvScore = (TextView) findViewById(R.id.tvScore);
		hotel = (TextView) findViewById(R.id.hotel);
		findViewById(R.id.tandian).setOnClickListener(this);
		findViewById(R.id.lookhistory).setOnClickListener(this);
		findViewById(R.id.lookshare).setOnClickListener(this);
		hotel.setOnClickListener(this);

		// 评分与列表中的显示方式相同
		int score = (int) (foodItem.score * 500 - 1);
		tvScore.setText(foodItem.foodName + "  " + score / 100.00 + "分");
		hotel.setText(foodItem.shopName);

		// 菜品大图，缓存在bmp/food/下
		final int width = MfPreferences.getInstance().bigBmpWidth;
		final int height = MfPreferences.getInstance().bigBmpHeight;
		// bmp stays null when there is no picture url or the loader returns nothing at once. The
		// default image is then used, scaled to the same width and height.
		Bitmap bmp = null;
		if (foodItem.foodPic != null && !"".equals(foodItem.foodPic)) {
			picPath = MfConstants.SDCARD_PATH + "bmp/food/"
					+ MfPreferences.getCacheFileName(foodItem.foodPic);
			asyncImageLoader = new AsyncImageLoader();
			bmp = asyncImageLoader.loadDrawable(
					MfPreferences.netWorkCheck(context), picPath,
					foodItem.foodPic, width, height,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl, int lwidth, int lheight) {
							if (imageDrawable != null) {
								foodPic.setImageBitmap(MfPreferences.zoomImage(
										imageDrawable, lwidth, lheight));
							}
						}
					});
		}
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(resources, R.drawable.img_default);
		}
		foodPic.setImageBitmap(MfPreferences.zoomImage(bmp, width, height));

		// 记入看过的菜品：删除同一菜品的旧记录，再插入
		LookHistoryDao dao = LookHistoryDao.getInstance();
		dao.delete(foodItem.foodId);
		LookHistoryItem item = new LookHistoryItem();
		item.foodID = foodItem.foodId;
		dao.insert(item);

		// snUtils is created last in onCreate, and onActivityResult forwards authorisation results
		// to it.
		snUtils = new SNUtils(this, handlerShare);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel:
			// handlerShop stores the answer in MfPreferences.shopItem, which HotelActivity reads
			// when it starts.
			getShop(foodItem.shopId);
			break;
		case R.id.lookhistory:
			getLookHistory();
			break;
		case R.id.tandian:
			// 探店：添加菜品
			startActivity(new Intent(context, PhotoSelectActivity.class));
			break;
		case R.id.lookshare:
			showShareDialog();
			break;
		default:
			break;
		}
	}

	/** 分享对话框 */
	private void showShareDialog() {
		// A new dialog is built on each tap and kept in shareDialog so the shared listener can
		// close it. Every button, Cancel included, dismisses it first; Cancel has no further
		// action.
		View view = inflater.inflate(R.layout.layout_share_weibo_tip, null);
		shareDialog = new AlertDialog.Builder(context).setTitle("分享")
				.setView(view).create();
		final String text = "我在食客帮摇到了" + foodItem.shopName + "的"
				+ foodItem.foodName + "，推荐给大家！";
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				shareDialog.dismiss();
				switch (v.getId()) {
				case R.id.btWeibo:
					showWeiboDialog(text);
					break;
				case R.id.btWeiXinFriend:
					// The two chat buttons call the same sendText and differ only in the last
					// flag.
					WXUtils.getInstance(context).sendText(text, null, false);
					break;
				case R.id.btWeiXinGroup:
					WXUtils.getInstance(context).sendText(text, null, true);
					break;
				default:
					break;
				}
			}
		};
		view.findViewById(R.id.btWeibo).setOnClickListener(listener);
		view.findViewById(R.id.btWeiXinFriend).setOnClickListener(listener);
		view.findViewById(R.id.btWeiXinGroup).setOnClickListener(listener);
		view.findViewById(R.id.btCancel).setOnClickListener(listener);
		shareDialog.show();
	}

	/** 新浪微博：编辑分享内容后发布，带菜品图片 */
	private void showWeiboDialog(String text) {
		View view = inflater.inflate(R.layout.layout_share_weibo_tip2, null);
		final EditText etInfo = (EditText) view.findViewById(R.id.EditTextweiboinfo);
		etInfo.setText(text);
		final Dialog dialog = new AlertDialog.Builder(context).setTitle("分享到新浪微博")
				.setView(view).create();
		view.findViewById(R.id.btsend).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// pic is null when the food had no picture url or nothing was cached at
						// picPath, and authorizeAndShare then gets no picture path.
						String pic = picPath != null && new File(picPath).exists() ? picPath : null;
						// The posted text is whatever the user left in the edit box, which starts
						// with the suggested text.
						snUtils.authorizeAndShare(etInfo.getText().toString(), pic);
					}
				});
		dialog.show();
	}

	/** 看过的菜品：最近的十个 */
	private void getLookHistory() {
		// An empty list returns early, which also keeps the trailing-comma trim below from running
		// on an empty string.
		List<DataItem> list = LookHistoryDao.getInstance().getLookHistories(0);
		if (list == null || list.size() == 0) {
			Toast.makeText(ShakeActivity.this, "没有看过的菜品.", 1000).show();
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(((LookHistoryItem) list.get(i)).foodID);
			sb.append(",");
		}
		String foodID = sb.toString();
		// Drops the trailing comma: for example, ids 12 and 34 build "12,34," and become "12,34".
		foodID = foodID.substring(0, foodID.length() - 1);

		// Values follow the order cipher, timestamp, joined ids, then "1"; token and pubkey name
		// the first two.
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("token");
		paramNames.add("pubkey");
		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "YOUR_API_SECRET" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(foodID);
		params.add("1");
		// Any dialog still showing is closed first, so repeated taps do not stack dialogs.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取中", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerHistory,
				"http://service.example:8083/eatting/services/EattingSvc",
				"http://bang.service.gs", "GetFoodItems", paramNames, params);
		client.submit();
	}

	// 获取酒店详情
	private void getShop(int shopId) {
		// Uses the same request shape as getLookHistory, with the shop id third and GetShopItem as
		// the method.
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("shopId");
		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = "YOUR_API_SECRET" + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(shopId + "");
		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取酒店信息，", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerShop,
				"http://service.example:8083/eatting/services/EattingSvc",
				"http://bang.service.gs", "GetShopItem", paramNames, params);
		client.submit();
	}

	/** SSO授权回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Authorisation started by authorizeAndShare reports back through this method, so the
		// result must reach snUtils.
		snUtils.authorizeCallBack(requestCode, resultCode, data);
	}

	/**
	 * 标题栏设置方法
	 * 
	 * @param leftshow
	 *            左边按钮是否显示,true:显示,false:不显示
	 * @param leftStr
	 *            左边按钮上的文字，如果为空则按钮上没有文字,非空则替换上不同的文字
	 * @param midshow
	 *            中间显示内容,1:滚动文字,2:图片
	 * @param midStr
	 *            中间的文字
	 * @param rigshow
	 *            右边按钮是否显示,true:显示,false:不显示
	 * @param rigStr
	 *            右边按钮上的文字，如果为空则按钮上没有文字,非空则替换上不同的文字
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow,
			String midStr, boolean rigshow, String rigStr) {

		// Only the left button is handled, and it finishes the screen.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					finish();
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
		if (rigshow) {
			titlebarRight = (Button) findViewById(R.id.ButtonTitleBarRight);
			titlebarRight.setText(StringUtils.isEmpty(rigStr) ? "" : rigStr);
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}
		switch (midshow) {
		case 1:
			this.titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter)
					.setText(StringUtils.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			this.titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// 看过的菜品回调
	private final Handler handlerHistory = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String xml = msg.getData().getString("xml");
			if (xml == null || "".equals(xml)) {
				Toast.makeText(ShakeActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			// LookHistoryActivity opens only when GetNewestFoodParsing returns a result with no
			// error text.
			ResultItem result = GetNewestFoodParsing.parse(xml);
			if (result == null) {
				Toast.makeText(ShakeActivity.this, "服务器错误.", 1000).show();
			} else if (result.error != null && !result.error.equals("")) {
				Toast.makeText(ShakeActivity.this, result.error, 1000).show();
			} else {
				startActivity(new Intent(context, LookHistoryActivity.class));
			}
		}
	};

	// 获取店铺回调
	private final Handler handlerShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String xml = msg.getData().getString("xml");
			if (xml == null || "".equals(xml)) {
				Toast.makeText(ShakeActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The parse result is assigned before it is checked, so a null or error result also
			// replaces the previously stored shop.
			MfPreferences.shopItem = GetShopParsing.parsingArticle(xml);
			if (MfPreferences.shopItem == null) {
				Toast.makeText(ShakeActivity.this, "服务器错误.", 1000).show();
			} else if (MfPreferences.shopItem.error != null
					&& !MfPreferences.shopItem.error.equals("")) {
				Toast.makeText(ShakeActivity.this, MfPreferences.shopItem.error, 1000).show();
			} else {
				startActivity(new Intent(context, HotelActivity.class));
			}
		}
	};

	// 新浪微博发布结果：4 成功，5/6 失败
	private final Handler handlerShare = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes other than 4, 5 and 6 show no toast.
			if (msg.what == 4) {
				Toast.makeText(ShakeActivity.this, "分享成功", 1000).show();
			} else if (msg.what == 5 || msg.what == 6) {
				Toast.makeText(ShakeActivity.this, "分享失败", 1000).show();
			}
		}
	};
}
