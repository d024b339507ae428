/*
 * Parses quick-search XML replies whose ShopTypes element lists ShopType entries, turning each
 * entry into a FastseekItem. The two methods share the same walk and differ only in their target
 * list: parseCoupon refills the static MfPreferences.fastSeekCoupon and parse refills
 * MfPreferences.fastSeek. Each method clears its list before parsing, so the list reflects only
 * the latest reply, and the returned ResultItem carries just the Code and Error values. On any
 * exception the stack trace is printed and null is returned, while the items added before the
 * failure stay in the list.
 */
package com.android.skb.utils.xml;

import com.android.skb.utils.MfPreferences;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class FastseekParse {
	
	public static ResultItem parseCoupon(String string ){
		ResultItem resultItem = new ResultItem();
		// Cleared before the try block, so a reply that fails to parse still empties the list,
		// leaving at most the entries read before the failure.
		MfPreferences.fastSeekCoupon.clear();
		
		try {
			StringReader sr = new StringReader(string);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities resolve to empty input, so the parser loads nothing beyond the
			// given string.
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
					resultItem.code = Integer.valueOf( n.getFirstChild().getNodeValue());
					
				}
				else if( "Error".equals( n.getNodeName() ) ){
					// Error must have a text child here, because an empty Error throws and the
					// method returns null.
					resultItem.error = n.getFirstChild().getNodeValue();
				
				} 
				else if( "ShopTypes".equals( n.getNodeName() ) ) {
					Node node = n.getFirstChild();
					while( node != null ) {
						if( "ShopType".equals( node.getNodeName() ) ) {
							Node child = node.getFirstChild();
							FastseekItem vo = new FastseekItem();
							while( child != null ) {
								if( "DirectShopId".equals( child.getNodeName() ) ) {
									// getTextContent reads the element's text without needing a
									// separate text child, so name and picture fields never throw.
									// An id or type that is not a number still makes
									// Integer.valueOf throw, and the result becomes null.
									vo.fastseekID = Integer.valueOf( child.getTextContent() );
								}
								else if( "DirectShopName".equals( child.getNodeName() ) ) {
									vo.fastseekName = child.getTextContent();
								}
								else if( "DirectShopType".equals( child.getNodeName() ) ) {
									vo.shopType = Integer.valueOf( child.getTextContent() );
								}
								else if( "DirectShopPic".equals( child.getNodeName() ) ) {
									vo.fastseekPic = child.getTextContent();
								}
								else if( "DirectContentId".equals( child.getNodeName() ) ) {
									vo.contentId = child.getTextContent();
									}
								
								
								child = child.getNextSibling();
							}
							// Each ShopType is appended once its children are read, even if some
							// were missing, and the missing fields keep their defaults.
							MfPreferences.fastSeekCoupon.add( vo );
						}
						node = node.getNextSibling();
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
	

	public static ResultItem parse(String string ){
		ResultItem resultItem = new ResultItem();
		// Mirrors parseCoupon step for step; only the list that is cleared and filled differs, so
		// a change to the tag handling in one belongs in both.
		MfPreferences.fastSeek.clear();
		
		try {
			StringReader sr = new StringReader(string);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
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
					resultItem.code = Integer.valueOf( n.getFirstChild().getNodeValue());
					
				}
				else if( "Error".equals( n.getNodeName() ) ){
					resultItem.error = n.getFirstChild().getNodeValue();
				
				} 
				else if( "ShopTypes".equals( n.getNodeName() ) ) {
					Node node = n.getFirstChild();
					while( node != null ) {
						if( "ShopType".equals( node.getNodeName() ) ) {
							Node child = node.getFirstChild();
							FastseekItem vo = new FastseekItem();
							while( child != null ) {
								if( "DirectShopId".equals( child.getNodeName() ) ) {
									// Tag names are compared case-sensitively, so an element
									// spelled DirectShopID would be ignored.
									vo.fastseekID = Integer.valueOf( child.getTextContent() );
								}
								else if( "DirectShopName".equals( child.getNodeName() ) ) {
									vo.fastseekName = child.getTextContent();
								}
								else if( "DirectShopType".equals( child.getNodeName() ) ) {
									vo.shopType = Integer.valueOf( child.getTextContent() );
								}
								else if( "DirectShopPic".equals( child.getNodeName() ) ) {
									vo.fastseekPic = child.getTextContent();
								}
								else if( "DirectContentId".equals( child.getNodeName() ) ) {
									vo.contentId = child.getTextContent();
									}
								
								
								child = child.getNextSibling();
							}
							MfPreferences.fastSeek.add( vo );
						}
						node = node.getNextSibling();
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
