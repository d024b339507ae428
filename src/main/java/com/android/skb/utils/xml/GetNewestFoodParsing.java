/*
 * Parses a newest-foods XML reply, putting the foods into the shared list
 * MfPreferences.newestFoods and returning only the status in a ResultItem. The list is cleared
 * first, then each Food element becomes a GetFoodItem with id, name, picture, score and a nested
 * ShopBaseInfo built from its Shop child, appended in document order. If parsing fails partway,
 * foods already added stay in the list while null is returned.
 */
package com.android.skb.utils.xml;

import com.android.skb.utils.MfPreferences;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GetNewestFoodParsing {
	public static ResultItem parse(String xml) {

		ResultItem item = new ResultItem();
		// Clearing happens before the try, so the old list is emptied even when this reply then
		// fails to parse.
		MfPreferences.newestFoods.clear();
		

		try 
		{

			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			Node root = doc.getFirstChild();
			Node info = root.getFirstChild();
			while(info != null) {
				if("Code".equals(info.getNodeName()))
				{
					item.code = Integer.valueOf(info.getFirstChild().getNodeValue());
				}
				else if("Error".equals(info.getNodeName()))
				{
					item.error = info.getFirstChild().getNodeValue();
				}
				else if("Foods".equals(info.getNodeName()))
				{
					Node foods = info.getFirstChild();
					while(foods != null)
					{
						Node food;
						if("Food".equals(foods.getNodeName()))
						{
							GetFoodItem foodItem = new GetFoodItem();
							food = foods.getFirstChild();
							while(food != null)
							{
								if("FoodId".equals(food.getNodeName()))
								{
									foodItem.foodId = Integer.valueOf(food.getFirstChild().getNodeValue());
								}
								else if("FoodName".equals(food.getNodeName()))
								{
									foodItem.foodName = food.getFirstChild().getNodeValue();
								}
								else if("FoodPic".equals(food.getNodeName()))
								{
									// The picture path is kept exactly as sent, with no backslash
									// rewrite.
									foodItem.foodPic = food.getFirstChild().getNodeValue();
								}
								else if("FoodScore".equals(food.getNodeName()))
								{
									foodItem.score = Float.valueOf(food.getFirstChild().getNodeValue());
								}
								else if("Shop".equals(food.getNodeName()))
								{
									// A fresh ShopBaseInfo per Shop element; Longitude and
									// Latitude are parsed as doubles, so non-numeric text ends the
									// parse with null.
									ShopBaseInfo shopinfo = new ShopBaseInfo();
									Node shop = food.getFirstChild();
									while(shop != null)
									{
										if("ShopId".equals(shop.getNodeName()))
										{
											shopinfo.shopId = Integer.valueOf(shop.getFirstChild().getNodeValue());
										}
										else if("ShopName".equals(shop.getNodeName()))
										{
											shopinfo.shopName = shop.getFirstChild().getNodeValue();
										}
										else if("Longitude".equals(shop.getNodeName()))
										{
											shopinfo.longitude =Double.valueOf(shop.getFirstChild().getNodeValue());
										}
										else if("Latitude".equals(shop.getNodeName()))
										{
											shopinfo.latitude =Double.valueOf(shop.getFirstChild().getNodeValue());
										}
										shop = shop.getNextSibling();
									}
									foodItem.shop = shopinfo;
								}
								
								food = food.getNextSibling();
							}
							
							// The item is added only after all its children are read, so a failure
							// inside a Food leaves that food out of the list.
							MfPreferences.newestFoods.add(foodItem);
						}
						foods = foods.getNextSibling();
					}
			
				}

				info = info.getNextSibling();
			}
			return item;

		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
		return null;

	}
}
