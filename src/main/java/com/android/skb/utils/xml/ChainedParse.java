/*
 * Parses a shop-list XML reply into a ResultItem holding the code and error. Each ShopInfo entry
 * becomes a LinkedShopItem appended to the linkedShops list of the shared MfPreferences instance.
 * That list is not cleared here, so repeated calls add to it. Any exception is printed and null is
 * returned, but shops added before the failure stay in the shared list.
 */
package com.android.skb.utils.xml;

import com.android.skb.utils.MfPreferences;
import com.android.skb.vo.LinkedShopItem;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ChainedParse {

	public static ResultItem parse(String string ) {
		
		try {
			ResultItem resultItem = new ResultItem();
			StringReader sr = new StringReader(string);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities resolve to empty input, so no referenced DTD or file is read.
			db.setEntityResolver( new EntityResolver() {
				public InputSource resolveEntity( String publicId, String systemId ) {
					return new InputSource( new StringReader( "" ) );
				}
			} );
			Document doc = db.parse(is);
			Node n = doc.getFirstChild();
			n = n.getFirstChild();

			while( n != null ) {
				if( "Code".equals( n.getNodeName() ) ){
					resultItem.code = Integer.valueOf( n.getFirstChild().getNodeValue() );
				
				}else if( "Error".equals( n.getNodeName() ) ){
					// An empty Error element has no text child, and this check leaves error unset
					// instead of throwing.
					if( n.getFirstChild() != null )
						resultItem.error = n.getFirstChild().getNodeValue();
					
				}else if( "ShopInfos".equals( n.getNodeName() ) ) {
					Node child = n.getFirstChild();
					while( child != null ) {
						if( "ShopInfo".equals( child.getNodeName() ) ) {
							Node cc = child.getFirstChild();
							LinkedShopItem vo = new LinkedShopItem();
							while( cc != null ) {
								if( "ShopId".equals( cc.getNodeName() ) ) {
									// A ShopId with no text child or non-numeric text throws,
									// which makes the whole call return null.
									vo.shopId = Integer.valueOf( cc.getFirstChild().getNodeValue() );									
								}
								else if( "ShopName".equals( cc.getNodeName() ) ) {
									vo.shopTitle = cc.getFirstChild().getNodeValue();
								}
								else if( "ShopAddress".equals( cc.getNodeName() ) ) {
									vo.shopAddress = cc.getFirstChild().getNodeValue();
								}
								cc = cc.getNextSibling();
							}	
							// Each ShopInfo is appended even if some of its fields were absent,
							// and those fields keep their defaults.
							MfPreferences.getInstance().linkedShops.add( vo );
						}
						child = child.getNextSibling();
					}
				}
				n = n.getNextSibling();
			}
			return resultItem;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}

}
