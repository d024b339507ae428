/*
 * Plain holder for one food entry and its shop, filled field by field by the parsers in this
 * package; code and error carry the reply status.
 */
package com.android.skb.utils.xml;

public class GetFoodItem {
	public int foodId,shopId;
    public int code,commentId;
    public String foodPic;
    public String foodDesc;
    public String foodUserId;
    public String foodUserName;
    public String foodDate;
    public float score;
    public String foodName;
    public String shopName;
    public String error;
    public ShopBaseInfo shop;
}
