/*
 * Plain coupon holder with code and error fields; it is not a DataItem, so DAO cannot load it.
 */
package com.android.skb.model;

public class CouponItem {
	public int code;
	public String error;	
	public int couponId;
	public int shopId;
	public String couponTitle;
	public String couponPic;
	public String couponContent;
}
