/*
 * One quick-search entry as FastseekParse builds it from a ShopType element.
 */
package com.android.skb.utils.xml;

public class FastseekItem {
	
	public int fastseekID;
	public String fastseekPic;
	public String fastseekName;
	public int shopType;
	public String contentId;
	public String error;
	public int code;
	

}
