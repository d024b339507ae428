/*
 * Parses a user-info reply into UserInfo, matching Code, Error, UserId, UserEmail, UserAvatar and
 * NickName among the children of the first document node. Fields whose elements are missing keep
 * their Java defaults (0 or null), and any exception returns null.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class UserParsing {
	public static UserInfo parse(String xml){
		UserInfo result;
		try{
			result = new UserInfo();
		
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
			// Only direct children of the root are read; nested elements are not visited.
			Node currentNode = root.getFirstChild();
			while(currentNode != null) {
				if("Code".equals(currentNode.getNodeName())) {
					// No branch checks for an empty element, so an empty tag of any matched name,
					// even Error, throws NullPointerException and the whole call returns null.
					result.code = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
				}else if("Error".equals(currentNode.getNodeName())) {
					result.error = currentNode.getFirstChild().getNodeValue();
				}else if("UserId".equals(currentNode.getNodeName())) {
					// Integer.valueOf is unboxed into the int field. Text such as 12a throws
					// NumberFormatException, which also gives null.
					result.userId = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
				}else if("UserEmail".equals(currentNode.getNodeName())) {
					result.userEmail = currentNode.getFirstChild().getNodeValue();
				}else if("UserAvatar".equals(currentNode.getNodeName())) {
					result.userAvatar = currentNode.getFirstChild().getNodeValue();
				}else if("NickName".equals(currentNode.getNodeName())) {
					result.nickName = currentNode.getFirstChild().getNodeValue();
				}
				currentNode = currentNode.getNextSibling();
			}
			
			return result;
		}catch(Exception e){
			return null;
		}
	}
}
