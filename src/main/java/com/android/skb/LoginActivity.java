/*
 * Signs a user in with email and password and keeps the returned session for the rest of the app.
 * onClick checks that both fields are filled and records them. It then builds a Login call whose
 * session value is the MD5 of a fixed prefix plus a timestamp sent as publickey, and hands it to
 * the web-service client with handlerLogin as the receiver. handlerLogin closes the progress
 * dialog and parses the answer. Only when the error text is empty and code is 0 does it copy the
 * user fields into MfPreferences, save through the private ShiKeBang preferences, open
 * UserCenterActivity and finish. The title bar's right button opens RegisterActivity.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.AuthLoginResultItem;
import com.android.skb.utils.xml.LoginParsing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LoginActivity extends Activity implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private Button titlebarLeft;
	private View titlebarCenter;
	private Button titlebarRight;
	/** 用户邮箱 **/
	private EditText etUserName;
	/** 用户密码 **/
	private EditText etPassword;
	/** 登录 **/
	private Button btLogin;
	private ProgressDialog progressDialog;
	String email, password;
	
	/**
	 * email and password hold the values recorded when Login was tapped, so edits made while the
	 * request runs never reach MfPreferences.
	 */
	private final Handler handlerLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(LoginActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			AuthLoginResultItem item = LoginParsing.parseAuthLoginResult(result);
			// The error text is checked before code. A result with an empty error but a non-zero
			// code is reported as a server error.
			if (item.error != null && !item.error.equals("")) {
				Toast.makeText(LoginActivity.this, item.error, 1000).show();
			} else if (item.code != 0) {
				Toast.makeText(LoginActivity.this, "服务器错误.", 1000).show();
			} else {
				// 保存登录信息
				MfPreferences.userId = item.userId;
				MfPreferences.sessionId = item.sessionId;
				MfPreferences.userName = email;
				MfPreferences.password = password;
				MfPreferences.nickName = item.nickName;
				MfPreferences.avatar = item.avatar;
				MfPreferences.uuId = item.uuId;
				SharedPreferences spm = getSharedPreferences("ShiKeBang", MODE_PRIVATE);
				MfPreferences.getInstance().save(spm);
				startActivity(new Intent(context, UserCenterActivity.class));
				// finish removes the login screen, so Back from UserCenterActivity does not return
				// here.
				finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_login);
		MfPreferences.getInstance().isMainResume = 1;
		setTitleBarView(true, " ", 1, "登录", true, "注册");
		
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btLogin = (Button) findViewById(R.id.btLogin);
		btLogin.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btLogin:
			// getText().toString() yields an empty string, never null, for an empty field, so the
			// empty comparison is the check that stops the request.
			email = etUserName.getText().toString();
			if (email == null || "".equals(email)) {
				Toast.makeText(this, "请输入用户邮箱.", 1000).show();
				break;
			}
			password = etPassword.getText().toString();
			if (password == null || "".equals(password)) {
				Toast.makeText(this, "请输入密码.", 1000).show();
				break;
			}
			
			// Names and values are matched by position: session carries the cipher, publickey the
			// timestamp, then email and pass. The value list also ends with "1".
			ArrayList<String> paramNames = new ArrayList<String>();
			paramNames.add("session");
			paramNames.add("publickey");
			paramNames.add("email");
			paramNames.add("pass");
			
			ArrayList<String> params = new ArrayList<String>();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String pubKey = formatter.format(new Date());
			String cipher = "YOUR_SALT_HERE" + pubKey;
			cipher = MD5.getMD5_ToString(cipher.getBytes());
			params.add(cipher);
			params.add(pubKey);
			params.add(email);
			params.add(password);
			params.add("1");
			
			// handlerLogin dismisses this dialog as soon as any response arrives, whatever its
			// outcome.
			progressDialog = ProgressDialog.show(context, "登录中", "请稍候...", true);
			
			MfAxisWSClient client = MfAxisWSClient.getInstance(handlerLogin,
					"http://auth.example:8083/auth/services/GsAuth",
					"http://auth.gs", "Login",
					paramNames, params);
			client.submit();
			break;
		default:
			break;
		}
	}

	/**
	 * The listener here handles both buttons: left closes the screen and right opens
	 * RegisterActivity.
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow, String midStr, boolean rigshow, String rigStr){
		View.OnClickListener onClickListener = new View.OnClickListener(){


			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					LoginActivity.this.finish();
					break;
					case R.id.ButtonTitleBarRight:
						LoginActivity.this.startActivity(new Intent(LoginActivity.this.context, RegisterActivity.class));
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
				// midshow 1 uses the scrolling-text title and 2 the image; other values leave the
				// centre as the layout defines it.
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

}
