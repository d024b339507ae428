/*
 * Reads Code and Count from a short XML reply into a GetUrlNotifiedCountItem, with external entity
 * loading switched off on the parser factory when the parser accepts it. Any parse or number error
 * is printed and null is returned.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GetUrlNotifiedCountParsing {
	public static GetUrlNotifiedCountItem parse(String xml) {
		try {
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Both features turn off fetching of external entities; if the first is rejected,
				// the second is not tried, and either way parsing goes on.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			Node root = doc.getFirstChild();
			Node info = root.getFirstChild();
			GetUrlNotifiedCountItem item = new GetUrlNotifiedCountItem();
			while (info != null) {
				if ("Code".equals(info.getNodeName())) {
					item.code = Integer
							.valueOf(info.getFirstChild().getNodeValue());
				} else if ("Count".equals(info.getNodeName())) {
					// Count stays a string, so its text is not checked as a number.
					item.count = info.getFirstChild().getNodeValue();
				}
				info = info.getNextSibling();
			}
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
