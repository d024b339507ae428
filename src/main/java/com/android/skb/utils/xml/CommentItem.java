/*
 * One parsed comment: author name and id, text, date and comment id.
 */
package com.android.skb.utils.xml;

public class CommentItem {
	public String foodUserName;
	public String foodDesc;
	public String foodDate;
	public int commentId;
	public String foodUserId;

}
