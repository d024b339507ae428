/*
 * Holds one shop's details as filled by GetShopParsing, plus its coupons, foods and picture paths.
 * addCoupon and addFood append to the coupons and foods lists, which start null, so each list must
 * be assigned before its add method is called.
 */
package com.android.skb.utils.xml;

import com.android.skb.model.CouponItem;

import java.util.List;

public class GetShopItem {
	public int article_id;
    public String subnode_category_id;
    public String article_title;
    public String small_pic;
    public String content;
    public String region;
    public String address;
    public String traffic;
    public String consume;
    public String bhours;
    public String article_phonenumber;
    public Double longitude;
    public Double latitude;
    public int chainId;
    
    public int code;
    public String error;
    
    public List<CouponItem> coupons;
    public void addCoupon(CouponItem item)
    {
    	coupons.add(item);
    }
    
    /**
     * Inner class, so each FoodItem belongs to an enclosing GetShopItem; addFood creates them.
     */
    public class FoodItem{
    	public int foodId;
    	public String foodName;
    	public String picName;
    	public float score;
    }
    
    /**
     * Builds a FoodItem from the four values and appends it, keeping call order in foods.
     */
    public void addFood(int foodId, String picName, String foodName,float score)
    {
    	FoodItem item = new FoodItem();
    	item.foodId = foodId;
    	item.picName = picName;
    	item.foodName = foodName;
    	item.score = score;
    	foods.add(item);
    }
    
    public List<FoodItem> foods;
    public List<String> ShopPics;
    
}
