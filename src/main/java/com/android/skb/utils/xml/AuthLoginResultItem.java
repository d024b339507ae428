/*
 * Plain holder for a login reply's code, error text and user session fields.
 */
package com.android.skb.utils.xml;

public class AuthLoginResultItem {
	
	public int code;
	public String error;
	public int userId;
	public String uuId;
	public String avatar;
	public String nickName;
	public String email;
	public String validUntil;
	public String sessionId;

}
