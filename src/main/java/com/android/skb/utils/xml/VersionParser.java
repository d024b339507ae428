/*
 * Parses a version-check reply into VersionItem, matching Code, Error, Version, ForceUpdate, Url
 * and VerDesc among the children of the first document node. Missing elements leave their field at
 * the Java default, and any exception makes the call return null.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class VersionParser {
	public static VersionItem parse(String xml) {
		VersionItem result;
		try{
			result = new VersionItem();
		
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
			
			// Whitespace between elements is visited as text nodes, which every branch ignores.
			while(currentNode != null)
			{
				
				if("Code".equals(currentNode.getNodeName())) {
					result.code = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
				}else if("Error".equals(currentNode.getNodeName())) {
					// Every branch needs text, so even an empty Error or VerDesc throws
					// NullPointerException and the whole result is discarded.
					result.error = currentNode.getFirstChild().getNodeValue();
				}else if("Version".equals(currentNode.getNodeName())) {
					result.version = currentNode.getFirstChild().getNodeValue();
				}else if("ForceUpdate".equals(currentNode.getNodeName())) {
					// ForceUpdate text is converted to an int, so 1 becomes 1, while a value like
					// yes throws and the call returns null.
					result.forceUpdate = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
				}else if("Url".equals(currentNode.getNodeName())) {
					result.apkAddr = currentNode.getFirstChild().getNodeValue();
				}else if("VerDesc".equals(currentNode.getNodeName())) {
					result.verDesc = currentNode.getFirstChild().getNodeValue();
				}
				currentNode = currentNode.getNextSibling();
			}
			return result;
		}catch(Exception e){
			return null;
		}
	}
}
