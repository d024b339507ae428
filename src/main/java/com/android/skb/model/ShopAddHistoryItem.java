/*
 * Holder for one shop_add_history row, filled by ShopAddHistoryDao.
 */
package com.android.skb.model;

public class ShopAddHistoryItem extends DataItem {
	public int shopId;
	public String shopName;
	public String createDate;
}
