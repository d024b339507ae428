/*
 * Shows another user's profile and lets the viewer follow that user. onCreate reads the profile's
 * id and starts a chain of web-service calls: handlerUser fills the name and then calls
 * GetFavorites, and handlerFavorite fills the food list and counts. Tapping a food row requests
 * that item's details, stores them in MfPreferences.foodItem and opens ShakeActivity. Every
 * request builds a cipher from a salt plus the current timestamp, shows the shared progressDialog,
 * and gets its reply on a Handler as the "xml" string in the message Bundle.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.android.skb.utils.xml.GetFavoriteXml;
import com.android.skb.utils.xml.GetFoodParsing;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.SuccessParsing;
import com.android.skb.utils.xml.UserInfo;
import com.android.skb.utils.xml.UserParsing;
import com.android.skb.vo.TWoDepartmentVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserActivity extends Activity implements AdapterView.OnItemClickListener {

	private Context context;
	private LayoutInflater inflater;
	private FoodAdapter adapter;
	/**
	 * Id of the profile being shown, read from the "userId" extra; separate from
	 * MfPreferences.userId, the viewer's own id, which is -1 when nobody is logged in.
	 */
	int userId;
	/**
	 * Null until handlerUser succeeds; setFollow sends it, so a follow tapped before the user info
	 * arrives sends null here.
	 */
	private String nickName;
	private TextView numberFood;
	private TextView numberFriend;
	private TextView tvUserName;
	private Button titlebarLeft;
	private View titlebarCenter;
	private Button titlebarRight;
	private ListView lvFood;
	/**
	 * Shared by all four requests; each handler dismisses it, and each new request overwrites the
	 * field.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume = 1;
		context = this;
		inflater = LayoutInflater.from(context);
		// getExtras() must be non-null; if the "userId" key is missing, Bundle.getInt returns 0
		// and the profile for id 0 is requested.
		userId=this.getIntent().getExtras().getInt("userId");
		setContentView(R.layout.activity_user);
		// Shows both buttons, with the right one labelled 关注 for follow; midshow 1 selects the
		// marquee title, here with empty text.
		setTitleBarView(true, " ", 1, "", true, "关注");
		tvUserName = (TextView) findViewById(R.id.userName);
		numberFood = (TextView) findViewById(R.id.numberFoods);
		numberFriend = (TextView) findViewById(R.id.numberFriends);
		lvFood = (ListView) findViewById(R.id.ListView);
		// Passing null makes the adapter start with its own empty list, so the ListView is valid
		// before any data arrives.
		adapter = new FoodAdapter(context, null);
		lvFood.setAdapter(adapter);
		lvFood.setOnItemClickListener(this);
		// Starts the request chain; the favorites request is sent only after this one succeeds.
		getUserInfo();
	}


	/**
	 * One listener serves both title buttons and dispatches on view id: left closes the activity,
	 * right follows. midshow 1 shows the marquee text, 2 shows the image, and any other value
	 * leaves the center hidden.
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow, String midStr, boolean rigshow, String rigStr){
		View.OnClickListener onClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					UserActivity.this.finish();
					break;
					case R.id.ButtonTitleBarRight:
						// Checking the network first means an offline tap shows a toast and never
						// opens the login screen.
						if (!MfPreferences.netWorkCheck(UserActivity.this)) {
							Toast.makeText(UserActivity.this, "网络不给力.", Toast.LENGTH_SHORT).show();
							return;
						} else if (MfPreferences.userId == -1) {
							Intent intent = new Intent(UserActivity.this.context, LoginActivity.class);
							UserActivity.this.startActivity(intent);
						} else {
							setFollow();
						}
					break;
				default:
					break;
				}
			}
			
		};
		if (leftshow) {
			titlebarLeft = (Button) findViewById(R.id.ButtonTitleBarLeft);
			titlebarLeft.setText((StringUtils.isEmpty(leftStr))?"":leftStr);
			titlebarLeft.setVisibility(View.VISIBLE);
			titlebarLeft.setOnClickListener(onClickListener);
		}
		if (rigshow) {
			titlebarRight = (Button) findViewById(R.id.ButtonTitleBarRight);
			titlebarRight.setText((StringUtils.isEmpty(rigStr))?"":rigStr);
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}
		switch (midshow) {
			case 1:
				titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
				((MarqueeText)titlebarCenter).setText((StringUtils.isEmpty(midStr))?"":midStr);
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
	
	/**
	 * Sends a SetFollow request with the viewer as uid and the shown profile as fuid; handler
	 * reports the outcome.
	 */
	private void setFollow() {		 
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("uid");
		paramNames.add("fuid");	
		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // pubKey is the local time to the second, such as "yyyy-MM-dd HH:mm:ss" filled in; it is
        // sent in clear and also hashed into the cipher, so both must come from the same value.
        String pubKey = s.format(new Date());
		// request signature: MD5 of the shared salt followed by the timestamp
		String cipher = "YOUR_API_SALT"+pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		// MfPreferences.userId is not -1 here, because the click listener routes that case to the
		// login screen.
		params.add(String.valueOf(MfPreferences.userId));
		params.add(String.valueOf(userId));
		params.add(nickName);
		params.add("1");
		
		progressDialog = ProgressDialog.show(context, "正在添加关注，", "请稍候...", true);
    	MfAxisWSClient client = MfAxisWSClient.getInstance(handler,
    			"http://service.example:8083/eatting/services/EattingSvc",
    			"http://bang.service.gs",
    			"SetFollow",
    			paramNames, params);
    	client.submit();		
	}
	
	/**
	 * Handles the follow reply. A null or empty "xml" counts as a network failure; a non-empty
	 * error from SuccessParsing is shown as sent; otherwise a success toast appears.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			String result = data.getString("xml");
			if(result != null && !"".equals(result)){							
				ResultItem success = SuccessParsing.parsingSuccess(result);
				if(success.error != null  &&  !success.error.equals("")){
					Toast.makeText(UserActivity.this, success.error, 1000).show();
					return;
				}
				if(success.error != null  &&  !success.error.equals("")){
					Toast.makeText(UserActivity.this, "服务器错误.", 1000).show();
					return;
				}
				Toast.makeText(UserActivity.this, "您已成功关注.", 1000).show();
			}else{
				Toast.makeText(UserActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Requests GetUserInfoById for userId from the auth service; handlerUser receives the reply.
	 */
	private void getUserInfo() {		 
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("couponId");
		
		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String pubKey = s.format(new Date());
		String cipher = "YOUR_API_SALT"+pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(String.valueOf(userId));
		params.add("1");
		
		progressDialog = ProgressDialog.show(context, "获取用户信息，", "请稍候...", true);
    	MfAxisWSClient client = MfAxisWSClient.getInstance(handlerUser,
    			"http://service.example:8083/auth/services/GsAuth",
    			"http://auth.gs",
    			"GetUserInfoById",
    			paramNames, params);
    	client.submit();
	}

	/**
	 * A parsed userId of -1 means the server found no such user. On success it stores nickName and
	 * then calls GetFavorites, which keeps the two requests in sequence.
	 */
	private final Handler handlerUser = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			String result = data.getString("xml");
			if(result != null && !"".equals(result)){							
				UserInfo info = UserParsing.parse(result);
				if(info.error != null  && !info.error.equals("")){
					Toast.makeText(UserActivity.this, info.error, 1000).show();
					return;
				}
				if(info.error != null  && !info.error.equals("")){
					Toast.makeText(UserActivity.this, "服务器错误.", 1000).show();
					return;
				}
				if(info.userId != -1){
					tvUserName.setText(info.nickName);
					nickName = info.nickName;
					GetFavorites();
				}else{
					Toast.makeText(UserActivity.this, "没有找到该用户信息.", 1000).show();
					return;
				}					
			}else{
				Toast.makeText(UserActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Requests GetUserCenters for userId; handlerFavorite sorts the reply into the screen's lists.
	 */
	private void GetFavorites() {		 
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("id");
		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String pubKey = s.format(new Date());
		String cipher = "YOUR_API_SALT"+pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(String.valueOf(userId));
		params.add("1");	
		// handlerUser has already dismissed the dialog but the field still refers to it; clearing
		// it before showing a new one leaves only one dialog open.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}		
		progressDialog = ProgressDialog.show(context, "获取推荐信息，", "请稍候...", true);
    	MfAxisWSClient client = MfAxisWSClient.getInstance(handlerFavorite,
    			"http://service.example:8083/eatting/services/EattingSvc",
    			"http://bang.service.gs",
    			"GetUserCenters",
    			paramNames, params);
    	client.submit();
	}

	/**
	 * Parses the reply into typed items and shows the food names and two counts. A null or empty
	 * list gives a "no personal data" toast and leaves the screen unchanged.
	 */
	private final Handler handlerFavorite = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			String result = data.getString("xml");
			if(result != null && !"".equals(result)){	
				GetFavoriteXml favoriteXml = new GetFavoriteXml();
				ArrayList<GetFavoriteXml.FavoriteItem> list = favoriteXml.parse(result);
				if(list == null || list.size() <= 0 ){
					Toast.makeText(UserActivity.this, "没有个人数据.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stays 0 when no type-4 item arrives; if several arrive, the last one wins.
				int countFollowMe = 0;
				ArrayList<TWoDepartmentVO> listFavorite = new ArrayList<TWoDepartmentVO>();
				ArrayList<TWoDepartmentVO> listFollow = new ArrayList<TWoDepartmentVO>();
				ArrayList<TWoDepartmentVO> listFood = new ArrayList<TWoDepartmentVO>();
				// item types: 2 favorite, 1 follow, 3 food, 4 follower count
				for (GetFavoriteXml.FavoriteItem item : list) {
					TWoDepartmentVO vo = new TWoDepartmentVO();
					// Only favorite items also carry a type, copied as a string into vo.type.
					if(item.type == 2){
						vo.id = item.favoriteId+"";
						vo.name = item.favoriteTitle;
						vo.type = item.favoriteType+"";
						listFavorite.add(vo);
					}else if(item.type == 1){
						vo.id = item.followId+"";
						vo.name = item.followNickName;
						listFollow.add(vo);
					}else if(item.type == 3){
						vo.id = item.foodId+"";
						vo.name = item.foodName;
						listFood.add(vo);
					}else if(item.type == 4){
						countFollowMe = item.countFollowMe;
					}
				}

				// Only the food list reaches the adapter. numberFood shows its size, so three
				// type-3 items give "3".
				if(listFood  != null){
					numberFood.setText(listFood.size()+"");
					adapter.setList(listFood);
				}
				// numberFriend shows countFollowMe from the type-4 item, not the size of
				// listFollow.
				if(listFollow  != null)
					numberFriend.setText(countFollowMe+"");
							
			}else{
				Toast.makeText(UserActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Position maps straight into the adapter's list, so vo.id is the foodId of a type-3 item.
		TWoDepartmentVO vo = (TWoDepartmentVO) adapter.getItem(position);
		ArrayList<String> 	paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("foodId");
		
		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String pubKey = s.format(new Date());
		String cipher = "YOUR_API_SALT"+pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add(vo.id);
		params.add("1");
		
		progressDialog = ProgressDialog.show(context, "获取中", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerFood,
				"http://service.example:8083/eatting/services/EattingSvc",
    			"http://bang.service.gs",
    			"GetTheFoodItem",
				paramNames, params);
		client.submit();
	}
	
	/**
	 * The parsed item is written to the static MfPreferences.foodItem before any check, so an
	 * error reply still replaces the previous value. ShakeActivity starts only when parsing gave
	 * an object with no error.
	 */
	private final Handler handlerFood = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			String result = data.getString("xml");
			if(result != null && !"".equals(result)){
				MfPreferences.foodItem = GetFoodParsing.parse(result);
				if(MfPreferences.foodItem == null){
					Toast.makeText(UserActivity.this, "服务器错误.", 1000).show();
					return;
				}
				if(MfPreferences.foodItem.error != null  && !MfPreferences.foodItem.error.equals("")){
					Toast.makeText(UserActivity.this, MfPreferences.foodItem.error, 1000).show();
					return;
				}
				if(MfPreferences.foodItem.error != null  && !MfPreferences.foodItem.error.equals("")){
					Toast.makeText(UserActivity.this, "服务器错误.", 1000).show();
					return;
				}
				
				Intent intent = new Intent(context, ShakeActivity.class);
				startActivity(intent);

			}else{
				Toast.makeText(UserActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * List adapter over name/id items; each row shows only the item's name.
	 */
	class FoodAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Context context;
		private List<TWoDepartmentVO> viewDataList;

		public FoodAdapter(Context context, List<TWoDepartmentVO> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			// A non-null list is used as the backing list itself rather than copied, so later
			// changes by the caller show up here.
			this.viewDataList = (list==null) ? (new ArrayList<TWoDepartmentVO>()) : list;
		}
		
		public FoodAdapter(Context context) {
			this(context, null);
		}
		
		@Override
		public int getCount() {
			return viewDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return viewDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable after setList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	    	// Reuses a recycled row and its ViewHolder when one is passed in, and inflates a row
	    	// only when none is.
	    	if(convertView == null){
	    		convertView = inflater.inflate(R.layout.layout_usercenter_exlist_childs, null);
	    		holder = new ViewHolder();
	    		holder.tvFood = (TextView) convertView.findViewById(R.id.listchild);
	    		convertView.setTag(holder);
	    	}else{
	    		holder = (ViewHolder) convertView.getTag();
	    	}
			TWoDepartmentVO item = viewDataList.get(position);
			holder.tvFood.setText(item.name);
			
	        return convertView;
	    }
		
		/**
		 * 添加List数据
		 * @param pl
		 */
		public void addList(List<TWoDepartmentVO> pl){
			this.viewDataList.addAll(pl);
			notifyDataSetChanged();
		}
		
		/**
		 * 设置List数据
		 * @param pl
		 */
		public void setList(List<TWoDepartmentVO> pl){
			// Clears before adding, so passing the adapter's own getList() result would empty it
			// first and leave zero rows.
			this.viewDataList.clear();
			this.viewDataList.addAll(pl);
			notifyDataSetChanged();
		}
		
		/**
		 * 清空List数据
		 */
		public void clearData(){
			this.viewDataList.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Unlike addList, this does not call notifyDataSetChanged; the caller must call it for the
		 * ListView to update.
		 */
		public void addData(TWoDepartmentVO vo){
			this.viewDataList.add(vo);
		}
		
		/**
		 * Also skips notifyDataSetChanged, so the change shows only after the caller calls it.
		 */
		public void addDatas(List<TWoDepartmentVO> list){
			this.viewDataList.addAll(list);
		}
		
		/**
		 * Returns the live backing list, so changes made through it bypass notifyDataSetChanged.
		 */
		public List<TWoDepartmentVO> getList() {
			return viewDataList;
		}
		
		/**
		 * Caches the row's TextView on the row via setTag, so getView avoids repeating
		 * findViewById.
		 */
		class ViewHolder{
			TextView tvFood;
		}

	}

	
}
