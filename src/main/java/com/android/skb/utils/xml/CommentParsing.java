/*
 * Builds a CommentItems from a comment-list XML reply by walking the root element's children. Code
 * and Error set the status, and every Comment under Comments becomes a CommentItem. Only the
 * UserName, Desc and CommentDate children are read, so commentId and foodUserId stay unset. On any
 * exception the trace is printed and the partly filled result is still returned, never null.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CommentParsing {
	
	
	
	
	public static CommentItems parse(String string ) {
		
		
		
		CommentItems items = new CommentItems();

		try {
			StringReader sr = new StringReader(string);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities are replaced by empty input, so parsing reads nothing outside the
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
					// An empty Error element is skipped rather than dereferenced.
					if( n.getFirstChild() != null ){
						items.error = n.getFirstChild().getNodeValue();
					}
					
				}else if( "Comments".equals( n.getNodeName() ) ) {
					
					Node child = n.getFirstChild();
					while( child != null ) {
						if( "Comment".equals( child.getNodeName() ) ) {
							
							Node cc = child.getFirstChild();
							CommentItem vo = new CommentItem();
							while( cc != null ) {
								
								if( "UserName".equals( cc.getNodeName() ) ) {
									// A UserName, Desc or CommentDate element with no text child
									// throws and stops the whole parse. Comments added before it
									// remain in the result.
									vo.foodUserName = cc.getFirstChild().getNodeValue();
									System.out.println(vo.foodUserName);
								}
								else if( "Desc".equals( cc.getNodeName() ) ) {
									vo.foodDesc = cc.getFirstChild().getNodeValue();
								}
								else if( "CommentDate".equals( cc.getNodeName() ) ) {
									vo.foodDate = cc.getFirstChild().getNodeValue();
								}
								
								cc = cc.getNextSibling();
							}
							
							// Added only after all its children are read, so a Comment with none
							// of the known children still yields an item with null fields.
							items.add(vo);
							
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
