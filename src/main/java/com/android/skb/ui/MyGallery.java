/*
 * Gallery used for the announcement strip, adding only the constructor that layout inflation
 * needs.
 */
package com.android.skb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 公告画廊
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
