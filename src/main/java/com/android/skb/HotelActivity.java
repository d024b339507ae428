package com.android.skb;

import android.app.Activity;
import android.os.Bundle;

public class HotelActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel);
	}
}
