/*
 * Downloads on a new thread every time, with no memory or file cache: it calls
 * AsyncImageLoader.loadImageFromUrl without a cache path and posts the result, null on failure, to
 * the main thread.
 */
package com.android.skb.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * 异步加载图片，不缓存
 */
public class AsyncImageLoaderNoCache {

	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	/** 总是返回null，下载后回调 */
	public Bitmap loadDrawable(Object tag, final String imageUrl, final ImageCallback imageCallback) {
		new Thread() {
			public void run() {
				final Bitmap bmp = AsyncImageLoader.loadImageFromUrl(imageUrl, null);
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(bmp, imageUrl);
					}
				});
			}
		}.start();
		// The image arrives only through the callback, so callers can't use the return value.
		return null;
	}
}
