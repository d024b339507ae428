/*
 * Holds app-wide constants: the app's directory on external storage, and the mapping from the
 * stored nearby-distance setting to metres.
 */
package com.android.skb.utils;

import android.os.Environment;

/**
 * 常量
 */
public class MfConstants {

	/** 外部存储上的程序目录，以/结尾 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/skb/";

	/** 周边距离设置（1-4）对应的米数，其它为不限（-1） */
	public static int getSearchDistance() {
		// For example, setting 3 gives 2000, while 0, 5 or any other value gives -1, meaning no
		// limit.
		switch (MfPreferences.getInstance().searchDistance) {
		case 1:
			return 500;
		case 2:
			return 1000;
		case 3:
			return 2000;
		case 4:
			return 5000;
		default:
			return -1;
		}
	}
}
