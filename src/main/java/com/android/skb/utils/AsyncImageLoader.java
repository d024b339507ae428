/*
 * Loads bitmaps by URL in three steps: an in-memory map of soft references, then the file at
 * cachePath, then, if isConnect allows it, a download on a new thread. The download saves the
 * bytes to cachePath and reports back on the main thread through ImageCallback. Both the file path
 * and the download path fill the map, so a later call for the same URL returns at once while the
 * bitmap is still referenced. AsyncImageLoaderNoCache also uses loadImageFromUrl.
 */
package com.android.skb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载图片：内存、缓存文件，再从网络下载
 */
public class AsyncImageLoader {

	/**
	 * Keyed by URL. Soft references let the runtime reclaim bitmaps, and a cleared entry counts as
	 * a miss.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl, int width, int height);
	}

	/** 已有的图片立即返回，否则返回null，isConnect时下载后回调 */
	public Bitmap loadDrawable(boolean isConnect, final String cachePath, final String imageUrl,
			final int width, final int height, final ImageCallback imageCallback) {
		SoftReference<Bitmap> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		if (cachePath != null && new File(cachePath).exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(cachePath);
			// A file that exists but can't be decoded falls through to the network.
			if (bmp != null) {
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bmp));
				return bmp;
			}
		}
		// Offline with nothing cached, the method returns null and the callback never runs.
		if (isConnect) {
			new Thread() {
				public void run() {
					final Bitmap bmp = loadImageFromUrl(imageUrl, cachePath);
					if (bmp != null) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bmp));
					}
					// The callback is posted even when the download failed, so callers get a null
					// bitmap in that case. width and height are passed back unchanged.
					handler.post(new Runnable() {
						public void run() {
							imageCallback.imageLoaded(bmp, imageUrl, width, height);
						}
					});
				}
			}.start();
		}
		return null;
	}

	/** 下载图片，给出cachePath时写入该文件 */
	static Bitmap loadImageFromUrl(String url, String cachePath) {
		try {
			InputStream in = new URL(url).openStream();
			byte[] data = MfPreferences.stream2byteArray(in);
			if (cachePath != null) {
				File file = new File(cachePath);
				// Missing parent directories are created before the file is written.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			// Any exception gives null, and so do bytes that BitmapFactory can't decode.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
