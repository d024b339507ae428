/*
 * Lets the user choose which search ordering to prefer, from three tappable options. Tapping an
 * option writes its code (1, 2 or 3) into the shared MfPreferences instance's searchFirst field
 * and closes the screen. The title bar is set up with a text title and a left button that closes
 * the screen without changing anything. The right button is not shown.
 */
package com.android.skb.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.skb.R;
import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;

public class YXCZSettingActivity extends Activity implements OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private TextView tvDistanceFirst;
	private TextView tvConsumeFirst;
	private TextView tvCommentFirst;
	private View titlebarCenter;
	private Button titlebarLeft;
	private Button titlebarRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = YXCZSettingActivity.this;
		this.inflater = LayoutInflater.from(context);
		this.setContentView(R.layout.activity_settingyouxian);

		// setTitleBar
		setTitleBarView(true, " ", 1, "优先查找", false, "");

		tvDistanceFirst = (TextView) findViewById(R.id.tvDistanceFirst);
		tvConsumeFirst = (TextView) findViewById(R.id.tvConsumeFirst);
		tvCommentFirst = (TextView) findViewById(R.id.tvCommentFirst);

		// The activity itself receives these clicks, and its onClick both stores the choice and
		// closes the screen.
		tvDistanceFirst.setOnClickListener(this);
		tvConsumeFirst.setOnClickListener(this);
		tvCommentFirst.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Option codes map as tvDistanceFirst to 1, tvConsumeFirst to 2 and tvCommentFirst to 3.
		// The value is held in a field of the MfPreferences singleton, not written to storage
		// here.
		switch (v.getId()) {
		case R.id.tvDistanceFirst:
			MfPreferences.getInstance().searchFirst = 1;
			break;
		case R.id.tvConsumeFirst:
			MfPreferences.getInstance().searchFirst = 2;
			break;
		case R.id.tvCommentFirst:
			MfPreferences.getInstance().searchFirst = 3;
			break;
		default:
			break;
		}
		// This runs for every click, so any tap on one of the three options stores that option and
		// then leaves the screen.
		finish();
	}

	/**
	 * midshow 1 sets the marquee text, midshow 2 only makes the image view visible without setting
	 * an image, and any other value leaves the centre untouched.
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
				default:
					break;
				}
			}
		};

		// When a side is not shown, its button field is never looked up and stays null.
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
