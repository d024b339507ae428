/*
 * Field holder for one announce row; an_seq is written on insert but not filled on load.
 */
package com.android.skb.model;

public class AnnounceItem extends DataItem{
	public int an_id;
	public String title;
	public String smallPic;
	public String bigPic;
	public String content;
	public int type;
	public int linkType;
	public String linkId;
	public String updateDate;
	public int an_seq;
}
