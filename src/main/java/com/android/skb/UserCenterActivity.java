/*
 * Shows the signed-in user's profile screen: avatar, nickname, two counters, and an expandable
 * list with five fixed groups for people followed, recommended dishes, favourite shops, favourite
 * dishes and messages. On creation a background task fetches the favourites and notifications from
 * the web service, sorts the rows into per-group lists and hands them to the inner adapter on the
 * UI thread. Tapping a row opens a detail screen; long-pressing a follow or favourite row records
 * its group and child position in activity fields that the confirm dialog and the removal handlers
 * read later. The avatar can be replaced from the camera or gallery and is uploaded as a Base64
 * JPEG.
 */
package com.android.skb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.AsyncImageLoaderNoCache;
import com.android.skb.utils.Base64;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.share.AccessTokenKeeper;
import com.android.skb.utils.xml.GetFavoriteXml;
import com.android.skb.utils.xml.GetFoodParsing;
import com.android.skb.utils.xml.GetMessageXml;
import com.android.skb.utils.xml.GetShopParsing;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.SuccessParsing;
import com.android.skb.utils.xml.UserPicUploadParsing;
import com.android.skb.vo.DepartmentVO;
import com.android.skb.vo.TWoDepartmentVO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户中心
 */
@SuppressLint({ "SimpleDateFormat", "ShowToast", "HandlerLeak" })
public class UserCenterActivity extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener{
	
	//请求签名用的密钥
	private static final String SECURITY_KEY = "YOUR_SECURITY_KEY";
	
	private Context context;
	private Resources resources;
	private ExpandableListView listView;	
	private Button btLogout;
	private TextView userName;
	private ImageView userIcon;
	// Holds the freshly picked avatar from onActivityResult until handlerSetAvatar shows it after
	// a successful upload.
	private Bitmap avatarBitmap;
	
	private TextView numberFood;//我推荐的菜总数
	private TextView numberFriend;//关注的总人数
	
	// Used once in onCreate to fetch the current avatar from MfPreferences.avatar.
	private AsyncImageLoaderNoCache asyncImageLoader;
	// Shared by every request that shows progress; each starter dismisses any earlier dialog
	// before creating its own, and the response handlers dismiss it.
	private ProgressDialog progressDialog;
	
	private Button titlebarLeft;
	private View titlebarCenter;
	private Button titlebarRight;
	
	private UserCenterAdapter adapter;
	
	//长按选中的分组和子项位置
	private int groupID;
	// Written by the long-click listener in getChildView and read by the confirm button,
	// RemoveFollow, RemoveFavorites and adapter.removeList, so they must still hold the pressed
	// position when the server reply arrives.
	private int childID;
	
	// Filled by GetFavorites on the background thread and passed to the adapter in onPostExecute:
	// favourite shops here, followed users in listFollow, recommended dishes in listFood and
	// favourite dishes in listFavoriteFoods.
	ArrayList<TWoDepartmentVO> listFavorite = new ArrayList<TWoDepartmentVO>();
	ArrayList<TWoDepartmentVO> listFollow = new ArrayList<TWoDepartmentVO>();
	ArrayList<TWoDepartmentVO> listFood = new ArrayList<TWoDepartmentVO>();
	ArrayList<TWoDepartmentVO> listFavoriteFoods = new ArrayList<TWoDepartmentVO>();
	// Comes from the type 4 record of the favourites reply and is what the numberFriend counter
	// shows.
	int countFollowMe = 0;
	// Set only when GetFavorites throws; onPostExecute then shows the network toast.
	boolean getFailed = false;
	// Filled by getAllNotifications and shown as group 4.
	ArrayList<TWoDepartmentVO> listMessage = new ArrayList<TWoDepartmentVO>();
	
	// Copied from the tapped message row in onChildClick; UrlNotifiedReviewTask reads ntfId and
	// the other three fields from here.
	private String ntfId;//消息需要的参数
	private String ntfHttp;
	private String ntfContent;
	private String name;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume = 1;
		context = this;
		resources = getResources();
		setContentView(R.layout.activity_usercenter);
		// Shows the left title button with a blank label and a marquee title, and leaves the right
		// button hidden.
		setTitleBarView(true, " ", 1, "个人中心", false, "");
		
		listView = (ExpandableListView)findViewById(R.id.ExpandableListView);
		adapter = new UserCenterAdapter(context);
		listView.setAdapter(adapter);
		
		// Group order matters: the adapter, onChildClick and the long-press code all address
		// groups by index 0 to 4 in exactly this order.
		List<DepartmentVO> list = new ArrayList<DepartmentVO>();
		DepartmentVO vo = new DepartmentVO();
		vo.setName("我关注的人");
		list.add(vo);
		DepartmentVO vo5 = new DepartmentVO();
		vo5.setName("我推荐的菜");
		list.add(vo5);
		DepartmentVO vo6 = new DepartmentVO();
		vo6.setName("我收藏的店铺");
		list.add(vo6);
		DepartmentVO vo7 = new DepartmentVO();
		vo7.setName("我收藏的菜");
		list.add(vo7);
		DepartmentVO vo8 = new DepartmentVO();
		vo8.setName("我的消息");
		list.add(vo8);
		adapter.setList(list);
		
		listView.setOnChildClickListener(this);
		// Expanding one group collapses every other one, so at most one group is open at a time.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			public void onGroupExpand(int arg0) {
				for(int i=0; i<adapter.getGroupCount(); i++){
					 if(arg0!=i){
						 listView.collapseGroup(i);
					 }
				}
			}
		 });
		
		btLogout = (Button)findViewById(R.id.btLogout);
		userName = (TextView)findViewById(R.id.userName);
		userIcon = (ImageView)findViewById(R.id.userIcon);
		numberFood = (TextView)findViewById(R.id.numberFoods);
		numberFriend = (TextView)findViewById(R.id.numberFriends);
		userName.setText(MfPreferences.nickName);
		
		btLogout.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		
		asyncImageLoader = new AsyncImageLoaderNoCache();
		// The URL goes in the view's tag before the load starts, which is the usual way to match a
		// late image callback to its view.
		String url = MfPreferences.avatar;
		
		userIcon.setTag(url);
		// The loader either returns a bitmap right away or returns null and later calls
		// imageLoaded; both paths scale the image to 100 by 100 before showing it.
		Bitmap cachedImage = asyncImageLoader.loadDrawable(null, url, new AsyncImageLoaderNoCache.ImageCallback() {
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if (imageDrawable != null){
					imageDrawable = MfPreferences.zoomImage(imageDrawable, 100, 100);
					userIcon.setImageBitmap(imageDrawable);
				}
			}
		});
		// With no bitmap yet, the bundled default picture fills the slot until the callback
		// replaces it.
		if (cachedImage == null) {
			Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.user_default);
			bmp = MfPreferences.zoomImage(bmp, 100, 100);
			userIcon.setImageBitmap(bmp);
		}
		else {
			cachedImage = MfPreferences.zoomImage(cachedImage, 100, 100);
			userIcon.setImageBitmap(cachedImage);
		}
		
		// Network calls run in the task's background thread; the list contents only appear after
		// its onPostExecute.
		new GetUserAndNotificationTask().execute();
		
	}
	
	// Attaches the confirm action to a builder and returns that builder so the calls can be
	// chained.
	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder){
		return builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	System.out.println(groupID+"=====");
                    	System.out.println(childID+"=====");
						// Group 0 is followed users, so its rows use the follow removal call;
						// groups 2 and 3 are favourites. Group 1 never gets here because the
						// long-press listener skips it.
						if(groupID==0){
							RemoveFollow();
						}if(groupID==2 || groupID==3){
							RemoveFavorites();
						}
                    }
                });
	}
	
	private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder){
		return builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {		
                   public void onClick(DialogInterface dialog, int whichButton) {
                	   dialog.dismiss();
                   }
               });
	}
	
	//取消关注的回调
	private final Handler handlerRemoveFollow = new Handler() {
		// Runs on the UI thread with the raw reply stored under the key "xml"; a missing parse
		// result or any non-zero code counts as failure and leaves the list untouched.
		@Override
		public void handleMessage(Message msg) {
			ResultItem item = SuccessParsing.parsingSuccess(msg.getData().getString("xml"));
			if (item == null || item.code != 0) {
				Toast.makeText(UserCenterActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Removes the row at the current groupID and childID from the adapter's data and
			// refreshes the list.
			adapter.removeList();
		}
	};
	//取消收藏的回调
	private final Handler handlerRemoveFavorites = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Same success rule as the follow handler: the parsed item must exist and carry code 0
			// before the row is dropped.
			ResultItem item = SuccessParsing.parsingSuccess(msg.getData().getString("xml"));
			if (item == null || item.code != 0) {
				Toast.makeText(UserCenterActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			adapter.removeList();
		}
	};
	
	// Builds a four-field request whose values match the names by position: token, the user's id,
	// the followed user's id taken from the pressed row, and the device type. The reply goes to
	// handlerRemoveFollow.
	private void RemoveFollow(){
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("token");
		paramNames.add("uid");
		paramNames.add("fuid");
		paramNames.add("deviceType");
		
		ArrayList<String> params = new ArrayList<String>();
		params.add("1");
		params.add(MfPreferences.userId + "");
		// getChild reads the pressed row; the dialog only opens for rows with a non-null id, so
		// this is a real item and not the trailing hint row.
		params.add(adapter.getChild(groupID, childID).id + "");
		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerRemoveFollow, "http://app-host.example:8083/eatting/services/EattingSvc", 
				"http://bang.service.gs", "RemoveFollows", paramNames, params);
		client.submit();
	}
	
	// Like RemoveFollow, but also sends the row's type so the server can tell a shop favourite
	// from a dish favourite; the reply goes to handlerRemoveFavorites.
	private void RemoveFavorites(){
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("token");
		paramNames.add("uid");
		paramNames.add("favoriteId");
		paramNames.add("type");
		paramNames.add("deviceType");
		
		ArrayList<String> params = new ArrayList<String>();
		params.add("1");
		params.add(MfPreferences.userId + "");
		params.add(adapter.getChild(groupID, childID).id + "");
		params.add(adapter.getChild(groupID, childID).type + "");
		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerRemoveFavorites, "http://app-host.example:8083/eatting/services/EattingSvc", 
				"http://bang.service.gs", "RemoveFavorite", paramNames, params);
		client.submit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.userIcon:
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Item 0 starts the camera with request code 1 and item 1 opens a picker limited
				// to images with request code 0; onActivityResult tells the two apart by these
				// codes.
				builder.setItems(new String[]{"拍摄相片", "从相册上传"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){  
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							startActivityForResult(intent, 1);
			        	}else if(which == 1){
				        	Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				            getImage.addCategory(Intent.CATEGORY_OPENABLE);
				            getImage.setType("image/*");
				            startActivityForResult(getImage, 0);
			        	}else if(which == 2){
			        		dialog.dismiss();
			        	}
					}
				});
				builder.show();
				break;
			case R.id.btLogout:
				// Logging out sets the user id to -1, clears both stored access tokens and the two
				// saved weibo names, wipes WebView cookies and closes the screen.
				MfPreferences.userId = -1;
				AccessTokenKeeper.clear(context,AccessTokenKeeper.PREFERENCES_NAME_SN);
				AccessTokenKeeper.clear(context,AccessTokenKeeper.PREFERENCES_NAME_TC);
		        SharedPreferences spm = getSharedPreferences("ShiKeBang", MODE_PRIVATE);	
				SharedPreferences.Editor edt = spm.edit();
				edt.putString("tcWeiboName", null);
				edt.putString("weiboName", null);
				edt.commit();
				Toast.makeText(this, "已经退出登录状态。", 1000).show();
				// CookieSyncManager.createInstance is called before CookieManager.getInstance so
				// the cookie store is set up even if nothing else has created it yet.
				CookieSyncManager.createInstance(getApplicationContext());
				CookieManager.getInstance().removeAllCookie(); 
				this.finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		boolean succeeded = false;
		// Request 0 is the gallery picker: the returned URI is loaded through the content
		// resolver, and any failure just leaves succeeded false so nothing is uploaded.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				try {
					ContentResolver resolver = getContentResolver();
					Uri originalUri = imageReturnIntent.getData();
					avatarBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					avatarBitmap = MfPreferences.zoomImage(avatarBitmap, 200, 200);
					succeeded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				avatarBitmap = (Bitmap) imageReturnIntent.getExtras().get("data");
				avatarBitmap = MfPreferences.zoomImage(avatarBitmap, 200, 200);
                succeeded = true;
			}
		}
		// The upload only starts when one of the branches above produced a bitmap; a cancelled
		// picker or a failed decode ends here without a request.
		if (succeeded) {
			ArrayList<String> paramNames = new ArrayList<String>();
			paramNames.add("uid");
			paramNames.add("bmp");	
			//把图片process成字符串
			String picEncodeBase64Str = "";
			ByteArrayOutputStream baOutputStream =  new ByteArrayOutputStream();
			// JPEG at quality 50 keeps the Base64 payload small; if compress returns false the
			// picture is sent as an empty string.
			boolean compressed = avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baOutputStream);
			if(compressed){
				picEncodeBase64Str = Base64.encodeBytes(baOutputStream.toByteArray());
			}
			try{
				baOutputStream.close();
			}
			catch (IOException e) {
			}
			ArrayList<String> params = new ArrayList<String>();
			params.add(MfPreferences.userId + "");
			params.add(picEncodeBase64Str);
			params.add("1");
			// The dialog stays up until handlerSetAvatar dismisses it.
			progressDialog = ProgressDialog.show(context, "上传中，", "请稍候...", true);
			MfAxisWSClient client = MfAxisWSClient.getInstance(handlerSetAvatar, "http://app-host.example:8083/auth/services/GsAuth", 
					"http://auth.gs", "setAvatar", paramNames, params);
			client.submit();
		}
	}
	
	// Handles the avatar upload reply: an empty reply gives the network toast, a non-zero code
	// shows the server's error text when present, and success stores the returned picture URL in
	// MfPreferences.avatar and shows the local bitmap.
	private final Handler handlerSetAvatar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String result = msg.getData().getString("xml");
			if(result==null || "".equals(result)){
				Toast.makeText(UserCenterActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			UserPicUploadParsing parser = new UserPicUploadParsing();
			UserPicUploadParsing.UserPicXml item = parser.parse(result);
			if (item.code != 0) {
				if (item.error != null && !"".equals(item.error)) {
					Toast.makeText(UserCenterActivity.this, item.error, Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(UserCenterActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();			
				}
				return;
			}
			MfPreferences.avatar = item.pic;
			userIcon.setImageBitmap(avatarBitmap);
		}
	};
	

	// The left and right buttons share one listener, and only the left button's id does anything:
	// it closes the screen. midshow 1 shows the marquee title with midStr, 2 shows the title
	// image, and any other value leaves the centre alone.
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow, String midStr, boolean rigshow, String rigStr) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					UserCenterActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
		if (leftshow) {
			titlebarLeft = (Button)findViewById(R.id.ButtonTitleBarLeft);
			titlebarLeft.setText(StringUtils.isEmpty(leftStr)?"":leftStr);
			titlebarLeft.setVisibility(View.VISIBLE);
			titlebarLeft.setOnClickListener(onClickListener);
		}
		if (rigshow) {
			titlebarRight = (Button)findViewById(R.id.ButtonTitleBarRight);
			titlebarRight.setText(StringUtils.isEmpty(rigStr)?"":rigStr);
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}
		switch (midshow) {
		case 1:
			titlebarCenter = (MarqueeText)findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText)titlebarCenter).setText(StringUtils.isEmpty(midStr)?"":midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView)findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The shared MfPreferences state, including any avatar URL changed on this screen, is
		// written to the "ShiKeBang" preferences every time the screen stops.
		SharedPreferences spm = getSharedPreferences("ShiKeBang", MODE_PRIVATE);	
		MfPreferences.getInstance().save(spm);
	}	
	
	/**
	 * 二级列表点击事件
	 */
	public boolean onChildClick(ExpandableListView parent,
			View v, int groupPosition, int childPosition, long id) {
		//我关注的人
		if(groupPosition==0){
			// The trailing hint row has a null id, so only real follow rows open the user's page;
			// the id string is parsed with Integer.valueOf.
			TWoDepartmentVO item = adapter.getChild(groupPosition,
					childPosition);
			if(item.id!=null){
				Intent intent = new Intent(context, UserActivity.class);
				intent.putExtra("userId", Integer.valueOf(item.id));
				startActivity(intent);
			}
		}
		//我推荐的菜
		else if(groupPosition==1){
			TWoDepartmentVO item = adapter.getChild(groupPosition,
					childPosition);
			// Recommended dishes always open as dishes.
			getFood(item.id);
		}
		//我收藏的店铺
		else if(groupPosition==2){
			TWoDepartmentVO item = adapter.getChild(groupPosition,
					childPosition);
			// The type string comes from favoriteType in GetFavorites: "0" opens a shop and "1"
			// opens a dish, while the hint row has a null type and does nothing.
			if("0".equals(item.type)){
				getShop(item.id);
			}
			else if("1".equals(item.type)){
				getFood(item.id);
			}
		}
		//我收藏的菜
		else if(groupPosition==3){
			TWoDepartmentVO item = adapter.getChild(groupPosition,
					childPosition);
			if("0".equals(item.type)){
				getShop(item.id);
			}
			else if("1".equals(item.type)){
				getFood(item.id);
			}			
		}
		//我的消息
		else if(groupPosition==4){
			TWoDepartmentVO item = adapter.getChild(groupPosition,
					childPosition);
			// The row's fields are stored in the activity as well as being sent in the intent,
			// which keeps them available to UrlNotifiedReviewTask.
			ntfId = item.id;
			ntfHttp = item.ntfHttp;
			ntfContent = item.ntfContent;
			name = item.name;
			
			Intent intent = new Intent(context, MessageWebActivity.class);
			intent.putExtra("ntfId",ntfId);
			intent.putExtra("url", ntfHttp);
			intent.putExtra("content", ntfContent);		
			intent.putExtra("title", name);
			startActivity(intent);
		}		
		// Returning false leaves the click unconsumed, so the list's default child-click handling
		// still runs.
		return false;
	}
	
	// Signs the request with the MD5 of the secret key followed by the current time as "yyyy-MM-dd
	// HH:mm:ss"; that 19-character time string goes out as pubkey next to the digest. The reply is
	// handled by handler.
	private void getFood(String foodId){
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("foodId");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = SECURITY_KEY + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);		
		params.add(foodId);
		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取菜品信息，", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handler, 
				"http://app-host.example:8083/eatting/services/EattingSvc", 
				"http://bang.service.gs", "GetTheFoodItem", paramNames, params);
		client.submit();
	}
	
	// Same signing scheme as getFood, asking for a shop by id; the reply goes to handlerShop.
	private void getShop(String shopId){
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("shopId");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = SECURITY_KEY + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);		
		params.add(shopId);
		params.add("1");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(context, "获取酒店信息，", "请稍候...", true);
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerShop, 
				"http://app-host.example:8083/eatting/services/EattingSvc", 
				"http://bang.service.gs", "GetShopItem", paramNames, params);
		client.submit();
	}
	
	// Handles the dish reply: the parsed item goes into the shared MfPreferences.foodItem, a null
	// parse or a non-empty error field gives a toast, and otherwise ShakeActivity is started.
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.getData().getString("xml");
			if(result==null || "".equals(result)){
				Toast.makeText(UserCenterActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			MfPreferences.foodItem = GetFoodParsing.parse(result);
			if (MfPreferences.foodItem == null) {
				Toast.makeText(UserCenterActivity.this, "服务器错误.", 1000).show();
			}
			else if (MfPreferences.foodItem.error != null && !MfPreferences.foodItem.error.equals("")) {
				Toast.makeText(UserCenterActivity.this, MfPreferences.foodItem.error, 1000).show();
			}
			else {
				if (MfPreferences.foodItem.error != null && !MfPreferences.foodItem.error.equals("")) {
					Toast.makeText(UserCenterActivity.this, "服务器错误.", 1000).show();
				}				
				else {
					Intent intent = new Intent(context, ShakeActivity.class);
					startActivity(intent);
				}
			}
		}
	};
	
	// Shop counterpart of handler: the parsed shop goes into MfPreferences.shopItem and
	// HotelActivity is started when there is no error text.
	private final Handler handlerShop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String result = msg.getData().getString("xml");
			if(result==null || "".equals(result)){
				Toast.makeText(UserCenterActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			MfPreferences.shopItem = GetShopParsing.parsingArticle(result);
			if (MfPreferences.shopItem == null) {
				Toast.makeText(UserCenterActivity.this, "服务器错误.", 1000).show();
			}
			else if (MfPreferences.shopItem.error != null && !MfPreferences.shopItem.error.equals("")) {
				Toast.makeText(UserCenterActivity.this, MfPreferences.shopItem.error, 1000).show();
			}
			else {
				if (MfPreferences.shopItem.error != null && !MfPreferences.shopItem.error.equals("")) {
					Toast.makeText(UserCenterActivity.this, "服务器错误.", 1000).show();
				}				
				else {
					Intent intent = new Intent(context, HotelActivity.class);
					startActivity(intent);
				}
			}
		}
	};
	
	// Runs on the background thread and blocks on a synchronous submit. Each record is sorted by
	// its type: 2 is a favourite, going to shops when favoriteType is 0 and to dishes otherwise; 1
	// is a followed user; 3 is a recommended dish; 4 carries only the follower count. Records of
	// any other type are dropped.
	private void GetFavorites(){
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("id");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = SECURITY_KEY + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);		
		params.add(MfPreferences.userId + "");
		params.add("1");

		MfAxisWSClient client = new MfAxisWSClient("http://app-host.example:8083/eatting/services/EattingSvc", 
				"http://bang.service.gs");
		try{
			String result = client.submit("GetUserCenters", paramNames, params);
			GetFavoriteXml fparser = new GetFavoriteXml();
			ArrayList<GetFavoriteXml.FavoriteItem> fitems = fparser.parse(result);
			for (GetFavoriteXml.FavoriteItem item : fitems) {							
				TWoDepartmentVO vo = new TWoDepartmentVO();
				if(item.type==2){
					if(item.favoriteType==0){
						vo.id = item.favoriteId + "";
						vo.name = item.favoriteTitle;
						// Storing favoriteType as a string is what lets onChildClick compare it
						// with "0" and "1".
						vo.type = item.favoriteType+ "";
						listFavorite.add(vo);	
					}else{
						vo.id = item.favoriteId + "";
						vo.name = item.favoriteTitle;
						vo.type = item.favoriteType + "";
						listFavoriteFoods.add(vo);
					}
				}
				else if(item.type==1){
					vo.id = item.followId + "";
					vo.name = item.followNickName;
					listFollow.add(vo);
				}
				else if(item.type==3){
					vo.id = item.foodId + "";
					vo.name = item.foodName;
					listFood.add(vo);
				}
				else if(item.type==4){
					countFollowMe = item.countFollowMe;
				}	
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			getFailed = true;
		}
	}

	/**
	 * 获取所有消息通知
	 */
	private void getAllNotifications(){

		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("cipher");
		paramNames.add("pubkey");
		paramNames.add("deviceType");
		paramNames.add("deviceid");

		ArrayList<String> params = new ArrayList<String>();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String pubKey = s.format(new Date());
		String cipher = SECURITY_KEY + pubKey;
		cipher = MD5.getMD5_ToString(cipher.getBytes());
		params.add(cipher);
		params.add(pubKey);
		params.add("1");
		params.add("1");
		System.out.println("2++++++++++");
		MfAxisWSClient client = new MfAxisWSClient("http://msg-host.example:8083/eatting/services/EattingSvc", 
				"http://bang.service.gs");
		try{
			String result = client.submit("getAllNotifications", paramNames, params);
			GetMessageXml parser = new GetMessageXml();
			ArrayList<GetMessageXml.MessageItem> items = parser.parse(result);					
			for (GetMessageXml.MessageItem item : items) {								
				TWoDepartmentVO vo = new TWoDepartmentVO();
				vo.id = item.ntfId + "";
				vo.name = item.ntfTitle;
				vo.type = item.type + "";
				vo.ntfContent = item.ntfContent;
				vo.ntfHttp = item.ntfHttp;
				listMessage.add(vo);
			}	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	  // Serves the five groups built in onCreate; it is an inner class so the long-press code can
	  // write the activity's groupID and childID and so removeList can read them.
	  class UserCenterAdapter extends BaseExpandableListAdapter{
		private Context context;
		private LayoutInflater inflater;
		private List<DepartmentVO> list;
		
		public UserCenterAdapter(Context context){
			this(context, null);
		}
		
		public UserCenterAdapter(Context context, List<DepartmentVO> list){
			this.context = context;
			this.inflater = LayoutInflater.from(context);			
			// A null list becomes an empty list, so setList(List) can always append to it.
			this.list = list==null?new ArrayList<DepartmentVO>():list;
		}
		
		public int getGroupCount() {
			return list==null?0:list.size();
		}

		public int getChildrenCount(int groupPosition) {
			// Groups 0, 2 and 3 get one extra hint row after their items when they are not empty.
			// For example 3 followed users give 4 children, and none give 0, so an empty group
			// shows no hint.
			if(groupPosition==0 || groupPosition==2 || groupPosition==3){
				return list.get(groupPosition).getListSize()==0?0:list.get(groupPosition).getListSize()+1;
			}else{
				return list.get(groupPosition).getListSize();
			}
		}

		public DepartmentVO getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		/**
		 * For groups 0, 2 and 3, any position at or past the item count returns a new row holding
		 * only the hint text and a null id; that null id is how the click and long-press code
		 * recognise the hint row.
		 */
		public TWoDepartmentVO getChild(int groupPosition,
				int childPosition) {
			DepartmentVO department = getGroup(groupPosition);
			TWoDepartmentVO vo = null;
			if(groupPosition==0){
				if(childPosition>=department.size()){
					vo = new TWoDepartmentVO();
					vo.name = "***长按可取消关注***";
				}else{
					vo = department.getTwoDepartmentVO(childPosition);
				}
			}else if(groupPosition==2 || groupPosition==3){
				if(childPosition>=department.size()){
					vo = new TWoDepartmentVO();
					vo.name = "***长按可取消收藏***";
				}else{
					vo = department.getTwoDepartmentVO(childPosition);
				}
			}else{
				vo = department.getTwoDepartmentVO(childPosition);
			}
			return vo;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Ids are the positions themselves, and hasStableIds reports them as stable.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition,
				int childPosition) {
			return true;
		}

		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
		}

		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}

		/**
		 * Recycles convertView through a tagged holder so the layout is inflated only when no old
		 * view is passed in.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, 
				View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_usercenter_exlist_groups, null);
				holder = new GroupViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.listgroup);
				convertView.setTag(holder);
			}else{
				holder = (GroupViewHolder) convertView.getTag();
			}
			DepartmentVO vo = getGroup(groupPosition);
			holder.textView.setText(vo.getName());
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildrenViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_usercenter_exlist_childs, null);
				holder = new ChildrenViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.listchild);
				convertView.setTag(holder);
			}else{
				holder = (ChildrenViewHolder) convertView.getTag();
			}
			// The group position goes into the text view's id and the child position into its tag,
			// because the long-press listener reads both from the view it gets rather than from
			// this call.
			holder.textView.setText(getChild(groupPosition, childPosition).name);
			holder.textView.setId(groupPosition);
			holder.textView.setTag(childPosition);
			// Messages get no long-press action; the other groups filter further inside the
			// listener.
			if(groupPosition!=4){
				holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						System.out.println(v.getId());
						System.out.println(v.getTag());
						// Saves the pressed position into the activity fields that the confirm
						// dialog and the removal code use later.
						groupID =  v.getId();
						childID = (Integer) v.getTag();
						TWoDepartmentVO vo = getChild(groupID,childID);
						// The dialog is skipped for hint rows, which have a null id, and for group
						// 1, since recommended dishes have no removal call.
						if(vo.id!=null && groupID!=1){
							AlertDialog.Builder builder = new AlertDialog.Builder(UserCenterActivity.this)
							.setTitle("提示")
		                    .setMessage("确定取消吗？");
							setPositiveButton(builder);
							setNegativeButton(builder).create().show();
						}
						return false;
					}
				});
			}
			return convertView;
		}
		
		 /**
		  * Expects the five groups to exist in the onCreate order; note the argument order differs
		  * from the group order, with foods going to group 1 and favourite shops to group 2.
		  */
		 public void setList(List<TWoDepartmentVO> follows, List<TWoDepartmentVO> favorites, 
				 List<TWoDepartmentVO> foods, List<TWoDepartmentVO> favoritesFood, List<TWoDepartmentVO> messages){
			
			DepartmentVO vo = list.get(0);
	        vo.setList(follows);
	        DepartmentVO vo1 = list.get(1);
	        vo1.setList(foods);
	        DepartmentVO vo2 = list.get(2);
	        vo2.setList(favorites);
	        DepartmentVO vo3 = list.get(3);
	        vo3.setList(favoritesFood);
	        DepartmentVO vo4 = list.get(4);
	        vo4.setList(messages);
			notifyDataSetChanged();
		 }
		 
		 /**
		  * Appends groups instead of replacing them, so calling it again would add duplicate
		  * groups.
		  */
		 public void setList(List<DepartmentVO> list1){
			 this.list.addAll(list1);
			 notifyDataSetChanged();
		 }
		 
		 /**
		  * Uses the activity's groupID and childID; childID is an int, so this is the positional
		  * List.remove and drops the item at that index.
		  */
		 public void removeList(){
			 list.get(groupID).getList().remove(childID);
			 notifyDataSetChanged();
		 }
		 
		 /**
		  * 保存店铺收藏数据
		  * @param list1
		  */
		 public void setFavorites(List<TWoDepartmentVO> list1){
			 // Replaces only the shop-favourites group, group 2.
			 DepartmentVO vo = list.get(2);
		     vo.setList(list1);
			 notifyDataSetChanged();
		 }
		 
		 class ChildrenViewHolder{
			TextView textView;
		}
		 class GroupViewHolder{
			 TextView textView;
		}
	}
	  
	 // Fetches favourites and then notifications one after the other off the UI thread; the
	 // adapter is updated only in onPostExecute, which runs on the UI thread.
	 private class GetUserAndNotificationTask extends AsyncTask<Void, Void, Integer>{
			@Override
			protected Integer doInBackground(Void... params) {		
				GetFavorites();
				getAllNotifications();	
				return 0;
			}	
			
			@Override
			protected void onPostExecute(Integer result) {
				// The lists filled in the background are handed to the adapter here even after a
				// failure, so whatever was parsed is still shown.
				adapter.setList(listFollow,listFavorite,listFood,listFavoriteFoods,listMessage);
				if(getFailed){
					Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
				}
				if(listFood!=null){
					// The dish counter shows how many recommended dishes came back, while the
					// friend counter shows the follower count from the type 4 record and not the
					// size of listFollow.
					numberFood.setText(listFood.size()+"");
				}
				if(listFollow!=null){
					numberFriend.setText(countFollowMe+"");
				}
				super.onPostExecute(result);
			}
	  }
	  
	  // 通知接受情况到后台，
	  class UrlNotifiedReviewTask extends
				AsyncTask {

			// 后台处理部分
			@Override
			protected Object doInBackground(Object... params) {
				try {

					ArrayList<String> paramNames = new ArrayList<String>();
					ArrayList<String> paramValues = new ArrayList<String>();

					MfAxisWSClient client = new MfAxisWSClient(
							"http://msg-host.example:8083/eatting/services/EattingSvc", "http://bang.service.gs");

					paramNames.clear();

					paramNames.add("ntfId");
					paramNames.add("device");
					paramNames.add("type");
					paramValues.clear();

					// ntfId and the fields used in onPostExecute come from the activity, so
					// onChildClick must have stored a message row before this task runs.
					paramValues.add(ntfId);
					paramValues.add(MfPreferences.device);
					paramValues.add("1");
					try {
						client.submit(
								"UrlNotifiedReview",
								paramNames, paramValues);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Object _result) {
				super.onPostExecute(_result);
				
				// Unlike the direct start in onChildClick, this intent carries no ntfId extra,
				// only the link, content and title.
				Intent intent = new Intent(context, MessageWebActivity.class);
				intent.putExtra("url", ntfHttp);
				intent.putExtra("content", ntfContent);		
				intent.putExtra("title", name);
				startActivity(intent);
			}
		}
}
