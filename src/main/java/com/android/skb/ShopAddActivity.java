/*
 * Lets a user attach content to a restaurant by picking one from four tabs: shops recorded locally
 * after earlier creation, shops near the stored coordinates, shops found by a name search, or a
 * form that creates a new shop. The tabs are radio buttons; onCheckedChanged shows one of four
 * panels and may start a web-service call. onClick submits the search or the create form. Each web
 * call is answered on its own Handler, which reads the "xml" string from the message data, parses
 * it and refills an adapter. Picking any row, or creating a shop with an addShop extra other than
 * 0, opens FoodAddActivity with that shop's id.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.model.DataItem;
import com.android.skb.model.ShopAddHistoryDao;
import com.android.skb.model.ShopAddHistoryItem;
import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.Base64;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.ShopAddParse;
import com.android.skb.utils.xml.TopShopParsing;
import com.android.skb.vo.LinkedShopItem;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the four tab radio buttons, the two buttons and all three lists, so
 * each callback branches on the view id or on which list fired.
 */
public class ShopAddActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Tab selectors, in order: history, nearby, search and create. Each one is paired with the
	 * LinearLayout of the same number.
	 */
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;

	private ProgressDialog progressDialog;

	/**
	 * Panels for the four tabs. Exactly one is VISIBLE after any tab is checked.
	 */
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;
	private LinearLayout linearLayout4;

	private LayoutInflater inflater;
	private Context context;
	private Resources resources;

	private ListView searchList;
	private ListView historyList;
	private ListView nearList;

	private NearAdapter nearAdapter;
	private SearchAdapter searchAdapter;
	private HistoryAdapter hisAdapter;

	/**
	 * Local record of shops this user created; it is read when the history tab is shown and
	 * written after a successful create.
	 */
	private ShopAddHistoryDao dao;

	/**
	 * Kept as a field rather than a local so handlerNewShop can store the name that was actually
	 * submitted once the server returns the new shop id.
	 */
	private String shopName;
	private Button btAddShop;
	private EditText etShopName;
	private EditText etShopAddr;
	private EditText etShopPhone;
	/**
	 * Read from the launching intent and set to -1 when the extra is absent. With -1 the full tab
	 * UI is shown and the stored shop photo is uploaded. Any other value locks the screen to the
	 * create form and sends no photo. A value of 0 closes the screen after a successful create.
	 */
	private int addShop;

	/**
	 * Choices for the per-person spending range; onClick maps the checked one to the code sent to
	 * the server.
	 */
	private RadioButton rbConsume1, rbConsume2, rbConsume3, rbConsume4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a flag on the shared preferences singleton as soon as the screen is created.
		MfPreferences.getInstance().isMainResume = 1;
		dao = new ShopAddHistoryDao();
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_shopadd);

		// Must run before any tab is checked, because onCheckedChanged casts titlebarCenter to
		// MarqueeText; midshow 1 is the case that assigns that view.
		setTitleBarView(true, " ", 1, "选择所属饭店", true, null);

		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		radioButton4 = (RadioButton) findViewById(R.id.radioButton4);

		linearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.LinearLayout3);
		linearLayout4 = (LinearLayout) findViewById(R.id.LinearLayout4);

		btAddShop = (Button) findViewById(R.id.BTAddShop);
		btAddShop.setOnClickListener(this);

		historyList = (ListView) findViewById(R.id.LVHistory);
		searchList = (ListView) findViewById(R.id.LVSearch);
		nearList = (ListView) findViewById(R.id.LVNear);

		hisAdapter = new HistoryAdapter(context);
		searchAdapter = new SearchAdapter(context);
		nearAdapter = new NearAdapter(context);

		searchList.setAdapter(searchAdapter);
		historyList.setAdapter(hisAdapter);
		nearList.setAdapter(nearAdapter);

		searchList.setOnItemClickListener(this);
		historyList.setOnItemClickListener(this);
		nearList.setOnItemClickListener(this);

		// Listeners are attached before the initial setChecked calls below, so checking
		// radioButton1 runs onCheckedChanged and loads the history list at startup.
		radioButton1.setOnCheckedChangeListener(this);
		radioButton2.setOnCheckedChangeListener(this);
		radioButton3.setOnCheckedChangeListener(this);
		radioButton4.setOnCheckedChangeListener(this);

		radioButton1.setChecked(true);

		etShopName = (EditText) findViewById(R.id.ETShopName);
		etShopAddr = (EditText) findViewById(R.id.ETShopAddress);
		etShopPhone = (EditText) findViewById(R.id.ETShopPhone);

		rbConsume1 = (RadioButton) findViewById(R.id.rbConsume1);
		rbConsume2 = (RadioButton) findViewById(R.id.rbConsume2);
		rbConsume3 = (RadioButton) findViewById(R.id.rbConsume3);
		rbConsume4 = (RadioButton) findViewById(R.id.rbConsume4);

		etSearch = (EditText) findViewById(R.id.EditTextSearch);
		btSearch = (Button) findViewById(R.id.ButtonSearch);
		btSearch.setOnClickListener(this);
		// For example, when the extra is 0, radioButton4 is checked here, which switches to the
		// create panel and titles it; the tab group is then hidden so no other tab can be chosen.
		addShop = getIntent().getIntExtra("addShop", -1);
		System.out.println("shopadd--------" + addShop + "--------");
		if (addShop != -1) {
			radioButton4.setChecked(true);
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
			radioGroup.setVisibility(View.GONE);
		}

	}

	/**
	 * Search box and button, wired in onCreate. ButtonSearch is handled in onClick.
	 */
	Button btSearch;
	EditText etSearch;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The unchecking of the previous button also calls this method, so only the newly checked
		// button is acted on.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radioButton1:
				((MarqueeText) titlebarCenter).setText("选择所属饭店");
				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
				linearLayout4.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.VISIBLE);
				// The history list is reloaded from the DAO each time this tab is chosen, so shops
				// created since the last visit appear.
				hisAdapter.setViewDataList(dao.selects());
				break;
			case R.id.radioButton2:
				((MarqueeText) titlebarCenter).setText("选择所属饭店");
				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
				linearLayout4.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.VISIBLE);

				// Names and values are matched by position, so the order here must match the order
				// of the values below. The nearby query sends the coordinates last stored in the
				// preferences singleton.
				List<String> paramNames = new ArrayList<String>();
				paramNames.add("token");
				paramNames.add("uid");
				paramNames.add("longitude");
				paramNames.add("latitude");
				List<String> params = new ArrayList<String>();
				params.add("1");
				params.add(MfPreferences.userId + "");
				params.add(MfPreferences.getInstance().longitude + "");
				params.add(MfPreferences.getInstance().latitude + "");
				params.add("1");
				progressDialog = ProgressDialog.show(context, "检索中,", "请稍候...",
						true);
				// The request runs through the client, and its reply is handed to handlerNear,
				// which dismisses this progress dialog.
				MfAxisWSClient client = MfAxisWSClient
						.getInstance(
								handlerNear,
								"http://shop-service.example:8083/eatting/services/EattingSvc",
								"http://bang.service.gs", "NearShop",
								paramNames, params);
				client.submit();

				break;
			case R.id.radioButton3:
				((MarqueeText) titlebarCenter).setText("选择所属饭店");
				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
				linearLayout4.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.VISIBLE);
				break;
			case R.id.radioButton4:
				((MarqueeText) titlebarCenter).setText("添加饭店");
				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
				linearLayout4.setVisibility(View.GONE);
				linearLayout4.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	// 设置顶部状态栏的Title和button
	private View titlebarCenter;
	/**
	 * Title-bar buttons are looked up only when setTitleBarView is asked to show them, so they
	 * stay null otherwise.
	 */
	private Button titlebarLeft;
	private Button titlebarRight;

	/**
	 * Configures the shared title bar. The left button closes the screen through the local click
	 * listener. midshow picks the centre view: 1 is a scrolling text title, 2 is an image, and any
	 * other value leaves titlebarCenter unset. Empty labels are shown as blank.
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow,
			String midStr, boolean rigshow, String rigStr) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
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
			titlebarRight.setVisibility(View.INVISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}
		switch (midshow) {
		case 1:
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter).setText(StringUtils
					.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BTAddShop:
			// A user id of zero or less means no one is logged in, so the login screen is opened
			// and nothing is submitted.
			if (MfPreferences.userId <= 0) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				return;
			}
			shopName = etShopName.getText().toString();
			// Name, address and phone are all required and are checked in that order. The first
			// empty field shows its own toast and stops the submit.
			if (shopName == null || "".equals(shopName)) {
				Toast.makeText(this, "饭店名称不能为空", 1000).show();
				return;
			}
			String shopAddr = etShopAddr.getText().toString();
			if (shopAddr == null || "".equals(shopAddr)) {
				Toast.makeText(this, "饭店地址不能为空", 1000).show();
				return;
			}
			String shopPhone = etShopPhone.getText().toString();
			if (shopPhone == null || "".equals(shopPhone)) {
				Toast.makeText(this, "联系电话不能为空", 1000).show();
				return;
			}
			// The first checked option wins, and 30 stays as the default when none is checked. For
			// example, with rbConsume3 checked the request carries "39".
			int consume = 30;
			if (rbConsume1.isChecked()) {
				consume = 30;
			} else if (rbConsume2.isChecked()) {
				consume = 31;
			} else if (rbConsume3.isChecked()) {
				consume = 39;
			} else if (rbConsume4.isChecked()) {
				consume = 42;
			}
			List<String> paramNames = new ArrayList<String>();
			paramNames.add("token");
			paramNames.add("uid");
			paramNames.add("shopName");
			paramNames.add("shopAddress");
			paramNames.add("phone");
			paramNames.add("bmp");
			String picEncodeBase64Str = "";
			// Only the full-tab entry uploads a photo. It needs MfPreferences.bmpShop to be set,
			// compresses it to JPEG at quality 50 and Base64-encodes the bytes. If compress
			// returns false, an empty string is sent instead.
			if (addShop == -1) {
				ByteArrayOutputStream baOutputStream = new ByteArrayOutputStream();
				boolean compressed = MfPreferences.getInstance().bmpShop.compress(
						Bitmap.CompressFormat.JPEG, 50, baOutputStream);
				if (compressed) {
					picEncodeBase64Str = Base64.encodeBytes(baOutputStream
							.toByteArray());
				}
				try {
					baOutputStream.close();
				} catch (IOException e) {
				}
			}
			List<String> params = new ArrayList<String>();
			params.add("1");
			params.add(MfPreferences.userId + "");
			params.add(shopName);
			params.add(shopAddr);
			params.add(shopPhone);

			// The photo slot is always filled, either with the encoded image or with null, so the
			// values after it stay in the same positions.
			if (addShop == -1) {
				params.add(picEncodeBase64Str); // JPEG压缩后图片的Base64串数据
			} else {
				params.add(null);
			}
			params.add(consume + ""); // 人均消费区间
			params.add("1");
			progressDialog = ProgressDialog.show(context, "创建中", "请稍候...", true);
			MfAxisWSClient client = MfAxisWSClient
					.getInstance(
							handlerNewShop,
							"http://shop-service.example:8083/eatting/services/EattingSvc",
							"http://bang.service.gs", "CreateShop1",
							paramNames, params);
			client.submit();
			break;
		case R.id.ButtonSearch:
			String content = etSearch.getText().toString();
			if (content == null || "".equals(content)) {
				Toast.makeText(this, "请输入要查询的饭店名称", 1000).show();
				return;
			}
			// Hides the soft keyboard before the request so the result list is not covered.
			InputMethodManager im = ((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			im.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

			// Reuses the lists and client variables declared in the create branch; each branch
			// assigns them fresh before use.
			paramNames = new ArrayList<String>();
			paramNames.add("token");
			paramNames.add("uid");
			paramNames.add("shopName");
			params = new ArrayList<String>();
			params.add("1");
			params.add(MfPreferences.userId + "");
			params.add(content);
			params.add("1");
			progressDialog = ProgressDialog.show(context, "检索中,", "请稍候...",
					true);
			client = MfAxisWSClient.getInstance(handlerSearch,
					"http://shop-service.example:8083/eatting/services/EattingSvc",
					"http://bang.service.gs", "SearchShop", paramNames, params);
			client.submit();

			break;
		default:
			break;
		}
	}

	/**
	 * Handles the CreateShop1 reply. A missing or empty "xml" string is reported as a network
	 * problem. A parsed code of 0 means success, and any other code shows the server's error text
	 * when it has some.
	 */
	private final Handler handlerNewShop = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			String result = data.getString("xml");
			if (result != null && !"".equals(result)) {
				ShopAddParse parse = new ShopAddParse();
				ShopAddParse.ShopAddResult parseResult = parse.parse(result);
				if (parseResult.code == 0) {
					// Records the new shop locally with the name captured at submit time, so it
					// appears on the history tab.
					dao.insert(parseResult.shopId, shopName);
					// Saves the same photo as a PNG at quality 90, named by the new shop id, under
					// the folder that HistoryAdapter reads thumbnails from. Failures are only
					// printed, so the create still counts as a success.
					if (addShop == -1) {
						String fileName = MfConstants.SDCARD_PATH + "bmp/shop/"
								+ parseResult.shopId;
						FileOutputStream out;
						try {
							out = new FileOutputStream(fileName);
							MfPreferences.getInstance().bmpShop.compress(
									Bitmap.CompressFormat.PNG, 90, out);
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					etShopName.setText("");
					etShopAddr.setText("");
					etShopPhone.setText("");
					Toast.makeText(ShopAddActivity.this, "饭店信息创建成功",
							Toast.LENGTH_SHORT).show();
					// With the extra 0 the caller only wanted a shop created, so the screen
					// closes. Otherwise, including -1, the user goes on to add food to the new
					// shop.
					if (addShop == 0) {
						finish();
					} else {
						Intent intent = new Intent(context,
								FoodAddActivity.class);
						intent.putExtra("shopId", parseResult.shopId);
						ShopAddActivity.this.startActivity(intent);
					}

				} else {
					if (parseResult.error != null
							&& !"".equals(parseResult.error)) {
						Toast.makeText(ShopAddActivity.this, parseResult.error,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ShopAddActivity.this, "网络不给力！",
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				Toast.makeText(ShopAddActivity.this, "网络不给力！",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Backs the nearby list. The list passed in is used as it is, without a copy, and a null list
	 * becomes a new empty one. setList and clearData refresh the view; addData and addDatas do
	 * not, so a caller must call notifyDataSetChanged afterwards.
	 */
	class NearAdapter extends BaseAdapter {

		private List<LinkedShopItem> viewDataList;
		private LayoutInflater inflater;
		private Context context;

		public NearAdapter(Context context, List<LinkedShopItem> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.viewDataList = list == null ? new ArrayList<LinkedShopItem>()
					: list;
		}

		public NearAdapter(Context context) {
			this(context, null);
		}

		@Override
		public int getCount() {
			return this.viewDataList.size();
		}

		@Override
		public LinkedShopItem getItem(int position) {
			return this.viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and its cached ViewHolder when one is given, and inflates the row
		 * only the first time. Each row shows the shop title and address.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("??");
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_linkshop, null);
				holder = new ViewHolder();
				holder.shopAddress = (TextView) convertView
						.findViewById(R.id.TVShopAddress);
				holder.shopTitle = (TextView) convertView
						.findViewById(R.id.TVShopTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MfPreferences.getInstance();
			LinkedShopItem item = viewDataList.get(position);
			holder.shopAddress.setText(item.shopAddress);
			holder.shopTitle.setText(item.shopTitle);
			return convertView;
		}

		class ViewHolder {
			public TextView shopAddress;
			public TextView shopTitle;
		}

		public void addList(List<LinkedShopItem> list) {
			this.viewDataList.addAll(list);
			this.notifyDataSetChanged();
		}

		public void setList(List<LinkedShopItem> list) {
			this.viewDataList.clear();
			this.viewDataList.addAll(list);
			this.notifyDataSetChanged();
		}

		public void clearData() {
			this.viewDataList.clear();
			this.notifyDataSetChanged();
		}

		public void addData(LinkedShopItem vo) {
			this.viewDataList.add(vo);
		}

		public void addDatas(List<LinkedShopItem> list) {
			this.viewDataList.addAll(list);
		}

		public List<LinkedShopItem> getList() {
			return this.viewDataList;
		}

	}

	/**
	 * Backs the search results with the same row layout as NearAdapter. Only setList is offered
	 * for loading data, and it replaces all rows and refreshes.
	 */
	class SearchAdapter extends BaseAdapter {

		private List<LinkedShopItem> viewDataList;
		private LayoutInflater inflater;
		private Context context;

		public SearchAdapter(Context context, List<LinkedShopItem> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.viewDataList = list == null ? new ArrayList<LinkedShopItem>()
					: list;
		}

		public SearchAdapter(Context context) {
			this(context, null);
		}

		@Override
		public int getCount() {
			return this.viewDataList.size();
		}

		@Override
		public LinkedShopItem getItem(int position) {
			return this.viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_linkshop, null);
				holder = new ViewHolder();
				holder.shopAddress = (TextView) convertView
						.findViewById(R.id.TVShopAddress);
				holder.shopTitle = (TextView) convertView
						.findViewById(R.id.TVShopTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LinkedShopItem item = viewDataList.get(position);
			holder.shopAddress.setText(item.shopAddress);
			holder.shopTitle.setText(item.shopTitle);
			return convertView;
		}

		class ViewHolder {
			public TextView shopAddress;
			public TextView shopTitle;
		}

		public void setList(List<LinkedShopItem> list) {
			this.viewDataList.clear();
			this.viewDataList.addAll(list);
			this.notifyDataSetChanged();
		}

	}

	/**
	 * Handles the SearchShop reply. The shared topShops list is cleared before parsing, and the
	 * rows are then read back from that same singleton list, so a stale search can't leak into
	 * this result.
	 */
	private final Handler handlerSearch = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Bundle data = msg.getData();
			String result = data.getString("xml");
			if (result != null && !"".equals(result)) {
				MfPreferences pf = MfPreferences.getInstance();
				// Clearing happens before the error checks, so on a server error the list is empty
				// but the adapter still holds its previous rows.
				pf.topShops.clear();
				ResultItem resultItem = TopShopParsing.parse(result);

				// 服务器返回有错误-------------------------------------
				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(ShopAddActivity.this, resultItem.error, 1000)
							.show();
					return;
				}

				// 服务器返回异常-------------------------------------
				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(ShopAddActivity.this, "服务器错误.", 1000).show();
					return;
				} else {
					// setList copies the singleton's items into the adapter's own list, so the
					// next clear of topShops does not wipe the shown rows.
					pf = MfPreferences.getInstance();
					// An empty result shows a toast and clears the old rows.
					if (pf.topShops.size() <= 0) {
						searchAdapter.setList(pf.topShops);
						Toast.makeText(ShopAddActivity.this, "没有你要查找的数据.", 1000)
								.show();
						return;
					} else {
						searchAdapter.setList(MfPreferences.getInstance().topShops);
						searchAdapter.notifyDataSetChanged();
					}

				}
			} else {
				Toast.makeText(ShopAddActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
						.show();
			}

		};
	};

	// 处理附近饭店
	private final Handler handlerNear = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Same flow as handlerSearch, except that an empty result only shows a toast. The
			// nearby list keeps whatever rows it showed before.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Bundle data = msg.getData();
			String result = data.getString("xml");
			if (result != null && !"".equals(result)) {
				MfPreferences pf = MfPreferences.getInstance();
				pf.topShops.clear();
				ResultItem resultItem = TopShopParsing.parse(result);

				// 服务器返回有错误-------------------------------------
				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(ShopAddActivity.this, resultItem.error, 1000)
							.show();
					return;
				}

				// 服务器返回异常-------------------------------------
				if (resultItem.error != null && !resultItem.error.equals("")) {
					Toast.makeText(ShopAddActivity.this, "服务器错误.", 1000).show();
					return;
				} else {
					pf = MfPreferences.getInstance();
					if (pf.topShops.size() <= 0) {
						Toast.makeText(ShopAddActivity.this, "没有附近饭店的数据.", 1000)
								.show();
						return;
					} else {
						nearAdapter.setList(MfPreferences.getInstance().topShops);
						nearAdapter.notifyDataSetChanged();
					}

				}
			} else {
				Toast.makeText(ShopAddActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
						.show();
			}

		};
	};

	/**
	 * Backs the history list. Its data stays null until setViewDataList is called from the history
	 * tab, and getCount treats null as zero rows.
	 */
	class HistoryAdapter extends BaseAdapter {

		private List<DataItem> viewDataList;
		private LayoutInflater inflater;
		private Context context;

		public HistoryAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return viewDataList == null ? 0 : viewDataList.size();
		}

		@Override
		public DataItem getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_addshop_history, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.shopImage);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.shopName);
				holder.createDate = (TextView) convertView
						.findViewById(R.id.createDate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are cast to ShopAddHistoryItem, so the list from dao.selects() must hold that
			// type.
			ShopAddHistoryItem item = (ShopAddHistoryItem) viewDataList
					.get(position);
			holder.shopName.setText(item.shopName);
			holder.createDate.setText(item.createDate);

			// Looks for the photo saved by handlerNewShop under this shop id. It is decoded from
			// storage on every bind, with no cache.
			String fileName = MfConstants.SDCARD_PATH + "bmp/shop/"
					+ item.shopId;
			Bitmap picture = BitmapFactory.decodeFile(fileName);
			if (picture != null) {
				picture = MfPreferences.zoomImage(picture, 150, 100);
			} else {
				// When no saved photo exists, the bundled default image is used, scaled with the
				// same 150 and 100 arguments as a saved photo.
				Bitmap defaultPicture = BitmapFactory.decodeResource(resources,
						R.drawable.img_default);
				picture = MfPreferences.zoomImage(defaultPicture, 150, 100);

			}
			holder.imageView.setImageBitmap(picture);
			return convertView;
		}

		class ViewHolder {
			TextView shopName;
			TextView createDate;
			ImageView imageView;
		}

		public List<DataItem> getViewDataList() {
			return viewDataList;
		}

		/**
		 * Keeps the caller's list itself rather than a copy and redraws the rows at once.
		 */
		public void setViewDataList(List<DataItem> viewDataList) {
			this.viewDataList = viewDataList;
			notifyDataSetChanged();
		}

	}

	/**
	 * Tells the three lists apart by comparing the parent with the stored ListView fields. Every
	 * branch opens FoodAddActivity with the chosen row's shop id, and a parent that matches none
	 * of them does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == nearList) {
			LinkedShopItem item = nearAdapter.getItem(position);
			Intent intent = new Intent(context, FoodAddActivity.class);
			intent.putExtra("shopId", item.shopId);
			this.startActivity(intent);
		} else if (parent == historyList) {
			ShopAddHistoryItem item = (ShopAddHistoryItem) hisAdapter.getItem(position);
			Intent intent = new Intent(context, FoodAddActivity.class);
			intent.putExtra("shopId", item.shopId);
			this.startActivity(intent);
		} else if (parent == searchList) {
			LinkedShopItem item = searchAdapter.getItem(position);
			Intent intent = new Intent(context, FoodAddActivity.class);
			intent.putExtra("shopId", item.shopId);
			this.startActivity(intent);
		}
	}
}
