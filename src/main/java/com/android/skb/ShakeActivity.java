package com.android.skb;

import android.app.Activity;
import android.os.Bundle;

public class ShakeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
	}
}
