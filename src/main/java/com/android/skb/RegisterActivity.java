/*
 * Runs a registration screen that checks the entered email, password and nickname and then sends a
 * CreateUser web-service call whose XML reply comes back through a Handler. onCreate wires the
 * form and title bar, and onClick checks the terms box and then each field in order. It then
 * builds parallel name and value lists, shows a progress dialog and submits the call through
 * MfAxisWSClient. handlerRegister dismisses that dialog, parses the reply and shows a toast,
 * closing the screen on success.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.SuccessParsing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RegisterActivity extends Activity implements OnClickListener {

	/** 公用的 **/
	private Context context;
	/**
	 * Set in onClick only as each value passes its check, so they hold the latest attempt's input.
	 */
	String email,password, nickName;
	/** 用户mail **/
	private EditText etEmail;
	/** 用户密码 **/
	private EditText etPassword;
	/** 用户昵称 **/
	private EditText etNickName;
	/** 条约 **/
	private CheckBox cbContract;
	/** 注册 **/
	private Button btRegister;
	/** 条约 接触点入口 **/
	private Button btContact;
	/** titlebar的左按钮 Override */
	private Button titlebarLeft;
	/** titlebar的右按钮 Override */
	private Button titlebarRight;
	/** titlebar中间的view Override */
	private View titlebarCenter;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	
	
	/**
	 * Created while the activity is constructed, so replies are handled on that thread and can
	 * safely dismiss the dialog and show toasts.
	 */
	private final Handler handlerRegister = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog field is only assigned in onClick just before submitting, so it is
			// checked for null before dismissing.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			// The reply text is read from the "xml" key of the message bundle; a null or empty
			// value is reported as a network failure.
			String result = msg.getData().getString("xml");
			if (result == null || "".equals(result)) {
				Toast.makeText(RegisterActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
			} else {
				// A null parse result means an unreadable reply, a non-empty error field is shown
				// to the user as it stands, and anything else counts as success and closes the
				// screen.
				ResultItem rsItem = SuccessParsing.parsingSuccess(result);
				if (rsItem == null) {
					Toast.makeText(RegisterActivity.this, "服务器错误.", 1000).show();
				} else if (rsItem.error != null && !rsItem.error.equals("")) {
					Toast.makeText(RegisterActivity.this, rsItem.error, 1000).show();
				} else {
					Toast.makeText(RegisterActivity.this, "谢谢，注册成功.", 1000).show();
					finish();
				}
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume = 1;
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_registered);
		// Shows a left button with blank text, the centre text "注册" and a right button "登录"; both
		// buttons only close this screen.
		setTitleBarView(true, " ", 1, "注册", true, "登录");
		
		
		btRegister = (Button) findViewById(R.id.btRegister);
		btRegister.setOnClickListener(this);
		
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etNickName = (EditText) findViewById(R.id.etNickName);
		
		cbContract = (CheckBox) findViewById(R.id.cbContract);
		btContact = (Button) findViewById(R.id.btContact);
		btContact.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btContact:
			startActivity(new Intent(context, MfContract.class));
			break;
		case R.id.btRegister:
			// Checks run in order and each failure breaks out after its toast, so the user sees
			// one message per tap.
			if (!cbContract.isChecked()) {
				Toast.makeText(this, "注册用户必须同意服务条款.", 1000).show();
				break;
			}
			
			email = etEmail.getText().toString();
			if (email == null || "".equals(email)) {
				Toast.makeText(this, "请输入用户邮箱.", 1000).show();
				break;
			}
			
			// Only the presence of "@" is checked: "abc" gives -1 and is rejected, while "a@b"
			// gives 1 and passes.
			int pos = email.indexOf("@");
			if (pos < 0) {
				Toast.makeText(this, "请输入正确的邮箱.", 1000).show();
				break;
			}
			
			password = etPassword.getText().toString();
			if (password == null || "".equals(password)) {
				Toast.makeText(this, "请输入密码.", 1000).show();
				break;
			}
			
			nickName = etNickName.getText().toString();
			if (nickName == null || "".equals(nickName)) {
				Toast.makeText(this, "请输入用户昵称.", 1000).show();
				break;
			}
			
			// Names and values are matched by position, so the two lists must be appended in the
			// same order.
			ArrayList<String> paramNames = new ArrayList<String>();
			paramNames.add("session");
			paramNames.add("publickey");
			paramNames.add("email");
			paramNames.add("pass");
			paramNames.add("nickname");
			
			ArrayList<String> params = new ArrayList<String>();
			// The current local time to the second becomes publickey, and session is the MD5 of a
			// fixed prefix followed by that same timestamp.
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String pubKey = formatter.format(new Date());
			String cipher = "YOUR_SALT_HERE" + pubKey;
			cipher = MD5.getMD5_ToString(cipher.getBytes());
			params.add(cipher);
			params.add(pubKey);
			params.add(email);
			params.add(password);
			params.add(nickName);
			params.add("1");
			
			// The indeterminate dialog stays up until handlerRegister dismisses it.
			progressDialog = ProgressDialog.show(context, "注册中", "请稍候...", true);
			
			// Passing handlerRegister is what routes the server's reply back to this activity.
			MfAxisWSClient client = MfAxisWSClient.getInstance(handlerRegister,
					"http://auth.example:8083/auth/services/GsAuth",
					"http://auth.gs", "CreateUser",
					paramNames, params);
			client.submit();
			
		default:
			break;
		}
		
	}
	
	
	

	/**
	 * override titlebar
	 * 
	 * @param leftshow
	 *            左按钮是否显示
	 * @param leftStr
	 *            左按钮文字
	 * @param midshow
	 *            中间view是否显示 0不显示，1显示文字，2显示前景图片
	 * @param midStr
	 *            中间view文字
	 * @param rigshow
	 *            右按钮是否显示
	 * @param rigStr
	 *            右按钮文字
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow,
			String midStr, boolean rigshow, String rigStr) {
		// One listener serves both title buttons, and either one closes the screen.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarRight:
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

		// 1 shows the marquee text, 2 shows the centre image with no text, and any other value
		// leaves the centre as the layout defines it.
		switch (midshow) {
		case 1:
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter).setText(StringUtils.isEmpty(midStr) ? ""
					: midStr);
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
