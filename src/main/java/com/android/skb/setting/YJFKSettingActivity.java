/*
 * Collects a feedback message from the EditText and sends it to a remote web service when the
 * right title-bar button is tapped. onCreate builds the title bar through setTitleBarView. That
 * method's click listener packs the user's session, user id and message into parallel name and
 * value lists and hands them, together with handlerFeedBack, to MfAxisWSClient. The reply comes
 * back as a Message whose bundle holds the response under "xml". The handler closes the progress
 * dialog, parses the response, and then either shows an error toast or thanks the user and
 * finishes the screen.
 */
package com.android.skb.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.skb.R;
import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.SuccessParsing;

import java.util.ArrayList;

public class YJFKSettingActivity extends Activity implements OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	private EditText etComment;
	private View titlebarCenter;
	private Button titlebarLeft;
	private Button titlebarRight;

	/**
	 * Built with the no-argument constructor, so messages sent to it run on the thread that
	 * created the activity, which is where the toasts and finish() are called.
	 */
	private final Handler handlerFeedBack = new Handler() {
		public void handleMessage(Message msg) {
			// progressDialog is assigned only when a submission starts, so this check avoids a
			// crash if a message arrives before any dialog exists.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			String result = msg.getData().getString("xml");
			// A missing or empty "xml" value is treated as a network failure rather than a server
			// failure.
			if (result == null || "".equals(result)) {
				Toast.makeText(YJFKSettingActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.i("log", result);
			ResultItem info = SuccessParsing.parsingSuccess(result);
			// A null parse result is reported as a server error; a non-null result is checked next
			// for a server-supplied error text.
			if (info == null) {
				Toast.makeText(YJFKSettingActivity.this, "服务器错误.", 1000).show();
			} else {
				// A non-empty error string from the server is shown to the user word for word, and
				// the screen stays open.
				if (info.error != null && !info.error.equals("")) {
					Toast.makeText(YJFKSettingActivity.this, info.error, 1000).show();
					return;
				}
				if (info.error != null && !info.error.equals("")) {
					Toast.makeText(YJFKSettingActivity.this, "服务器错误.", 1000).show();
				} else {
					// 成功返回
					Toast.makeText(YJFKSettingActivity.this, "谢谢，问题已经提交.", 1000).show();
					// The screen closes only on this path, so after any failure the user can edit
					// the text and submit again.
					finish();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = YJFKSettingActivity.this;
		this.inflater = LayoutInflater.from(context);
		this.setContentView(R.layout.activity_settingfk);

		// setTitleBar
		setTitleBarView(true, " ", 1, "意见反馈", true, "完成");

		// setTitleBarView runs before this assignment, but its listener reads etComment only on a
		// click, by which time the field is set.
		etComment = (EditText) findViewById(R.id.etComment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * leftshow and rigshow decide whether each side button is looked up, labelled and wired to the
	 * listener. midshow picks a text title (1), an image title (2), or nothing for any other
	 * value.
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow, String midStr, boolean rigshow,
			String rigStr) {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ButtonTitleBarLeft:
					finish();
					break;
				case R.id.ButtonTitleBarRight:
					String comment = etComment.getText().toString();
					// Only completely empty text is rejected; text made only of spaces is not
					// trimmed and is still submitted.
					if (comment == null || "".equals(comment)) {
						Toast.makeText(YJFKSettingActivity.this, "请填写建议后提交，谢谢.", 1000).show();
					} else {
						// Names and values are matched by position, so both lists must stay in the
						// same order and have the same length (five entries here).
						ArrayList<String> paramNames = new ArrayList<String>();
						paramNames.add("session");
						paramNames.add("userId");
						paramNames.add("message");
						paramNames.add("shop");
						paramNames.add("devictType");

						int userid = MfPreferences.userId;
						// A negative user id is normalised, so for example -5 is sent as "-1".
						if (userid < 0) {
							userid = -1;
						}
						ArrayList<String> params = new ArrayList<String>();
						params.add(MfPreferences.sessionId);
						params.add(String.valueOf(userid));
						params.add(comment);
						params.add(String.valueOf(-1));
						params.add(String.valueOf(1));
						// The dialog is shown before the request starts, so the handler always has
						// a dialog to dismiss when the reply arrives.
						progressDialog = ProgressDialog.show(context, "正在提交建议,", "请稍候...", true);
						MfAxisWSClient client = MfAxisWSClient.getInstance(handlerFeedBack,
								"http://feedback.example:8083/eatting/services/EattingSvc", "http://bang.service.gs",
								"SetFeedBack", paramNames, params);
						client.submit();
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
			titlebarRight.setVisibility(View.VISIBLE);
			titlebarRight.setOnClickListener(onClickListener);
		}

		// 1: text title, 2: image title
		switch (midshow) {
		case 2:
			titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 1:
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter).setText(StringUtils.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
