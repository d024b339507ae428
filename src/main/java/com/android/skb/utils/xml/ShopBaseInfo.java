/*
 * Holds a shop id, name and nullable boxed coordinates.
 */
package com.android.skb.utils.xml;

public class ShopBaseInfo {
	public int shopId;
	public String shopName;
	public Double longitude;  //经度
	public Double latitude;   //纬度
}
