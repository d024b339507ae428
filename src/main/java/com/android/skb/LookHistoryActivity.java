/*
 * Shows a list of dishes the user has viewed before, starting from the shared
 * MfPreferences.newestFoods list, and lets the user load more, clear the history or open one dish.
 * The More footer moves an offset forward by 10, reads history rows from LookHistoryDao and sends
 * their food IDs in one GetFoodItems web service call. handlerHistoryFood then parses the reply
 * and appends newestFoods to the adapter. Tapping a row sends GetTheFoodItem for that dish;
 * handler stores the parsed result in MfPreferences.foodItem and opens ShakeActivity. Both calls
 * share one progressDialog field, which each handler dismisses when the reply arrives.
 */
package com.android.skb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.android.skb.utils.xml.GetFoodItem;
import com.android.skb.utils.xml.GetFoodParsing;
import com.android.skb.utils.xml.GetNewestFoodParsing;
import com.android.skb.utils.xml.ResultItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LookHistoryActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ListView listView;
	private Button titlebarLeft;
	private Button titlebarRight;
	private View titlebarCenter;
	private Button btMore;
	/**
	 * Offset passed to LookHistoryDao.getLookHistories; it starts at 0 and grows by 10 on each
	 * More click, so the first click asks for offset 10.
	 */
	private int startPoint;
	private SeparatorAdapter adapter;
	private ProgressDialog progressDialog;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Thumbnail size, set from MfPreferences in getView before each image load and used to scale
	 * the cached or default bitmap.
	 */
	int width;
	int height;
	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MfPreferences.getInstance().isMainResume = 1;
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_lookhistory);
		setTitleBarView(true, " ", 1, "看过的菜品", true, "清空");
		asyncImageLoader = new AsyncImageLoader();
		listView = (ListView) findViewById(R.id.lookListView);
		// The adapter copies the entries of newestFoods into its own list, so later changes to the
		// shared list reach the screen only through addDatas or setList.
		adapter = new SeparatorAdapter(resources, context,
				MfPreferences.newestFoods);
		FrameLayout layoutBottom = (FrameLayout) inflater.inflate(
				R.layout.listviewbottom, null);
		btMore = (Button) layoutBottom.findViewById(R.id.BTMore);
		btMore.setOnClickListener(this);
		// The footer is added before setAdapter because ListView wraps the adapter at that point,
		// and older platform versions reject footers added afterwards.
		listView.addFooterView(layoutBottom);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		startPoint = 0;
		// Fewer than 10 starting items is taken to mean there is no further page, which matches
		// the step of 10 used by the More button.
		if (MfPreferences.newestFoods.size() < 10) {
			btMore.setVisibility(Button.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BTMore:
			startPoint += 10;// 每次点击更多结果时，开始点加10
			LookHistoryDao dao = LookHistoryDao.getInstance();

			List<DataItem> list = dao.getLookHistories(startPoint);
			// A null or empty page means the history has run out, so the button is hidden and no
			// request is sent.
			if (list == null || list.size() == 0) {

				btMore.setVisibility(Button.GONE);

				break;
			} else {
				// Joins the food IDs with commas: for IDs 3 and 7 the buffer holds "3,7," and the
				// substring below trims it to "3,7". The list is not empty here, so a trailing
				// comma is always there to trim.
				StringBuffer sb = new StringBuffer();
				LookHistoryItem item;
				for (int i = 0; i < list.size(); i++) {
					item = (LookHistoryItem) list.get(i);
					sb.append(item.foodID);
					sb.append(",");
				}
				String foodID = sb.toString();
				foodID = foodID.substring(0, foodID.length() - 1);
				// --------------begin调用服务的代码
				ArrayList<String> paramNames = new ArrayList<String>();
				paramNames.add("token");
				paramNames.add("pubkey");
				ArrayList<String> params = new ArrayList<String>();
				// The same timestamp string is sent as pubkey and is also hashed with MD5, after a
				// fixed prefix, into the token value.
				SimpleDateFormat s = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String pubKey = s.format(new Date());
				String cipher = "YOUR_API_SECRET" + pubKey;
				cipher = MD5.getMD5_ToString(cipher.getBytes());
				params.add(cipher);
				params.add(pubKey);
				params.add(foodID);
				params.add("1");
				// Dismisses any dialog left open by an earlier request, so only one progress
				// dialog is on screen and the field holds the current one.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = ProgressDialog.show(context, "获取中", "请稍候...",
						true);
				// handlerHistoryFood reads the reply from the "xml" entry of the message's data
				// bundle.
				MfAxisWSClient client = MfAxisWSClient
						.getInstance(
								handlerHistoryFood,
								"http://service.example:8083/eatting/services/EattingSvc",
								"http://bang.service.gs", "GetFoodItems",
								paramNames, params);
				client.submit();
				// --------------end
			}
			break;

		default:
			break;
		}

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

		// One listener serves both title buttons: the left one closes the activity and the right
		// one asks whether to clear the history.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					finish();
					break;
				case R.id.ButtonTitleBarRight:
					clearData();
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
			titlebarRight
					.setText(StringUtils.isEmpty(rigStr) ? "" : rigStr);
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);

		}
		// Only the view that midshow selects is made visible; any other value leaves the center
		// area as it is.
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

	private void clearData() {
		// Nothing is deleted until the user confirms; the negative button only closes the dialog.
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("清空看过的菜品")
				.setMessage("确定要清空看过的菜品吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Empties the adapter's own copy first so the list clears at once,
								// then calls the DAO's deletes.
								adapter.clearData();
								LookHistoryDao dao = LookHistoryDao
										.getInstance();
								dao.deletes();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * Adapter over a private copy of GetFoodItem entries; each row shows the dish name, shop,
	 * score, distance and a thumbnail.
	 */
	class SeparatorAdapter extends BaseAdapter {
		public static final int VIEW_TYPE_ITEM = 0;
		public static final int VIEW_TYPE_SEPARATOR = 1;
		private Resources resources;
		private Context context;
		private List<GetFoodItem> viewDataList = new ArrayList<GetFoodItem>();
		private LayoutInflater inflater;

		public SeparatorAdapter(Resources resources, Context context,
				List<GetFoodItem> list) {
			super();
			this.resources = resources;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			viewDataList.addAll(list);
		}

		/**
		 * Reports type 0 for the first row and 1 for all others, which fits the count of 2 in
		 * getViewTypeCount; getView builds the same row layout for both types.
		 */
		public int getItemViewType(int position) {
			return position == 0 ? VIEW_TYPE_ITEM : VIEW_TYPE_SEPARATOR;
		}

		@Override
		public boolean isEnabled(int position) {
			// 所有条目均可点击
			return true;
		}

		@Override
		public int getCount() {
			return viewDataList == null ? 0 : viewDataList.size();
		}

		@Override
		public GetFoodItem getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolderItem holder;
			// Rows are recycled: a new view is inflated and its child views are cached in a
			// ViewHolderItem tag only when convertView is null.
			if (convertView == null) {
				holder = new ViewHolderItem();
				convertView = inflater.inflate(
						R.layout.layout_gengxb_list_item, null);
				holder.foodName = (TextView) convertView
						.findViewById(R.id.foodName);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.shopName);
				holder.score = (TextView) convertView.findViewById(R.id.score);
				holder.foodImage = (ImageView) convertView
						.findViewById(R.id.foodImage);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderItem) convertView.getTag();
			}
			GetFoodItem item = viewDataList.get(position);
			holder.foodName.setText(item.foodName);
			holder.shopName.setText(item.shop.shopName);
			// Scales the stored score by 5 and shows it with two decimals: a score of 0.9 gives
			// 0.9*500-1 = 449, shown as 4.49分.
			int score = (int) (item.score * 500 - 1);
			holder.score.setText(score / 100.00 + "分");
			// Distance from the position stored in MfPreferences to the shop, cut down to an int
			// before display.
			int distance = (int) MfPreferences.GetDistance(
					MfPreferences.getInstance().longitude,
					MfPreferences.getInstance().latitude, item.shop.longitude,
					item.shop.latitude);
			holder.distance.setText("" + distance + "米以内");
			boolean isConnect = false;
			// 判断是否有网络
			if (MfPreferences.netWorkCheck(context)) {
				isConnect = true;
			}
			if (item.foodPic != null && !"".equals(item.foodPic)) {
				width = MfPreferences.getInstance().smallBmpWidth;
				height = MfPreferences.getInstance().smallBmpHeight;
				// Puts the thumbnail suffix before the extension, so "a/b.jpg" becomes
				// "a/b_240180.jpg".
				int pos = item.foodPic.lastIndexOf(".");
				String url = item.foodPic.substring(0, pos);
				String picType = item.foodPic.substring(pos,
						item.foodPic.length());
				// 这里用的是小图
				url = url + "_240180" + picType;
				String fileName = MfPreferences.getCacheFileName(url);
				String path = MfConstants.SDCARD_PATH + "bmp/food/thumb/"
						+ fileName;
				// Tagging the image view with the URL lets the async callback find it through
				// findViewWithTag; if the row has since been reused for another URL, no view
				// carries this tag and the late bitmap is not shown.
				holder.foodImage.setTag(url);
				// A non-null return is shown at once; on null the default image is shown and the
				// callback may replace it later.
				Bitmap cachedImage = asyncImageLoader.loadDrawable(isConnect,
						null, url, width, height,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl, int lwidth, int lheight) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);

								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageDrawable = MfPreferences.zoomImage(
											imageDrawable, lwidth, lheight);
									imageViewByTag
											.setImageBitmap(imageDrawable);
								}
							}
						});
				if (cachedImage == null) {

					Bitmap bmp = BitmapFactory.decodeResource(resources,
							R.drawable.img_default);
					bmp = MfPreferences.zoomImage(bmp, width, height);
					holder.foodImage.setImageBitmap(bmp);
				} else {
					cachedImage = MfPreferences.zoomImage(cachedImage, width,
							height);
					holder.foodImage.setImageBitmap(cachedImage);
				}
			} else {
				// Clearing the tag stops a pending callback for this recycled view's old URL from
				// replacing the default image.
				holder.foodImage.setTag(null);
				holder.foodImage.setImageResource(R.drawable.img_default);
			}
			return convertView;

		}

		/**
		 * Only the adapter's copy is emptied; MfPreferences.newestFoods is left unchanged.
		 */
		public void clearData() {
			this.viewDataList.clear();
			notifyDataSetChanged();
		}

		public void setList(List<GetFoodItem> list) {
			this.viewDataList.clear();
			viewDataList.addAll(list);
			this.notifyDataSetChanged();
		}

		public List<GetFoodItem> getList() {
			return this.viewDataList;
		}

		public void addData(GetFoodItem obj) {
			this.viewDataList.add(obj);
			this.notifyDataSetChanged();
		}

		/**
		 * Appends without removing existing rows, so each More reply makes the list longer.
		 */
		public void addDatas(List<GetFoodItem> list) {
			this.viewDataList.addAll(list);
			System.out.println(viewDataList.size() + " adapter!!!!!!");
			this.notifyDataSetChanged();
		}

		class ViewHolderItem {
			TextView foodName;
			TextView shopName;
			TextView distance;
			TextView score;
			ImageView foodImage;
		}
	}

	/**
	 * Handles the GetFoodItems reply. The entries appended come from MfPreferences.newestFoods,
	 * not from a field of result, so the list shown depends on what that shared list holds after
	 * parsing.
	 */
	private final Handler handlerHistoryFood = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String xml = msg.getData().getString("xml");
			if (xml == null || "".equals(xml)) {
				Toast.makeText(LookHistoryActivity.this, "网络不给力！", Toast.LENGTH_SHORT)

				.show();
				return;
			}

			ResultItem result = GetNewestFoodParsing.parse(xml);
			if (result.error != null && !result.error.equals("")) {
				Toast.makeText(LookHistoryActivity.this, result.error, 1000)
						.show();
			} else if (result.error != null && !result.error.equals("")) {
				Toast.makeText(LookHistoryActivity.this, "服务器错误.", 1000).show();
			} else {
				// 更新列表视图
				if (MfPreferences.newestFoods.size() <= 0) {
					btMore.setVisibility(Button.GONE);
					Toast.makeText(LookHistoryActivity.this, "没有找到.", 1000)
							.show();
				} else {
					// A reply of fewer than 10 items is treated as the last page and hides More,
					// but its items are still appended.
					if (MfPreferences.newestFoods.size() < 10) {
						btMore.setVisibility(Button.GONE);
					}
					adapter.addDatas(MfPreferences.newestFoods);
				}
			}

		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For the More footer row, the ListView's wrapping adapter returns null, so the check
		// below skips it.
		GetFoodItem item = (GetFoodItem) parent.getItemAtPosition(position);
		if (item != null) {
			// --------------begin调用服务的代码
			ArrayList<String> paramNames = new ArrayList<String>();
			paramNames.add("cipher");
			paramNames.add("pubkey");
			paramNames.add("foodId");
			ArrayList<String> params = new ArrayList<String>();
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String pubKey = s.format(new Date());
			String cipher = "YOUR_API_SECRET" + pubKey;
			cipher = MD5.getMD5_ToString(cipher.getBytes());
			params.add(cipher);
			params.add(pubKey);
			params.add(item.foodId + "");
			params.add("1");
			progressDialog = ProgressDialog.show(context, "获取中", "请稍候...", true);
			MfAxisWSClient client = MfAxisWSClient
					.getInstance(
							handler,
							"http://service.example:8083/eatting/services/EattingSvc",
							"http://bang.service.gs", "GetTheFoodItem",
							paramNames, params);
			client.submit();
		}
	}

	/**
	 * Handles the GetTheFoodItem reply. The parsed item is kept in the shared
	 * MfPreferences.foodItem, and ShakeActivity is opened only when parsing succeeded with empty
	 * or null error text.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String xml = msg.getData().getString("xml");
			if (xml == null || "".equals(xml)) {
				Toast.makeText(LookHistoryActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			MfPreferences.foodItem = GetFoodParsing.parse(xml);
			// A null parse result means the reply could not be read as a food item, and it is
			// reported as a server error.
			if (MfPreferences.foodItem == null) {
				Toast.makeText(LookHistoryActivity.this, "服务器错误.", 1000).show();
				return;
			}

			if (MfPreferences.foodItem.error != null
					&& !MfPreferences.foodItem.error.equals("")) {
				Toast.makeText(LookHistoryActivity.this,
						MfPreferences.foodItem.error, 1000).show();
			} else if (MfPreferences.foodItem.error != null
					&& !MfPreferences.foodItem.error.equals("")) {
				Toast.makeText(LookHistoryActivity.this, "服务器错误.", 1000).show();
			} else {
				// 跳转到查看界面
				startActivity(new Intent(context, ShakeActivity.class));
			}

		}

	};
}
