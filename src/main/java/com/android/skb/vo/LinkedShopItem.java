/*
 * Mutable record of a shop's id, title, address, coordinates and isTop.
 */
package com.android.skb.vo;

public class LinkedShopItem {
	public int shopId;
	public String shopAddress;
	public String shopTitle;
	public double longitude;
	public double latitude;
	public String isTop;
}
