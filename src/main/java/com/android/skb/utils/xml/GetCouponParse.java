/*
 * Parses a single-coupon XML reply into a CouponItem. Code and Error come from the root's direct
 * children, and the Coupon element's Title, Content, Picture, ShopId and CouponId children fill
 * the coupon fields. On any exception the trace is printed and null is returned rather than the
 * half-filled item.
 */
package com.android.skb.utils.xml;

import com.android.skb.model.CouponItem;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GetCouponParse {

	public static CouponItem parse(String string ) {
		CouponItem items = new CouponItem();
		try {
			StringReader sr = new StringReader(string);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities are replaced by empty input, so parsing reads nothing beyond the
			// string.
			db.setEntityResolver( new EntityResolver() {
				public InputSource resolveEntity( String publicId, String systemId ) {
					return new InputSource( new StringReader( "" ) );
				}
			} );
			Document doc = db.parse(is);
			Node root = doc.getFirstChild();
			Node n = root.getFirstChild();

			while( n != null ) {
				
				if( "Code".equals( n.getNodeName() ) ){
					items.code = Integer.valueOf( n.getFirstChild().getNodeValue());
				
				}else if( "Error".equals( n.getNodeName() ) ){
					// Unlike the other parsers that check first, an empty Error element here
					// throws, and the method returns null.
					items.error = n.getFirstChild().getNodeValue();
				}
           		else if( "Coupon".equals( n.getNodeName() ) ) {
					Node child = n.getFirstChild();
					while( child != null ) {
							
						if( "Title".equals( child.getNodeName() ) ) {
							items.couponTitle = child.getFirstChild().getNodeValue();
						}
						else if( "Content".equals( child.getNodeName() ) ) {
							// The Java literal matches the four characters backslash, r,
							// backslash, n as written in the text and replaces them with a real
							// newline. For example, Line1\r\nLine2 written with literal
							// backslashes becomes two lines.
							items.couponContent = child.getFirstChild().getNodeValue().replace("\\r\\n", "\n");
						}
						else if( "Picture".equals( child.getNodeName() ) ) {
							// Backslashes become forward slashes, for example img\c.jpg becomes
							// img/c.jpg.
							items.couponPic = child.getFirstChild().getNodeValue().replace("\\", "/");
						}
						else if( "ShopId".equals( child.getNodeName() ) ) {
							// ShopId and CouponId must be numeric, because other text throws
							// NumberFormatException and the method returns null.
							items.shopId = Integer.valueOf( child.getFirstChild().getNodeValue() );
						}
						else if( "CouponId".equals( child.getNodeName() ) ) {
							items.couponId = Integer.valueOf( child.getFirstChild().getNodeValue() );
						}
						child = child.getNextSibling();
					
					}				
				}								
				n = n.getNextSibling();
			}
			return items;

		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		return null;
	}
	
}
