/*
 * Parses an add-shop reply into ShopAddResult, reading Code, Error and shopId from the children of
 * the first document node. Any parse or conversion failure gives null, so a non-null result means
 * the whole walk completed.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ShopAddParse {
	public ShopAddParse(){}
	
	/**
	 * This is an instance method because ShopAddResult is an inner class created through this
	 * parser.
	 */
	public ShopAddResult parse(String xml){
		ShopAddResult vo;
		try{
			vo = new ShopAddResult();
		
			StringReader stringReader =  new StringReader(xml);
			InputSource inputSource =   new  InputSource(stringReader);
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
					// Code and shopId have no null check, so an empty element throws and the
					// method returns null. Error may be empty.
					vo.code = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
				}else if("Error".equals(currentNode.getNodeName())) {
					if(currentNode.getFirstChild() != null){
						vo.error = currentNode.getFirstChild().getNodeValue();
					}
					
				}else if("shopId".equals(currentNode.getNodeName())) {
					vo.shopId = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
				}
				currentNode = currentNode.getNextSibling();
			}
			
			return vo;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Non-static inner class, so outside code needs a ShopAddParse instance to create one.
	 */
	public class ShopAddResult{
		public int code;
		public String error;
		public int shopId;
	}
}
