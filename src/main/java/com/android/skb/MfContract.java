/*
 * Shows the usage agreement: the raw contract resource is read as GB2312 text into a TextView,
 * under a title bar whose left button finishes the activity and whose center shows "使用协议". It also
 * sets isMainResume to 1 on the shared MfPreferences instance when created.
 */
package com.android.skb;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class MfContract extends Activity {
	
	private Context context;
	private Resources resource;
	private TextView tvContract;
	private Button titlebarLeft, titlebarRight;
	private View titlebarCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MfPreferences.getInstance().isMainResume = 1;
		context = this;
		resource = getResources();
		setContentView(R.layout.activity_contract);
		// 设置标题栏
		setTitleBarView(true, " ", 1, "使用协议", false, null);
		
		tvContract = (TextView) findViewById(R.id.tvContract);
		String content = readFile(resource);
		if(content != null){
			tvContract.setText(content);
		}else{
			tvContract.setText("");
		}
		
	}

	/**
	 * Reads the resource line by line, ending each line with "\r\n", so the text ends with a line
	 * break; on an encoding or I/O error it returns whatever was read so far, which may be empty.
	 */
	private String readFile(Resources resource){	
		StringBuffer sb = new StringBuffer();
		InputStream contractStream = resource.openRawResource(R.raw.contract);
		try {
			// The raw file must be GB2312-encoded, or non-ASCII characters are decoded wrongly.
			BufferedReader br = new BufferedReader(new InputStreamReader(contractStream,"gb2312"));
			String tmp = null;
			while ((tmp = br.readLine()) != null){
				sb.append(tmp).append("\r\n");
			}
			br.close();
			contractStream.close();
		} catch (UnsupportedEncodingException e) {
			Log.e("debug", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * 
	 * @param leftshow
	 *            true:显示 false:不显示
	 * @param leftStr
	 *            按钮文字
	 * @param midshow
	 *            0:不显示 1-文字 2-图片
	 * @param midStr
	 *            中间区域文字
	 * @param rigshow
	 *            true:显示 false:不显示
	 * @param rigStr
	 *            按钮文字
	 */
	private void setTitleBarView(boolean leftshow, String leftStr, int midshow,
			String midStr, boolean rigshow, String rigStr) {
		// Only the left button is handled, and it just finishes; unlike MessageWebActivity, no
		// other activity is started.
		View.OnClickListener onClickListener = new View.OnClickListener() {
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
		// Only 1 (marquee text) and 2 (image) change the center area; onCreate passes 1.
		switch (midshow) {
		case 1:
			titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
			((MarqueeText) titlebarCenter)
					.setText(StringUtils.isEmpty(midStr) ? "" : midStr);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		case 2:
			titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
			titlebarCenter.setVisibility(View.VISIBLE);
			break;
		}
	}
	
}
