/*
 * Reads this app's versionName from the package manager, and returns an empty string if the
 * package lookup fails.
 */
package com.android.skb.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 工具方法
 */
public class MfUtils {

	/** 清单中的versionName */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
