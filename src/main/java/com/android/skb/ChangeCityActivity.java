/*
 * Lets the user pick the city used for later searches, either from a server-supplied list or by
 * asking the server which city matches the device's stored coordinates. onCreate shows the city
 * passed in by the caller, attaches an empty adapter and starts the GetAllArea request;
 * handlerAllCity later replaces the adapter's contents with the parsed list. Tapping the
 * located-city row or the refresh button sends GetArea, and handlerArea stores the city it
 * resolves. Tapping a list row stores that city and its centre coordinates instead. Either choice
 * is written to MfPreferences before the activity closes, with shakeByLocal telling the two paths
 * apart.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.model.DataItem;
import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.GetCityItem;
import com.android.skb.utils.xml.GetCityParsing;
import com.android.skb.utils.xml.GetCurrentCityParsing;

import java.util.ArrayList;
import java.util.List;

public class ChangeCityActivity extends Activity {

	private LinearLayout cityLayout;
	private TextView locateCityTextView;
	private ImageButton flushButton;
	private ListView cityListView;
	private Button titlebarLeft;
	private View titlebarCenter;
	private Button titlebarRight;
	private Context context;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	private CityAdapter adapter=null;
	private String cityName;
	private int cityId;
	
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume=1;
		context=this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.layout_changecity);
		// Shows only the left button, with blank text, which closes the screen, plus the marquee
		// title; rigshow is false, so the right button keeps whatever state the layout gives it.
		setTitleBarView(true, " ", 1, "切换城市", false,"");
		
		locateCityTextView=(TextView)findViewById(R.id.locate_city);
		
		Intent intent=getIntent();
		
		cityName=intent.getStringExtra("cityName");
		// cityId falls back to 0 when the caller passes none.
		cityId=intent.getIntExtra("cityId", 0);
		
		cityLayout=(LinearLayout)findViewById(R.id.city_linear);
		
		locateCityTextView.setText(cityName);
		
		// Tapping the row that shows the located city runs the same lookup as the refresh button.
		cityLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				getArea();
			}
			
		});
		
		cityListView=(ListView)findViewById(R.id.city_list);
		adapter=new CityAdapter(context);
		cityListView.setAdapter(adapter);
		
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// getItem casts each stored DataItem to GetCityItem, so every element put in
				// through setDatas must be a GetCityItem.
				String city = adapter.getItem(position).cityName;
				int cityid=adapter.getItem(position).cityId;
				
				
				// City name and id go to static fields, while the search-centre coordinates go to
				// instance fields of the singleton.
				MfPreferences.cityName=city;
				MfPreferences.cityId=cityid;
				
				MfPreferences.getInstance().longitudeSearch=adapter.getItem(position).centerLongitude;
				MfPreferences.getInstance().latitudeSearch=adapter.getItem(position).centerLatitude;
				
		   		// 0 marks a city picked by hand; handlerArea writes 1 for a city found by location
		   		// lookup.
		   		MfPreferences.getInstance().shakeByLocal=0;
		   		
				finish();
			}
		});
		
		flushButton=(ImageButton)findViewById(R.id.flush_city);
		
		flushButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				getArea();
			}
			
		});
		
		// The list request starts at once; the ListView stays empty until handlerAllCity fills the
		// adapter.
		getAllArea();
	}
	
	/**
	 * Sends the stored longitude and latitude with id "1" to GetArea, and the reply arrives in
	 * handlerArea. Names and values are paired by position, so both lists must keep the same
	 * order.
	 */
	private void getArea() {
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("longitude");
		paramNames.add("langitude");
		paramNames.add("id");

		ArrayList<String> params = new ArrayList<String>();
		params.add(String.valueOf(MfPreferences.getInstance().longitude));
		params.add(String.valueOf(MfPreferences.getInstance().latitude));
		params.add("1");

		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerArea,
				"http://api.skb.example:8083/eatting/services/EattingSvc", "http://bang.service.gs", "GetArea", paramNames,
				params);
		client.submit();	// handlerArea获取
	}
	
	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main looper and handleMessage may update views.
	 */
	private final Handler handlerArea = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String data_xml = data.getString("xml");
			// A null or empty "xml" entry means the call failed, so the screen stays open and a
			// toast is shown.
			if (data_xml == null || "".equals(data_xml)) {
				Toast.makeText(ChangeCityActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			GetCityItem curArea=GetCurrentCityParsing.parse(data_xml);
			
			// 未定位到城市时使用默认城市
			if(curArea.cityId==-1)
			{
				cityName="哈尔滨";
				cityId=51;
			}
			else
			{
				cityName=curArea.cityName;
				cityId=curArea.cityId;
			}
			
			locateCityTextView.setText(cityName);
			
			// Unlike a row pick, this path leaves longitudeSearch and latitudeSearch unchanged.
			MfPreferences.cityName=cityName;
			MfPreferences.cityId=cityId;
			
	   		MfPreferences.getInstance().shakeByLocal=1;
	   		
			finish();
		}

	};
	
	// 设置标题栏
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow,
			String midStr, boolean rigshow, String rigStr) {

		// Only the left button's id is handled, and it closes the screen; clicks from any other
		// view do nothing.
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

		// midshow 1 shows the marquee text title and 2 shows the image title; any other value
		// leaves the centre as the layout has it.
		switch (midshow) {
		case 1:
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter)
					.setText(StringUtils.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;

		}

	}

	// 网络GetAllArea
	private void getAllArea() {
		ArrayList<String> paramNames = new ArrayList<String>();		
		paramNames.add("id");
		
		ArrayList<String> params = new ArrayList<String>();
		params.add("1");
		
		// Any dialog still open from an earlier call is dismissed first, so the field never loses
		// track of a showing dialog.
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog=null;
		}	
		// The indeterminate dialog stays up until handlerAllCity gets a reply, whether or not it
		// succeeded.
		progressDialog = ProgressDialog.show(context, "获取城市信息，", "请稍候...", true);
		
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerAllCity,
				"http://api.skb.example:8083/eatting/services/EattingSvc", "http://bang.service.gs", "GetAllArea", paramNames,
				params);
		client.submit();	
	}
	
	
	private final Handler handlerAllCity = new Handler() {

		@Override
		public void handleMessage(Message msg) {
	
			// The dialog is dismissed before the empty-reply check, so a failed request does not
			// leave it spinning.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			Bundle data = msg.getData();
			String data_xml = data.getString("xml");
			if (data_xml == null || "".equals(data_xml)) {
				Toast.makeText(ChangeCityActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			GetCityParsing.GetAllAreaResult result=GetCityParsing.parse(data_xml);
			
			// setDatas replaces the whole list and notifies the ListView, so old rows disappear in
			// the same step.
			adapter.setDatas(result.cityList);
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) and closes the screen; every other key goes to the
		// default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * Holds a list typed as DataItem but reads every element as GetCityItem, and uses the position
	 * as the row id.
	 */
	class CityAdapter extends BaseAdapter {
		
		private Context context = null;
		private LayoutInflater inflater = null;
		private List<DataItem> cityList = null;

		/**
		 * A null list is replaced by an empty ArrayList, so getCount never dereferences null; a
		 * non-null list is kept as given, not copied.
		 */
		public CityAdapter(Context context, List<DataItem> cityList) {
			super();
			this.context = context;
			if(cityList==null)
				this.cityList=new ArrayList<DataItem>();
			else 
				this.cityList=cityList;
			inflater = LayoutInflater.from(context);
		}

		public CityAdapter(Context context) {
			this(context, null);
		}
		
		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public GetCityItem getItem(int position) {
			return (GetCityItem)cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates listview_city only when there is no recycled row, then caches its TextView
			// in the view's tag so recycled rows skip findViewById.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_city, null);
				viewHolder = new ViewHolder();
				viewHolder.cityView = (TextView) convertView.findViewById(R.id.city);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GetCityItem vo = (GetCityItem)cityList.get(position);
			viewHolder.cityView.setText(vo.cityName);
			
			return convertView;
		}

		/**
		 * Only clearData and setDatas call notifyDataSetChanged. After addData, insertData or
		 * addDatas, the caller must notify the ListView itself.
		 */
		public void clearData() {
			cityList.clear();
			notifyDataSetChanged();
		}
		
		public void addData(GetCityItem vo) {
			cityList.add(vo);
		}

		public void insertData(GetCityItem vo) {
			cityList.add(0,vo);
		}
		
		public void addDatas(List<GetCityItem> datas) {
			cityList.addAll(datas);
		}
		
		/**
		 * The list is cleared before addAll, so a null argument throws NullPointerException and
		 * leaves the list empty.
		 */
		public void setDatas(List<GetCityItem> datas) {
			cityList.clear();
			cityList.addAll(datas);
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView cityView;
			ImageButton imageButton;
		}

	}
	
}
