/*
 * Reads a notification XML reply into a list of MessageItem records. parse walks the root
 * element's children and, inside GetNotifications, makes one item per Notification element with
 * type 1 and its ntfId, title, content and link; other children, Code included, are read past. A
 * reply with no GetNotifications child yields an empty list, while a parse or conversion error is
 * printed and gives null.
 */
package com.android.skb.utils.xml;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GetMessageXml {
    /**
     * Inner class rather than static nested, so each instance is tied to an enclosing
     * GetMessageXml, which parse supplies.
     */
    public class MessageItem {
        public int type,ntfId;
        public String ntfTitle, ntfContent, ntfHttp;

    }

    @SuppressWarnings("unused")
    public ArrayList<MessageItem> parse(String xml) {

        try {
            ArrayList<MessageItem> list = new ArrayList<MessageItem>();
            StringReader sr = new StringReader(xml);
            InputSource is = new InputSource(sr);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);

            Node root = doc.getFirstChild();
            Node info = root.getFirstChild();
            MessageItem item = null;
      
            while (info != null) {
                if ("Code".equals(info.getNodeName()))
                {

                } else if ("GetNotifications".equals(info.getNodeName())) {
                    Node gntf = info.getFirstChild();
                    while (gntf != null) {
                        if ("Notification".equals(gntf.getNodeName())) {
                            // A fresh item per Notification, added after all its children are
                            // read.
                            Node ntf = gntf.getFirstChild();
                            item = new MessageItem();
                            item.type = 1;
                            while (ntf != null) {
                                if ("ntfId".equals(ntf.getNodeName())) {
                                    // ntfId, ntfTitle and ntfContent must have text: an empty
                                    // element makes getFirstChild null and the whole call returns
                                    // null.
                                    item.ntfId = Integer.valueOf(ntf.getFirstChild().getNodeValue());
                                } else if ("ntfTitle".equals(ntf.getNodeName())) {
                                    item.ntfTitle = ntf.getFirstChild().getNodeValue();
                                } else if ("ntfContent".equals(ntf.getNodeName())) {
                                    item.ntfContent = ntf.getFirstChild().getNodeValue();
                                } else if ("ntfHttp".equals(ntf.getNodeName())) {
                                    // An empty ntfHttp is stored as the four-letter string "null",
                                    // so the field then holds text rather than a null reference.
                                    if (ntf.getFirstChild() != null)
                                        item.ntfHttp = ntf.getFirstChild().getNodeValue();
                                    else
                                        item.ntfHttp = "null";
                                }
                                ntf = ntf.getNextSibling();
                            }
                            list.add(item);
                        }
                        gntf = gntf.getNextSibling();
                    }
                }
                info = info.getNextSibling();
            }
            return list;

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
