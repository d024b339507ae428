/*
 * Parses a single-food XML reply into one GetFoodItem. parse walks the root element's children,
 * taking Code and Error directly, the fields under Food, and ShopId and ShopName under Shop into
 * the flat shopId and shopName fields; the shop field is left null. Any exception is printed and
 * null is returned.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GetFoodParsing {

	public static GetFoodItem parse(String xml){

		try {
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			Node root = doc.getFirstChild();
			Node info = root.getFirstChild();
			// One item serves all children, so a later duplicate element overwrites the earlier
			// value.
			GetFoodItem item= new GetFoodItem();
			while(info != null) {
				if("Code".equals(info.getNodeName()))
				{
					item.code = Integer.valueOf(info.getFirstChild().getNodeValue());
				}
				else if("Error".equals(info.getNodeName()))
				{
					item.error = info.getFirstChild().getNodeValue();
				}
				else if("Food".equals(info.getNodeName()))
				{
					Node food = info.getFirstChild();
					while(food != null)
					{
						if("FoodId".equals(food.getNodeName()))
						{
							item.foodId = Integer.parseInt(food.getFirstChild().getNodeValue());
						}
						else if("FoodPic".equals(food.getNodeName()))
						{
							// FoodPic, FoodDesc, FoodUserId and FoodUserName allow an empty
							// element and keep null; the other tags here need text, or the parse
							// ends in null. Backslashes in the picture path become slashes, so
							// pics\1.jpg becomes pics/1.jpg.
							if(food.getFirstChild() != null)
								item.foodPic = food.getFirstChild().getNodeValue().replace("\\", "/");
						}
						else if("FoodDesc".equals(food.getNodeName()))
						{
							if(food.getFirstChild() != null)
								item.foodDesc = food.getFirstChild().getNodeValue();
						}
						else if("FoodUserId".equals(food.getNodeName()))
						{
							if(food.getFirstChild() != null)
								item.foodUserId = food.getFirstChild().getNodeValue();
						}
						else if("FoodUserName".equals(food.getNodeName()))
						{
							if(food.getFirstChild() != null)
								item.foodUserName = food.getFirstChild().getNodeValue();
						}
						else if("FoodDate".equals(food.getNodeName()))
						{
							item.foodDate = food.getFirstChild().getNodeValue();
						}
						else if("FoodScore".equals(food.getNodeName()))
						{
							// Float.parseFloat throws on non-numeric text, which makes parse
							// return null.
							item.score = Float.parseFloat(food.getFirstChild().getNodeValue());
						}
						else if("FoodName".equals(food.getNodeName()))
				 		{
							item.foodName = food.getFirstChild().getNodeValue();
				 		}
						food = food.getNextSibling();
					}
				}
				else if("Shop".equals(info.getNodeName()))
				{
					Node shop = info.getFirstChild();
					while(shop != null)
					{
						if ("ShopId".equals(shop.getNodeName())) {
							item.shopId = Integer.valueOf(shop.getFirstChild()
									.getNodeValue());
						} else if ("ShopName".equals(shop.getNodeName())) {
							item.shopName = shop.getFirstChild().getNodeValue();
						}
				 	   shop = shop.getNextSibling();
					}
				}
				info = info.getNextSibling();
			}

		
			
			return item;
			
		} catch (Exception e) {
			e.printStackTrace();
			try 
			{
				return null;
			} 
			catch (Exception e1)
			{
				e.printStackTrace();
			}
		}
		return null;

	}
}
