/*
 * Converts an announcement XML reply into AnnounceItems. The walk reads Code and Error from the
 * root's children. For each Announce under Announces it then gathers the raw text of the id,
 * TITLE, SMALL_PIC, BIG_PIC, CONTENT, TYPE, LINKTYPE, LINKID, UPDATE and ANN_SEQ children. It
 * hands these to AnnounceItems.add, which does the numeric conversion.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GetAnnouncesParsing {

	/**
	 * Never returns null; a failure keeps the announcements added before it.
	 */
	public static AnnounceItems parseAnnounces(String string ) {
		AnnounceItems items = new AnnounceItems();

		try {
			StringReader sr = new StringReader(string);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities are replaced by empty input, so the parser never reads a
			// referenced DTD or file.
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
					// A Code or Error element without a text child throws here, so the result
					// keeps its default code and no announcements.
					items.code = Integer.valueOf( n.getFirstChild().getNodeValue() );
				
				}else if( "Error".equals( n.getNodeName() ) ){
					items.error = n.getFirstChild().getNodeValue();
					
				}else if( "Announces".equals( n.getNodeName() ) ) {
					Node child = n.getFirstChild();
					while( child != null ) {
						if( "Announce".equals( child.getNodeName() ) ) {
							Node cc = child.getFirstChild();
							// These holders are reset for every Announce, so a missing child never
							// inherits the previous item's value.
							String an_id = null;
							String title = null;
							String smallPic = null;
							String bigPic = null;
							String content = null;
							String type = null;
							String linkType = null;
							String linkId = null;
							String updateDate = null;
							// ANN_SEQ defaults to "0" so it may be omitted. A missing id, TYPE or
							// LINKTYPE instead reaches add as null and makes its numeric
							// conversion throw.
							String an_seq = "0";
							while( cc != null ) {
								if( "id".equals( cc.getNodeName() ) ) {
									// Every child except LINKID needs a text node, so an empty
									// TITLE, CONTENT or similar element throws here and ends the
									// parse.
									an_id = cc.getFirstChild().getNodeValue();
								}
								else if( "TITLE".equals( cc.getNodeName() ) ) {
									title = cc.getFirstChild().getNodeValue();
								}
								else if( "SMALL_PIC".equals( cc.getNodeName() ) ) {
									// Backslashes in picture paths become forward slashes, for
									// example pics\a.png becomes pics/a.png.
									smallPic = cc.getFirstChild().getNodeValue().replace("\\", "/");
								}
								else if( "BIG_PIC".equals( cc.getNodeName() ) ) {
									bigPic = cc.getFirstChild().getNodeValue().replace("\\", "/");
								}
								else if( "CONTENT".equals( cc.getNodeName() ) ) {
									content = cc.getFirstChild().getNodeValue();
								}
								else if( "TYPE".equals( cc.getNodeName() ) ) {
									type = cc.getFirstChild().getNodeValue();
								}
								else if( "LINKTYPE".equals( cc.getNodeName() ) ) {
									linkType = cc.getFirstChild().getNodeValue();
								}
								else if( "LINKID".equals( cc.getNodeName() ) ) {
									// LINKID may be empty. In that case linkId stays null, and add
									// stores it as is.
									if( cc.getFirstChild() != null )
										linkId = cc.getFirstChild().getNodeValue();
								}
								else if( "UPDATE".equals( cc.getNodeName() ) ) {
									updateDate = cc.getFirstChild().getNodeValue();
								}
								else if( "ANN_SEQ".equals( cc.getNodeName() ) ) {
									an_seq = cc.getFirstChild().getNodeValue();
								}
								cc = cc.getNextSibling();
							}		
							// Called only after all children are read, because add takes every
							// field at once and converts them together.
							items.add( an_id, title, smallPic, bigPic, content, type, linkType, linkId, updateDate, an_seq );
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
