/*
 * Version-check reply: status, description, update flag, download address and version.
 */
package com.android.skb.utils.xml;

public class VersionItem {
	public int code;
	public String error;
	public String verDesc;
	public int forceUpdate; //是否强制更新 0:否   1:是
	public String apkAddr;
	public String version;
}
