/*
 * Popup window that wraps a content view supplied by the caller, sized to fit that content in both
 * directions.
 */
package com.android.skb.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 很有用弹出框，内容为layout_henyouyong
 */
public class HenYouYongToast extends PopupWindow {

	public HenYouYongToast(Context context, View contentView) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
