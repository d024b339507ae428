/*
 * Lets the user take or pick a photo, previews it, and on the title bar's next button either opens
 * a follow-up screen or uploads the photo. The chosen bitmap is kept in the shared MfPreferences
 * singleton's bmpShop field, so other screens and uploadShopPic read the same image. The right
 * title-bar button starts invisible and is shown only after a bitmap has been stored. For an
 * upload, the image is JPEG-compressed, Base64-encoded and sent through MfAxisWSClient, and the
 * reply comes back to handlerUploadShopPic, which closes the progress dialog and parses the XML.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.Base64;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.ShopAddParse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoSelectActivity extends Activity  implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private Button btCamera,btGallery;
	ImageView ivProfile;
	private View titlebarCenter;
	private Button titlebarLeft;
	private Button titlebarRight;
	/**
	 * All three extras default to -1, meaning "not passed"; addShopPic is sent as the shop ID of
	 * the upload and addFood is forwarded as shopId, while addShop is only tested against -1.
	 */
	private int addShopPic;
	private int addFood;
	private int addShop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume=1;
		context = this;
		inflater = LayoutInflater.from(context);

		setContentView(R.layout.activity_photo_select);
		// Passing 1 for the middle slot selects the marquee text title; the right button is
		// created but kept hidden until a photo exists.
		setTitleBarView(true, " ", 1, "选择照片", true, "下一步");

		Intent intent = getIntent();
		addShopPic = intent.getIntExtra("addShopPic", -1);
		addFood = intent.getIntExtra("addFood", -1);
		addShop = intent.getIntExtra("addShop", -1);
		
		ivProfile = (ImageView) findViewById(R.id.ivProfile);
		btCamera = (Button) findViewById(R.id.button1);
		btGallery= (Button) findViewById(R.id.button2);
		btCamera.setOnClickListener(this);
		btGallery.setOnClickListener(this);
		// Clears any bitmap left from an earlier visit so the next step cannot act on an old
		// image.
		MfPreferences.getInstance().bmpShop = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Request code 1 marks the camera and 0 the gallery; onActivityResult branches on
			// these values.
			startActivityForResult(intent, 1);
			break;
		case R.id.button2:
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(getImage, 0);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 拍照返回判断
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// A capture intent given no output URI returns only a small thumbnail in the
				// "data" extra; it is stored unscaled and only the preview is shrunk to 150 by
				// 150.
				MfPreferences.getInstance().bmpShop = (Bitmap) data.getExtras().get("data");
				ivProfile.setImageBitmap(MfPreferences.zoomImage(MfPreferences.getInstance().bmpShop, 150, 150));
				titlebarRight.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = null;
				try {
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData();
					bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					if (bitmap == null) {
						Toast.makeText(PhotoSelectActivity.this, "照片太大内存不够用了，请释放内存后重试！", Toast.LENGTH_SHORT).show();
					}
					else {
						// The gallery image is stored already scaled to 300 by 300, and the
						// full-size source is recycled once the scaled copy is in place.
						MfPreferences.getInstance().bmpShop = MfPreferences.zoomImage(bitmap, 300, 300);
						ivProfile.setImageBitmap(MfPreferences.getInstance().bmpShop);
						titlebarRight.setVisibility(View.VISIBLE);
						bitmap.recycle();
					}
				} catch (Exception e) {
					// Any failure while reading or scaling shows a retry message instead of
					// crashing.
					e.printStackTrace();
					Toast.makeText(PhotoSelectActivity.this, "照片读取失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private void setTitleBarView(boolean leftshow, String leftStr, int midshow, String midStr, boolean rigshow, String rigStr) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					finish();
					break;

				case R.id.ButtonTitleBarRight:
					// Extras are checked in a fixed priority: none set opens a plain shop-add
					// screen, and otherwise addShopPic beats addFood, which beats addShop; with
					// addShopPic=5 and addFood=7 the photo is uploaded.
					if(addFood==-1&&addShopPic==-1&&addShop==-1) {
						startActivity(new Intent(context, ShopAddActivity.class));
					}else if(addShopPic!=-1){
						uploadShopPic();
					} else if(addFood!=-1){
						Intent intent=new Intent(context, FoodAddActivity.class);
						intent.putExtra("shopId", addFood);
						intent.putExtra("foodFlag", 1);
						startActivity(intent);
					} else if(addShop!=-1){
						Intent intent=new Intent(context, ShopAddActivity.class);
						intent.putExtra("addShop", 0);
						startActivity(intent);
					}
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
			// INVISIBLE rather than GONE keeps the button's space in the title bar while no photo
			// is chosen.
			titlebarRight.setVisibility(View.INVISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}
		// Any midshow value other than 1 or 2 leaves the center view unset.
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

	private ProgressDialog progressDialog;

	/**
	 * 添加新店图片。
	 */
	private void uploadShopPic() {
		// Names are matched to values by position, so this list and params must stay in the same
		// order and length.
		ArrayList<String> paramNames = new ArrayList<String>();
		paramNames.add("token");
		paramNames.add("uid");
		paramNames.add("shopID");
		paramNames.add("bmp");
		paramNames.add("deviceType");

		ByteArrayOutputStream baOutputStream = new ByteArrayOutputStream();
		// If compression at quality 50 fails, an empty string is sent in place of the image data.
		boolean compressed = MfPreferences.getInstance().bmpShop.compress(Bitmap.CompressFormat.JPEG, 50, baOutputStream);
		String picEncodeBase64Str = "";
		if (compressed) {
			picEncodeBase64Str = Base64.encodeBytes(baOutputStream.toByteArray());
		}
		try {
			baOutputStream.close();
		} catch (IOException e1) {
		}
		ArrayList<String> params = new ArrayList<String>();
		// The token and deviceType values are both the fixed string "1".
		params.add("1");
		params.add(MfPreferences.userId + "");
		params.add(addShopPic + "");
		params.add(picEncodeBase64Str);
		params.add("1");
		// The dialog stays up until handlerUploadShopPic receives the service reply.
		progressDialog = ProgressDialog.show(context, "创建中", "请稍候...", true);
		// The service result is delivered to handlerUploadShopPic on the main thread, never
		// returned from submit.
		MfAxisWSClient client = MfAxisWSClient.getInstance(handlerUploadShopPic,
				"http://ws.example:8083/eatting/services/EattingSvc", "http://service.example",
				"AddShopPic", paramNames, params);
		client.submit();
	}

	private final Handler handlerUploadShopPic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first so it closes on every reply path, including an empty
			// one.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			String result = msg.getData().getString("xml");
			if (result != null && !"".equals(result)) {
				ShopAddParse parse = new ShopAddParse();
				ShopAddParse.ShopAddResult shop = parse.parse(result);
				// A code of 0 means success; any other code shows the server's error text, or a
				// generic network message when that text is empty.
				if (shop.code != 0) {
					if (shop.error != null && !"".equals(shop.error)) {
						Toast.makeText(PhotoSelectActivity.this, shop.error, Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(PhotoSelectActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PhotoSelectActivity.this, "饭店图片添加成功", Toast.LENGTH_SHORT).show();
					// Moves to the hotel screen with shopFlag 1 and finishes this one, so Back
					// does not return to the picker.
					Intent intent=new Intent(context, HotelActivity.class);
					intent.putExtra("shopFlag", 1);
					startActivity(intent);
					finish();
				}
			} else
				Toast.makeText(PhotoSelectActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
		}
	};

}
