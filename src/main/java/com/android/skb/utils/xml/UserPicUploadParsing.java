/*
 * Parses a picture-upload reply into UserPicXml, reading Code, Error and Pic from the children of
 * the first document node. A failure while parsing or converting Code returns null; otherwise the
 * filled object is returned.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class UserPicUploadParsing {
	/**
	 * This is an instance method because UserPicXml is a non-static inner class built from this
	 * parser.
	 */
	public UserPicXml parse(String xml) {
		UserPicXml upv;
		try{
			upv = new UserPicXml();
			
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
			while(currentNode != null) {
				if("Code".equals(currentNode.getNodeName())) {
					// Code is read without a null check, so an empty Code element makes the call
					// return null, unlike an empty Error or Pic.
					upv.code = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
				}else if("Error".equals(currentNode.getNodeName())) {
					if(currentNode.getFirstChild() != null){
						upv.error = currentNode.getFirstChild().getNodeValue();
					}
				}else if("Pic".equals(currentNode.getNodeName())) {
					if(currentNode.getFirstChild() != null){
						upv.pic = currentNode.getFirstChild().getNodeValue();
					}
				}
				currentNode = currentNode.getNextSibling();
			}
			return upv;
		}catch(Exception e){
			try {
				e.printStackTrace();
				return null;
			}catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
	} 
	
	/**
	 * When the reply has no Code element, code here defaults to 0, not to 9999 as in ResultItem.
	 */
	public class UserPicXml{
		public int code;
		public String error;
		public String pic;
	}
}
