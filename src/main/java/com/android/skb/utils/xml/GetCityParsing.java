/*
 * Reads a region-list XML reply into a GetAllAreaResult. Code sets the status, and every Region
 * under Regions becomes a GetCityItem with id, name and center coordinates. Error elements are not
 * read. Any exception prints its trace and yields null instead of a partial result.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GetCityParsing {
	
	public static GetAllAreaResult parse(String string ){
		
		try {
			// GetAllAreaResult is a non-static inner class, so this static method needs a
			// throwaway GetCityParsing instance to create it.
			GetAllAreaResult getAllAreaResult = new GetCityParsing().new GetAllAreaResult();
			StringReader sr = new StringReader( string );
			InputSource is = new InputSource( sr );
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities resolve to empty input, so only the given string is parsed.
			db.setEntityResolver( new EntityResolver() {
				public InputSource resolveEntity( String publicId, String systemId ) {
					return new InputSource( new StringReader( "" ) );
				}
			} );
			Document doc = db.parse( is );
			Node root = doc.getFirstChild();
			Node n = root.getFirstChild();
			
			while( n != null ) {
				if( "Code".equals( n.getNodeName() ) ){
					
					getAllAreaResult.code = Integer.valueOf( n.getFirstChild().getNodeValue());
					
				}
				else if( "Regions".equals( n.getNodeName() ) ) {
							
					Node child = n.getFirstChild();
					while( child != null ) {
						if( "Region".equals( child.getNodeName() ) ) {
							Node cc = child.getFirstChild();
							GetCityItem cityItem = new GetCityItem();
							while( cc != null ) {
								if( "RegionId".equals( cc.getNodeName() ) ) {
									
									// Integer.parseInt and Double.parseDouble throw on a missing
									// or non-numeric value, which turns the whole call into null.
									cityItem.cityId = Integer.parseInt(cc.getFirstChild().getNodeValue());
									
								}
								else if( "RegionName".equals( cc.getNodeName() ) ) {
									
									// An empty RegionName leaves cityName null instead of failing
									// the parse.
									if( cc.getFirstChild() != null ){
										String areaName = cc.getFirstChild().getNodeValue();
										
										cityItem.cityName = areaName;
									}

								}
								else if( "CenterLatitude".equals( cc.getNodeName() ) ) {
									
									// Coordinates are parsed as plain decimals, for example
									// "31.25" becomes 31.25.
									cityItem.centerLatitude = Double.parseDouble(cc.getFirstChild().getNodeValue());
									
								}
								else if( "CenterLongitude".equals( cc.getNodeName() ) ) {
									
									cityItem.centerLongitude = Double.parseDouble(cc.getFirstChild().getNodeValue());
									
								}
								cc = cc.getNextSibling();
							}
							// Added after its children are read, so a Region missing a field keeps
							// that field's default of 0 or 0.0.
							getAllAreaResult.addArea(cityItem);
						}
						child = child.getNextSibling();
					}
				}
								
				n = n.getNextSibling();
			}
			return getAllAreaResult;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
		
	}
	
	
	/**
	 * Holds the status code and the regions in document order. addArea only appends and does no
	 * duplicate check.
	 */
	public class GetAllAreaResult{
		
		public int code;
		public ArrayList<GetCityItem> cityList = new ArrayList<GetCityItem>();
		
		public void addArea(GetCityItem vo){
			cityList.add(vo);
		}
	}

}
