/*
 * Turns a login reply in XML into an AuthLoginResultItem by walking the child nodes of the first
 * document node. Top-level Code and Error set the status, and the children of UserInfo set the
 * session and profile fields. Unlike the sibling parsers, it prints any exception and still
 * returns the item, holding whatever fields were set before the failure.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class LoginParsing {
	
	/**
	 * Never returns null, so a caller can only spot a failed parse through the item's fields.
	 */
	public static AuthLoginResultItem parseAuthLoginResult(String xml) {
		AuthLoginResultItem authLoginResultItem = new AuthLoginResultItem();
		try {
			StringReader stringReader =  new StringReader(xml);
			InputSource inputSource =   new   InputSource(stringReader);
			DocumentBuilderFactory dbFac =   DocumentBuilderFactory.newInstance() ;
			try {
				// Turning off external general and parameter entities stops the parser from
				// loading outside resources that the document names. If the parser rejects either
				// feature, the factory keeps its defaults.
				dbFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder builder =  dbFac.newDocumentBuilder() ;
			Document doc = builder.parse(inputSource) ;
			Node root = doc.getFirstChild(); 
			Node currentNode = root.getFirstChild();
			// Whitespace between elements arrives as text nodes named #text, which match no branch
			// and are skipped.
			while(currentNode != null) {
				if("Code".equals(currentNode.getNodeName())) {
					// An empty Code element has no child and throws NullPointerException, and
					// non-numeric text throws NumberFormatException. Either one ends the walk and
					// leaves later fields unset.
					authLoginResultItem.code = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
				}else if("Error".equals(currentNode.getNodeName())) {
					authLoginResultItem.error = currentNode.getFirstChild().getNodeValue();
				}else if("UserInfo".equals(currentNode.getNodeName())) {
					Node userInfoNode = currentNode.getFirstChild();
					while(userInfoNode != null) {
						if("SessionId".equals(userInfoNode.getNodeName())) {
							// These null checks skip empty UserInfo children instead of ending the
							// parse.
							if(userInfoNode.getFirstChild() != null){
								authLoginResultItem.sessionId = userInfoNode.getFirstChild().getNodeValue();
							}
						}else if("UserId".equals(userInfoNode.getNodeName())) {
							if(userInfoNode.getFirstChild() != null){
								// parseInt fails on non-numeric text, which abandons the remaining
								// UserInfo children and top-level siblings.
								authLoginResultItem.userId = Integer.parseInt(userInfoNode.getFirstChild().getNodeValue());
							}
						}else if("UserName".equals(userInfoNode.getNodeName())) {
							if(userInfoNode.getFirstChild() != null){
								authLoginResultItem.nickName = userInfoNode.getFirstChild().getNodeValue();
							}
						}else if("Email".equals(userInfoNode.getNodeName())) {
							if(userInfoNode.getFirstChild() != null){
								authLoginResultItem.email = userInfoNode.getFirstChild().getNodeValue();
							}
						}else if("ValidUtil".equals(userInfoNode.getNodeName())) {
							if(userInfoNode.getFirstChild() != null){
								authLoginResultItem.validUntil = userInfoNode.getFirstChild().getNodeValue();
							}
						}else if("uuid".equals(userInfoNode.getNodeName())) {
							if(userInfoNode.getFirstChild() != null){
								authLoginResultItem.uuId = userInfoNode.getFirstChild().getNodeValue();
							}
						}else if("avatar".equals(userInfoNode.getNodeName())) {
							if(userInfoNode.getFirstChild() != null){
								authLoginResultItem.avatar = userInfoNode.getFirstChild().getNodeValue();
							}
						}
						
						userInfoNode = userInfoNode.getNextSibling();
					}
				}
				currentNode = currentNode.getNextSibling();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authLoginResultItem;
	} 
}
