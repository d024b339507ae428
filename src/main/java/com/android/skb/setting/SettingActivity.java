/*
 * Settings screen that shows the current nearby-distance and search-priority values and opens one
 * sub-screen per row. Both values are read from MfPreferences in onResume rather than onCreate, so
 * a change made in a sub-screen shows as soon as the user comes back. setTitleBarView shows a text
 * title and a left button that closes the screen.
 */
package com.android.skb.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.skb.R;
import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.MfConstants;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;

/**
 * 设置：周边距离、优先查找、意见反馈
 */
public class SettingActivity extends Activity implements OnClickListener {
	private Context context;
	private TextView tvLocalization;
	private TextView tvSearchFirst;
	private View titlebarCenter;
	private Button titlebarLeft;
	private Button titlebarRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 返回主界面时保留设置 **/
		MfPreferences.getInstance().isMainResume = 1;

		// Kept for building the Intents in onClick.
		this.context = SettingActivity.this;
		this.setContentView(R.layout.activity_setting);

		// setTitleBar
		setTitleBarView(true, " ", 1, "设置", false, "");

		// Both views are looked up once here and filled on every onResume.
		tvLocalization = (TextView) findViewById(R.id.tvLocalization);
		tvSearchFirst = (TextView) findViewById(R.id.tvSearchFirst);

		// All three rows share this activity as listener, and onClick maps each view id to its
		// sub-screen.
		findViewById(R.id.dqwz).setOnClickListener(this);
		findViewById(R.id.yxcz).setOnClickListener(this);
		findViewById(R.id.yjfk).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从设置子界面返回时刷新显示
		int distance = MfConstants.getSearchDistance();
		tvLocalization.setText(distance > 0 ? distance + "米" : "不限");

		// Any value other than 1, 2 or 3, including the initial one, shows 默认.
		switch (MfPreferences.getInstance().searchFirst) {
		case 1:
			tvSearchFirst.setText("距离优先");
			break;
		case 2:
			tvSearchFirst.setText("消费优先");
			break;
		case 3:
			tvSearchFirst.setText("评论优先");
			break;
		default:
			tvSearchFirst.setText("默认");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dqwz:
			startActivity(new Intent(context, ZBJLSettingActivity.class));
			break;
		case R.id.yxcz:
			startActivity(new Intent(context, YXCZSettingActivity.class));
			break;
		case R.id.yjfk:
			startActivity(new Intent(context, YJFKSettingActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * leftshow and rigshow decide whether each side button is shown and wired up. midshow 1 shows
	 * midStr in the marquee title, 2 shows the image title, and any other value leaves the centre
	 * untouched.
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow, String midStr, boolean rigshow,
			String rigStr) {
		// One listener serves both side buttons, but only the left button's id closes the screen.
		// A right-button click reaches the default branch and does nothing.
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
		// The image title is only made visible, and no image is set here.
		case 2:
			titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 1:
			// The marquee view keeps a single line and scrolls a title that is too long.
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter).setText(StringUtils.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
