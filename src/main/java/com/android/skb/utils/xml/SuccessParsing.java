/*
 * Reads a generic status reply into ResultItem, taking only Code and Error from the children of
 * the first document node and ignoring any other elements. Exceptions from parsing or number
 * conversion are printed and make the result null.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SuccessParsing {  

	public static ResultItem parsingSuccess(String xml) {
		ResultItem result;
		try {
			result = new ResultItem();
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
			// Text nodes from whitespace fall through both branches.
			while(currentNode != null) {
				if("Code".equals(currentNode.getNodeName())) {
					// If there is no Code element, code keeps the ResultItem default of 9999. An
					// empty Code element throws, and the method returns null.
					result.code = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
				}else if("Error".equals(currentNode.getNodeName())) {
					if(currentNode.getFirstChild() != null){
						result.error = currentNode.getFirstChild().getNodeValue();
					}
				}
				currentNode = currentNode.getNextSibling();
			}
			
		} catch (Exception e) {
			// The inner try returns null whether or not printing the trace itself throws.
			try {
				e.printStackTrace();
				return null;
			}catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return result;
	}
	
}
