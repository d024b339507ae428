/*
 * Parses a top-shops reply, putting its Code and Error in a ResultItem and adding each Shop under
 * Shops to the shared topShops list of the MfPreferences instance. The shops are published as a
 * side effect rather than returned, so callers read the list after the call. Entries are added
 * without clearing the list first, so repeated calls append to whatever it already holds. Any
 * exception gives null.
 */
package com.android.skb.utils.xml;

import com.android.skb.utils.MfPreferences;
import com.android.skb.vo.LinkedShopItem;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class TopShopParsing {
	
	public static ResultItem parse(String xml) {
		ResultItem vo;
		try{
			vo = new ResultItem();
			
			StringReader stringReader =  new StringReader(xml);
			InputSource inputSource =   new   InputSource(stringReader);
			DocumentBuilderFactory dbFac =   DocumentBuilderFactory.newInstance() ;
			try {
				dbFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder builder =  dbFac.newDocumentBuilder() ;
			Document doc = builder.parse(inputSource) ;
			Node root = doc.getFirstChild(); 
			Node currentNode = root.getFirstChild();
			while(currentNode != null) {
				if("Code".equals(currentNode.getNodeName())) {
					vo.code = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
				}else if("Error".equals(currentNode.getNodeName())) {
					if(currentNode.getFirstChild() != null){
						vo.error = currentNode.getFirstChild().getNodeValue();
					}
				}else if("Shops".equals(currentNode.getNodeName())) {
					Node shopNode = currentNode.getFirstChild();
					while(shopNode != null){
						if("Shop".equals(shopNode.getNodeName())) {
							// A new item is made for each Shop element, and fields absent from the
							// XML are left as constructed.
							LinkedShopItem linkedShop = new LinkedShopItem();
							Node shopDetailNode = shopNode.getFirstChild();
							while(shopDetailNode != null) {
								if("ShopId".equals(shopDetailNode.getNodeName())) {
									// ShopId, ShopTitle, the coordinates and IsTop must have text.
									// An empty one throws, and the method returns null while shops
									// added earlier stay in the list.
									linkedShop.shopId = Integer.valueOf(shopDetailNode.getFirstChild().getNodeValue());
								}else if("ShopTitle".equals(shopDetailNode.getNodeName())) {
									linkedShop.shopTitle = shopDetailNode.getFirstChild().getNodeValue();
								}else if("ShopAddress".equals(shopDetailNode.getNodeName())) {
									if(shopDetailNode.getFirstChild() != null){
										linkedShop.shopAddress = shopDetailNode.getFirstChild().getNodeValue();
									}
								}else if("ShopLongitude".equals(shopDetailNode.getNodeName())) {
									linkedShop.longitude = Double.valueOf(shopDetailNode.getFirstChild().getNodeValue());
								}else if("ShopLatitude".equals(shopDetailNode.getNodeName())) {
									linkedShop.latitude = Double.valueOf(shopDetailNode.getFirstChild().getNodeValue());
								}else if("IsTop".equals(shopDetailNode.getNodeName())) {
									linkedShop.isTop = shopDetailNode.getFirstChild().getNodeValue();
								}
								shopDetailNode = shopDetailNode.getNextSibling();
							}
							// A shop is added only after all its detail nodes are read, so one
							// that fails partway through is never added.
							MfPreferences.getInstance().topShops.add(linkedShop);
							
						}
						shopNode = shopNode.getNextSibling();
					}
				}
				currentNode = currentNode.getNextSibling();
			}
			return vo;
		}catch(Exception e){
			try {
				e.printStackTrace();
				return null;
			}catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
	} 
}
