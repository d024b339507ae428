/*
 * Holder for one history entry; LookHistoryDao fills only foodID.
 */
package com.android.skb.model;

public class LookHistoryItem extends DataItem {
	public int foodID;
	public String createDate;
}
