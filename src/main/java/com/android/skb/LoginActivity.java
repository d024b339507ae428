package com.android.skb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.StringUtils;

public class LoginActivity extends Activity implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private Button titlebarLeft;
	private View titlebarCenter;
	private Button titlebarRight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_login);
		setTitleBarView(true, " ", 1, "微博", false, "");
	}


	@Override
	public void onClick(View v) {
	}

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
