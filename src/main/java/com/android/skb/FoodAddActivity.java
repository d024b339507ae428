/*
 * Shows a form for adding a dish to a shop, with the picture already held in
 * MfPreferences.bmpShop. It reads shopId and foodFlag from the launching intent in onCreate. A tap
 * on the add button checks login and the two text fields, then JPEG-compresses and Base64-encodes
 * the picture. It sends a CreateFoodItem call through MfAxisWSClient, having shown a progress
 * dialog first. The reply reaches handlerNewFood, which dismisses that dialog and either reports a
 * network failure or moves on to HotelActivity or MainActivity depending on foodFlag.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.Base64;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FoodAddActivity extends Activity implements View.OnClickListener{
	private Context context;
	private LayoutInflater inflater;
	private  ImageView foodImage;
	private EditText foodName;
	private EditText foodComment;
	private ProgressDialog progressDialog;
	private Button btAddFood;
	private Button titlebarLeft,titlebarRight;
	private View titlebarCenter;
	/**
	 * Read from the "shopId" extra, so it is 0 when the extra is absent, and sent to the service
	 * as a decimal string.
	 */
	int shopId;
	/**
	 * Defaults to -1 when the "foodFlag" extra is missing; only the value 1 routes to
	 * HotelActivity after a successful add, and every other value returns to MainActivity.
	 */
	int foodFlag;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and start activities; the reply text arrives under the Bundle key
	 * "xml".
	 */
	private final Handler handlerNewFood = new Handler(){   
		public void handleMessage(Message msg){  
			// The dialog is assigned only in onClick just before submit, so the null check covers
			// a message arriving without one.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			String xml =  data.getString("xml");
			// Only a null or empty reply counts as failure; any other text is taken as success
			// without being parsed.
			if(xml==null||"".equals(xml))
			{
				Toast.makeText(FoodAddActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(FoodAddActivity.this,"添加成功.",Toast.LENGTH_SHORT).show();
				if(foodFlag==1){
					Intent intent = new Intent(context, HotelActivity.class);
					intent.putExtra("shopFlag", 1);
				startActivity(intent);}
				else{
					Intent intent = new Intent(FoodAddActivity.this, MainActivity.class);
					// CLEAR_TOP finishes every activity above an existing MainActivity in the
					// task, this screen included, instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			 }		
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume = 1;
		// getExtras() returns null for an intent without extras, so callers must always supply at
		// least shopId.
		Bundle  bundle=getIntent().getExtras();
		shopId = bundle.getInt("shopId");
		foodFlag  = bundle.getInt("foodFlag",-1);
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_foodadd);
		// Left button with a blank label that closes the screen, a marquee title, and no right
		// button.
		setTitleBarView(true, " ", 1, "添加菜品", false, null);
		foodName = (EditText) findViewById(R.id.foodName);
		foodComment = (EditText) findViewById(R.id.foodComment);
		foodImage =  (ImageView) findViewById(R.id.foodImage);
		btAddFood =  (Button) findViewById(R.id.btAddFood);
		btAddFood.setOnClickListener(this);
		// bmpShop must be set before this screen starts; the same bitmap is compressed again when
		// the dish is submitted.
		foodImage.setImageBitmap(MfPreferences.getInstance().bmpShop);
	}

	/**
	 * Makes visible only the title-bar parts asked for and gives both buttons one listener; that
	 * listener reacts only to the left button's id, so a right-button tap does nothing.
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btAddFood:
			// A userId of zero or below is treated as not logged in: the login screen opens and
			// nothing is uploaded.
			if(MfPreferences.userId<=0)
			{
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			else
			{
				String foodname = foodName.getText().toString();
				// getText().toString() gives "" for an empty field, so the empty check is what
				// stops the send; text made only of spaces passes.
				if(foodname==null||"".equals(foodname))
				{
					Toast.makeText(this,"菜品名称不能为空",1000).show();
					break;
				}
				String foodcomment = foodComment.getText().toString();
				if(foodcomment==null||"".equals(foodcomment))
				{
					Toast.makeText(this,"菜品评论不能为空",1000).show();
					break;
				}
				// Names and values are matched by position, so each params.add below must keep the
				// same order as these names.
				ArrayList<String> paramNames = new ArrayList<String>();
				paramNames.add("token");
				paramNames.add("uid");
				paramNames.add("nickName");
				paramNames.add("shopId");
				paramNames.add("foodName");
				paramNames.add("foodComment");
				paramNames.add("bmp");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 50; if compression fails, the "bmp" value is sent as an empty
				// string rather than aborting.
				boolean compressed = MfPreferences.getInstance().bmpShop.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				String base64Picture ="";
				if(compressed){
					byte[] pictureBytes = baos.toByteArray();
					base64Picture = Base64.encodeBytes(pictureBytes);
				}
				// Closing a ByteArrayOutputStream releases nothing, so the ignored exception has
				// no effect on the request.
				try {
					baos.close();
				} catch (IOException e) {
				}
				ArrayList<String> params = new ArrayList<String>();
				params.add("1");
				params.add(MfPreferences.userId+"");
				params.add(MfPreferences.nickName);
				params.add(shopId+"");
				params.add(foodname);
				params.add(foodcomment);
				params.add(base64Picture);
				params.add("1");

				// Indeterminate and shown before submit, so handlerNewFood always finds it set
				// when the reply comes back.
				this.progressDialog = ProgressDialog.show(context, "获取中", "请稍候...", true);
				MfAxisWSClient client =MfAxisWSClient.getInstance(handlerNewFood, "http://service.example:8083/eatting/services/EattingSvc","http://bang.service.gs","CreateFoodItem",paramNames,params);
				client.submit();
			}
			break;

		default:
			break;
		}
	}
}
