/*
 * Lists the branch shops of a chain from the shared MfPreferences.linkedShops list and fetches
 * full details for the one tapped. getShop signs a GetShopItem request with an MD5 digest of a
 * fixed prefix plus the current time, and sends that time alongside it. handlerShop parses the
 * reply into the shared MfPreferences.shopItem. It opens HotelActivity only when parsing yields an
 * item with no error text. linkedShops must be filled before this screen starts, because the
 * adapter reads its size once.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.android.skb.vo.LinkedShopItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 连锁店
 */
public class LinkedActivity extends Activity implements AdapterView.OnItemClickListener{
	private Context context;
	private ProgressDialog progressDialog;
	private LayoutInflater inflater;
	private ListView listView;
	private MyAdapter adapter;
	private Resources resource;
	private Button titlebarLeft,titlebarRight;
	private View titlebarCenter;
	/**
	 * The adapter is built after setContentView so the ListView exists; item taps go to
	 * onItemClick.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume = 1;
		context = this;
		resource = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_linked);
		setTitleBarView(true, " ", 1, "连锁店", false, null);
		listView = (ListView) findViewById(R.id.LVShops);
        adapter = new MyAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
	}

	/**
	 * Same title-bar logic as in FoodAddActivity: only the left button's id triggers an action,
	 * finishing the screen.
	 */
	private void setTitleBarView(
			boolean leftshow,
			String leftStr,
			int midshow,
			String midStr,
			boolean rigshow,
			String rigStr) {
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					switch (id) {
					case R.id.ButtonTitleBarLeft:
						finish();
						break;
					default:
						break;
					}
				}
			};
			if (leftshow) {
				titlebarLeft = (Button) this.findViewById(R.id.ButtonTitleBarLeft);
				titlebarLeft.setText(StringUtils.isEmpty(leftStr)?"":leftStr);
				titlebarLeft.setVisibility(View.VISIBLE);
				titlebarLeft.setOnClickListener(onClickListener);
			}
			if (rigshow) {
				titlebarRight = (Button) this.findViewById(R.id.ButtonTitleBarRight);
				titlebarRight.setText(StringUtils.isEmpty(rigStr)?"":rigStr);
				titlebarRight.setVisibility(View.VISIBLE);
				titlebarRight.setOnClickListener(onClickListener);
			}
			// 1: marquee text title, 2: image title
			switch ( midshow) {
			case 1:
				titlebarCenter = (MarqueeText) this
						.findViewById(R.id.MarqueeTextTitleBarCenter);
				((MarqueeText) titlebarCenter).setText(StringUtils.isEmpty(midStr)?"":midStr);
				titlebarCenter.setVisibility(View.VISIBLE);
				break;
			case 2:
				titlebarCenter = (ImageView) this
						.findViewById(R.id.ImageViewTitleBarCenter);
				titlebarCenter.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}


	/**
	 * Reads rows straight from MfPreferences.linkedShops, so row positions are indices into that
	 * shared list.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		int count;
		public MyAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			// The count is taken once here, so the list must not change size while this adapter is
			// in use, or getCount and get(position) disagree.
			this.count = MfPreferences.getInstance().linkedShops.size();
		}
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return MfPreferences.getInstance().linkedShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row layout is inflated only when no recycled view is offered; its TextViews are
			// cached in a ViewHolder via setTag so later rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_linkshop, null);
				holder = new ViewHolder();
				holder.shopAddress = (TextView) convertView.findViewById(R.id.TVShopAddress);
				holder.shopTitle = (TextView) convertView.findViewById(R.id.TVShopTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LinkedShopItem shop = MfPreferences.getInstance().linkedShops.get(position);
			holder.shopAddress.setText(shop.shopAddress);
			holder.shopTitle.setText(shop.shopTitle);
			return convertView;
		}

		class ViewHolder {
			public TextView shopAddress;
			public TextView shopTitle;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position indexes linkedShops directly, the same mapping the adapter uses.
		LinkedShopItem shop = MfPreferences.getInstance().linkedShops.get(position);
		getShop(shop.shopId);
	}
	/**
	 * Builds the GetShopItem request for one shop and hands the reply to handlerShop.
	 */
	private void getShop(int shopId) {
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("shopId");

		ArrayList<String> params = new ArrayList<String>();

		// The time is formatted to whole seconds with "yyyy-MM-dd HH:mm:ss", so the digest changes
		// once per second.
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = sDateFormat.format(new Date());
		String cipher = "CIPHER_SALT_PLACEHOLDER"+pubKey;
		// The MD5 digest of prefix plus time goes under "cipher", and the plain time string goes
		// under "pubkey".
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(shopId+"");
		params.add("1");

		// Shown before submit so handlerShop can dismiss it when the reply arrives.
		this.progressDialog = ProgressDialog.show(context, "获取酒店信息，", "请稍候...", true);
		MfAxisWSClient client =MfAxisWSClient.getInstance(handlerShop, "http://service.example:8083/eatting/services/EattingSvc","http://bang.service.gs","GetShopItem",paramNames,params);
		client.submit();
	}

	private final Handler handlerShop = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			String xml = data.getString("xml");
			// A null or empty reply is reported as a network problem, and shopItem keeps its
			// previous value.
			if (null == xml || "".equals(xml)) {
				Toast.makeText(LinkedActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The parse result replaces the shared shopItem before any check, so a failed
				// parse leaves it null.
				MfPreferences.shopItem = GetShopParsing.parsingArticle(xml);
				if (null == MfPreferences.shopItem) {
					Toast.makeText(LinkedActivity.this, "服务器错误.",
							1000).show();
				} else if (MfPreferences.shopItem.error != null
						&& !MfPreferences.shopItem.error.equals("")) {
					Toast.makeText(LinkedActivity.this,
							MfPreferences.shopItem.error, 1000)
							.show();
				}

				else if (MfPreferences.shopItem.error != null
						&& !MfPreferences.shopItem.error.equals("")) {
					Toast.makeText(LinkedActivity.this, "服务器错误.",
							1000).show();
				} else {
					// Reached only when parsing succeeded and the error is null or empty;
					// HotelActivity is started without extras.
					startActivity(new Intent(context, HotelActivity.class));
				}
			}
		}
	};
}
