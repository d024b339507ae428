/*
 * Turns a category-list XML reply into a CategoryItems. The walk goes over the root element's
 * children: it copies Code, Error and parentId into the result and adds one entry for each
 * category under categorys. Parsing errors are printed and swallowed, so the caller always gets an
 * object holding whatever was read before the failure.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CategoryItemParsing {

	public static CategoryItems parse( String string ) {

		CategoryItems items = new CategoryItems();

		try {
			StringReader sr = new StringReader( string );
			InputSource is = new InputSource( sr );
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities, including a DOCTYPE's DTD, are replaced by empty input, so the
			// parser reads nothing beyond the given string.
			db.setEntityResolver( new EntityResolver() {
				public InputSource resolveEntity( String publicId, String systemId ) {
					return new InputSource( new StringReader( "" ) );
				}
			} );
			Document doc = db.parse( is );
			Node root = doc.getFirstChild();
			Node n = root.getFirstChild();

			// Only element names are matched, so whitespace text nodes between elements fall
			// through every branch and are skipped.
			while( n != null ) {

				if( "Code".equals( n.getNodeName() ) ){
					// An element with no text child, or a Code that is not a number, throws here
					// and ends the walk early with the fields read so far.
					items.code = Integer.valueOf( n.getFirstChild().getNodeValue());
				
				}else if( "Error".equals( n.getNodeName() ) ){
					items.error = n.getFirstChild().getNodeValue();
					
				}else if( "parentId".equals( n.getNodeName() ) ) {
					items.type = n.getFirstChild().getNodeValue();
					
				}else if( "categorys".equals( n.getNodeName() ) ) {
					Node child = n.getFirstChild();
					while( child != null ) {
						if( "category".equals( child.getNodeName() ) ) {
							int categoryId = 0;
							String categoryName = "";
							Node cc = child.getFirstChild();
							// A category missing either child is still added, with id 0 or the
							// preset name in place of the missing value.
							while( cc != null ) {
								if( "categoryId".equals( cc.getNodeName() ) ) {
									categoryId = Integer.valueOf( cc.getFirstChild().getNodeValue() );
								}
								else if( "categoryName".equals( cc.getNodeName() ) ) {
									categoryName = cc.getFirstChild().getNodeValue();
								}
								cc = cc.getNextSibling();
							}	
							// Categories are appended in document order, and duplicate ids are
							// kept as separate entries.
							items.addCategory( categoryId, categoryName );						
						}
						child = child.getNextSibling();
					}
				}
								
				n = n.getNextSibling();
			}

		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		return items;
	}
	
}
