/*
 * Result of a user-info reply: status plus id, email, avatar and nickname.
 */
package com.android.skb.utils.xml;

public class UserInfo {
	public int code;
	public String error;
	public int userId;
	public String userEmail;
	public String userAvatar;
	public String nickName;
}
