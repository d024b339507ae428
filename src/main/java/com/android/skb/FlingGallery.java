package com.android.skb;

import android.content.Context;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlingGallery extends FrameLayout {

	public interface GalleryCallback {
		public void moveto(int position);
	}

	public FlingGallery(Context context, GalleryCallback callback) {
		super(context);
	}

	public void setPaddingWidth(int width) {
	}

	public void setAnimationDuration(int duration) {
	}

	public void setAdapter(Adapter adapter) {
	}

	public void setIsGalleryCircular(boolean circular) {
	}
}
