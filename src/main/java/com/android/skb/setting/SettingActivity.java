package com.android.skb.setting;

import android.app.Activity;
import android.os.Bundle;

import com.android.skb.R;

public class SettingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
	}
}
