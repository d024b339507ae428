/*
 * Holds the result of an announcement query: the server's code and error text, plus a list of
 * AnnounceItem records that GetAnnouncesParsing fills by passing each announcement's raw strings
 * to add.
 */
package com.android.skb.utils.xml;

import com.android.skb.model.AnnounceItem;

import java.util.ArrayList;

public class AnnounceItems {

	public String error;
	public int code;

	public ArrayList<AnnounceItem> items = new ArrayList<AnnounceItem>();

	public AnnounceItems() {
	}

	/**
	 * Converts an_id, type, linkType and an_seq with Integer.valueOf. A null or non-numeric value
	 * throws NumberFormatException, and nothing is appended.
	 */
	public void add(String an_id, String title, String smallPic, String bigPic, String content, String type, String linkType, String linkId, String update,
			String an_seq) {
		AnnounceItem vo = new AnnounceItem();
		vo.an_id = Integer.valueOf(an_id);
		vo.title = title;
		vo.smallPic = smallPic;
		vo.bigPic = bigPic;
		vo.content = content;
		vo.type = Integer.valueOf(type);
		vo.linkId = linkId;
		vo.linkType = Integer.valueOf(linkType);
		vo.updateDate = update;
		vo.an_seq = Integer.valueOf(an_seq);
		this.items.add(vo);
	}
}
