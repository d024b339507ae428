/*
 * Shows four guide images in turn, advancing on each tap, then opens MainActivity and finishes.
 */
package com.android.skb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 初次安装的引导页面：依次显示引导图片，点击翻到下一张，最后进入首页面
 */
public class MfWizardActivity extends Activity {

	private static final int[] WIZARDS = { R.drawable.wizard1, R.drawable.wizard2,
			R.drawable.wizard3, R.drawable.wizard4 };

	private ImageView imageView;
	private int index;	// 当前引导图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard);
		imageView = (ImageView) findViewById(R.id.imageview);
		imageView.setImageResource(WIZARDS[index]);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index++;
				// index starts at 0, so the fourth tap makes it 4, which equals WIZARDS.length and
				// ends the guide.
				if (index < WIZARDS.length) {
					imageView.setImageResource(WIZARDS[index]);
				} else {
					// 引导结束，进入首页面
					startActivity(new Intent(MfWizardActivity.this, MainActivity.class));
					// Finishing removes the guide, so Back from MainActivity does not show it
					// again.
					finish();
				}
			}
		});
	}
}
