/*
 * Lets the user choose a search radius from five tappable options. Each tap writes a code into the
 * shared MfPreferences instance's searchDistance field and closes the screen. The first four
 * options store 1 to 4, and the fifth stores -1. The title bar shows a text title and a left
 * button that leaves without changing anything. The right button is not shown.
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

public class ZBJLSettingActivity extends Activity implements OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private TextView tvDistance1;
	private TextView tvDistance2;
	private TextView tvDistance3;
	private TextView tvDistance4;
	private TextView tvDistance5;
	private View titlebarCenter;
	private Button titlebarLeft;
	private Button titlebarRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = ZBJLSettingActivity.this;
		this.inflater = LayoutInflater.from(context);
		this.setContentView(R.layout.activity_settingjuli);

		// setTitleBar
		setTitleBarView(true, " ", 1, "周边距离", false, "");

		tvDistance1 = (TextView) findViewById(R.id.distance1);
		tvDistance2 = (TextView) findViewById(R.id.distance2);
		tvDistance3 = (TextView) findViewById(R.id.distance3);
		tvDistance4 = (TextView) findViewById(R.id.distance4);
		tvDistance5 = (TextView) findViewById(R.id.distance5);
		
		// All five options report to this activity's onClick, which stores the choice and closes
		// the screen.
		tvDistance1.setOnClickListener(this);
		tvDistance2.setOnClickListener(this);
		tvDistance3.setOnClickListener(this);
		tvDistance4.setOnClickListener(this);
		tvDistance5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The stored value is an option index (1 to 4), not a distance unit; for example, tapping
		// distance3 sets searchDistance to 3.
		switch (v.getId()) {
		case R.id.distance1:
			MfPreferences.getInstance().searchDistance = 1;
			break;
		case R.id.distance2:
			MfPreferences.getInstance().searchDistance = 2;
			break;
		case R.id.distance3:
			MfPreferences.getInstance().searchDistance = 3;
			break;
		case R.id.distance4:
			MfPreferences.getInstance().searchDistance = 4;
			break;
		case R.id.distance5:
			// -1: no distance limit
			MfPreferences.getInstance().searchDistance = -1;
			break;
		default:
			break;
		}
		// This is reached after any of the five options, so a single tap both saves the choice and
		// returns to the previous screen.
		finish();
	}

	/**
	 * leftshow and rigshow decide whether each side button is looked up and given a label and the
	 * listener. The centre shows marquee text for 1, a bare image view for 2, and nothing for any
	 * other value.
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

		// Side buttons that are not shown are never looked up, so their fields stay null.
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
		// Only visibility is changed here; no image is set, so the image view keeps whatever the
		// layout gives it.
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
