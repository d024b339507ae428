/*
 * Parses the current-city XML reply into one GetCityItem; its Code, RegionId and RegionName sit
 * directly under the root, and the coordinates are left unset. Exceptions print a trace and give
 * null.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GetCurrentCityParsing {
	
	public static GetCityItem parse(String string) {
		
		try{
			
			StringReader sr = new StringReader(string);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities resolve to empty input, so no DTD or file outside the string is
			// read.
			db.setEntityResolver( new EntityResolver() {
				public InputSource resolveEntity( String publicId, String systemId ) {
					return new InputSource( new StringReader( "" ) );
				}
			} );
			Document doc = db.parse(is);
			Node root = doc.getFirstChild();
			Node n = root.getFirstChild();
			
			GetCityItem getCityItem = new GetCityItem();
			while(n != null){
				if("Code".equals(n.getNodeName())){
					
					// getTextContent reads an element's text without needing a separate text
					// child. Integer.valueOf still throws on text that is not a number, which
					// makes the call return null.
					getCityItem.code = Integer.valueOf(n.getTextContent());
					
				}else if("RegionId".equals(n.getNodeName())){
					
					getCityItem.cityId = Integer.valueOf(n.getTextContent());
					
				}else if("RegionName".equals(n.getNodeName())){
					
					getCityItem.cityName = n.getTextContent();
					
				}
				n = n.getNextSibling();
			}
			// Fields whose elements were absent keep their defaults, so a reply without RegionId
			// returns cityId 0.
			return getCityItem;
			
		}catch (Exception e) {
		
			e.printStackTrace();
		
		}
		return null;
	}
	
}
