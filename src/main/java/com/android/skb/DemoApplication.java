/*
 * Creates a BMapManager when the application starts and keeps it in a public field.
 */
package com.android.skb;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

/**
 * 应用程序
 */
public class DemoApplication extends Application {

	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mBMapManager = new BMapManager();
	}
}
