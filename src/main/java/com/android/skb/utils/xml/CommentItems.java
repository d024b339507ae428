/*
 * Comment query result: code, error, and the items CommentParsing appends in document order.
 */
package com.android.skb.utils.xml;

import java.util.ArrayList;

public class CommentItems {

	public ArrayList<CommentItem> items = new ArrayList<CommentItem>();
	public String error;
	public int code;
	
	public CommentItems() {
	}

	public void add(CommentItem vo){
		this.items.add(vo);
	}
	
}
