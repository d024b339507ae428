/*
 * Parses a shop-detail XML reply into one GetShopItem. parsingArticle echoes the raw text to
 * standard output, sets up empty foods and ShopPics lists, then walks the root element's children:
 * flat tags such as ShopId, ShopName and Region fill fields, ShopPics collects picture paths,
 * Foods calls addFood per Food, and Coupons builds a fresh coupon list. The lists are set before
 * the loop because addFood and the picture step append to them. Any exception is printed and null
 * is returned.
 */
package com.android.skb.utils.xml;

import com.android.skb.model.CouponItem;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GetShopParsing {

	public static GetShopItem parsingArticle(String xml){

		try {
			System.out.println(xml);
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			Node root = doc.getFirstChild();
			Node info = root.getFirstChild();
			GetShopItem vo= new GetShopItem();
			// tupians is the same list object as vo.ShopPics, so adding to it below fills the
			// item's picture list.
			List<String> tupians = new ArrayList<String>();
			vo.foods = new ArrayList<GetShopItem.FoodItem>();
			vo.ShopPics = tupians;
			while(info != null) {
				if("Code".equals(info.getNodeName()))
				{
					vo.code = Integer.valueOf(info.getFirstChild().getNodeValue());
				}
				else if("Error".equals(info.getNodeName()))
				{
					vo.error = info.getFirstChild().getNodeValue();
				}
				else if("ShopId".equals(info.getNodeName()))
				{
					// The shop id and name go into article_id and article_title.
					vo.article_id = Integer.parseInt(info.getFirstChild().getNodeValue());
				}
				else if("ShopName".equals(info.getNodeName()))
				{
					vo.article_title = info.getFirstChild().getNodeValue();
				}
				else if("Region".equals(info.getNodeName()))
				{
					vo.region = info.getFirstChild().getNodeValue();
				}
				else if("ShopAddress".equals(info.getNodeName()))
				{
					vo.address = info.getFirstChild().getNodeValue();
				}
				else if("ShopPhone".equals(info.getNodeName()))
				{
					vo.article_phonenumber = info.getFirstChild().getNodeValue();
				}
				else if("ShopTraffic".equals(info.getNodeName()))
				{
					vo.traffic = info.getFirstChild().getNodeValue();
				}
				else if("ChainId".equals(info.getNodeName()))
				{
					vo.chainId = Integer.valueOf(info.getFirstChild().getNodeValue());
				}
				else if("ShopConsume".equals(info.getNodeName()))
				{
					vo.consume = info.getFirstChild().getNodeValue();
				}
				else if("Langitude".equals(info.getNodeName()))
				{
					vo.longitude = Double.parseDouble(info.getFirstChild().getNodeValue());
				}
				else if("Latitude".equals(info.getNodeName()))
				{
					vo.latitude = Double.parseDouble(info.getFirstChild().getNodeValue());
				}
				else if("ShopPics".equals(info.getNodeName()))
				{
					Node ShopPic = info.getFirstChild();
					while(ShopPic != null)
					{
						// A picture element with no text is skipped instead of failing; others get
						// backslashes turned into slashes.
						if (ShopPic.getFirstChild() != null) { 
						String pic = ShopPic.getFirstChild().getNodeValue();
						tupians.add(pic.replace("\\", "/"));
						}
						
						ShopPic = ShopPic.getNextSibling();
					}
				}
				else if("Foods".equals(info.getNodeName()))
				{
					Node Food = info.getFirstChild();
						while(Food != null)
						{
							if("Food".equals(Food.getNodeName()))
							{
								Node Foodshuxing = Food.getFirstChild();									
								// Defaults for a Food lacking a tag: id 0, empty picture and name,
								// score 0.
								int foodId = 0;
								String picName="";
								String name="";
								float score = 0;
								while (Foodshuxing != null)
									{
									if ("FoodId".equals(Foodshuxing.getNodeName())) 
													{
														foodId = Integer.parseInt(Foodshuxing.getFirstChild().getNodeValue());
									
													} 
										else if ("FoodPic".equals(Foodshuxing.getNodeName())) 
													{
														String pic = Foodshuxing.getFirstChild().getNodeValue();
														picName = pic.replace("\\","/");
									
													} 
										else if ("FoodName".equals(Foodshuxing.getNodeName())) 
													{
														name = Foodshuxing.getFirstChild().getNodeValue();
														
													} 
										else if ("ScoreName".equals(Foodshuxing.getNodeName())) 
													{
														score = Float.valueOf(Foodshuxing.getFirstChild().getNodeValue());
													}
											Foodshuxing = Foodshuxing.getNextSibling();
										}
									vo.addFood(foodId, picName, name, score);
									}									
								Food = Food.getNextSibling();
							}
				}
				else if("Coupons".equals(info.getNodeName()))
				{
					// coupons is created only when a Coupons element appears, so without one it
					// stays null; a second Coupons element replaces the list.
					vo.coupons = new ArrayList<CouponItem>();
					Node coupons = info.getFirstChild();
					while(coupons != null)
					{
						if("Coupon".equals(coupons.getNodeName()))
						{
							Node coupon = coupons.getFirstChild();
							CouponItem couponItem = new CouponItem();
							
							while(coupon != null)
							{
								if("Title".equals(coupon.getNodeName()))
								{
									couponItem.couponTitle = coupon.getFirstChild().getNodeValue();
								}
								else if("Content".equals(coupon.getNodeName()))
								{
									String content = coupon.getFirstChild().getNodeValue();
									// Replaces the four-character text backslash-r-backslash-n
									// with a real newline, so reply text "a\r\nb" becomes two
									// lines, a and b.
									couponItem.couponContent = content.replace("\\r\\n", "\n");
								}
								else if("Picture".equals(coupon.getNodeName()))
								{
									String pic = coupon.getFirstChild().getNodeValue();
									couponItem.couponPic = pic.replace("\\", "/");
								}
								else if("ShopId".equals(coupon.getNodeName()))
								{
									couponItem.shopId = Integer.valueOf(coupon.getFirstChild().getNodeValue());
								}
								else if("CouponId".equals(coupon.getNodeName()))
								{
									couponItem.couponId = Integer.valueOf(coupon.getFirstChild().getNodeValue());
								}
								coupon = coupon.getNextSibling();
							}
							// Each Coupon element becomes one CouponItem, appended in document
							// order.
							vo.addCoupon(couponItem);
						}
						coupons = coupons.getNextSibling();
					}
				}
				info = info.getNextSibling();
			}
			
			return vo;
			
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
