/*
 * Compresses a bitmap to PNG bytes. PNG is lossless, so the quality of 100 has no effect. When
 * asked, the bitmap is recycled after compression, and the caller must not draw it again.
 */
package com.android.skb.utils.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享用的工具方法
 */
public class Util {

	/** 图片转为PNG字节，needRecycle时回收原图 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
