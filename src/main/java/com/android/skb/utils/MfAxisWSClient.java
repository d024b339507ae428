/*
 * Calls a SOAP service by POSTing a hand-built envelope and returning the text of the first return
 * element in the reply. The three-argument submit does the work. getInstance also stores a Handler
 * and the call's arguments, so that the no-argument submit can run the same call on a new thread.
 * That call delivers the text in a Message's data under the key "xml", or null if anything failed.
 * url and namespace stay fixed for each instance.
 */
package com.android.skb.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Web service (SOAP) 客户端
 */
public class MfAxisWSClient {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private String url;
	private String namespace;
	private Handler handler;
	private String method;
	private List<String> paramNames;
	private List<String> params;

	/**
	 * Built this way, handler and the stored arguments stay null, so only the three-argument
	 * submit applies.
	 */
	public MfAxisWSClient(String url, String namespace) {
		this.url = url;
		this.namespace = namespace;
	}

	/** 异步调用：submit()在自己的线程中请求，结果以"xml"交给handler（失败为null） */
	public static MfAxisWSClient getInstance(Handler handler, String url, String namespace,
			String method, List<String> paramNames, List<String> params) {
		MfAxisWSClient client = new MfAxisWSClient(url, namespace);
		client.handler = handler;
		client.method = method;
		client.paramNames = paramNames;
		client.params = params;
		return client;
	}

	public void submit() {
		new Thread() {
			public void run() {
				String xml = null;
				try {
					xml = submit(method, paramNames, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A message is sent whether the call succeeded or not, so the handler has to
				// accept a null "xml".
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("xml", xml);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 同步调用，返回<return>中的文本 */
	public String submit(String method, List<String> paramNames, List<String> params)
			throws Exception {
		StringBuilder body = new StringBuilder();
		body.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body><m:")
				.append(method).append(" xmlns:m=\"").append(namespace).append("\">");
		// Elements follow params. A parameter with no matching name is called "arg" plus its
		// index, so params ["a","b"] with names ["city"] gives <city>a</city><arg1>b</arg1>. A
		// null value gives an empty element.
		for (int i = 0; i < params.size(); i++) {
			String name = i < paramNames.size() ? paramNames.get(i) : "arg" + i;
			String value = params.get(i);
			body.append('<').append(name).append('>');
			if (value != null) {
				// & is replaced first, so the & in the &lt; and &gt; added next isn't escaped
				// again.
				body.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			}
			body.append("</").append(name).append('>');
		}
		body.append("</m:").append(method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s to read before an exception is thrown.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Any non-200 reply, including a SOAP fault sent with HTTP 500, becomes an exception, and
		// its body is not parsed.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		byte[] reply = MfPreferences.stream2byteArray(in);
		conn.disconnect();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getElementsByTagNameNS, and "*" then matches a return
		// element with or without a namespace.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
		NodeList returns = doc.getElementsByTagNameNS("*", "return");
		if (returns.getLength() == 0) {
			throw new Exception("no return");
		}
		// Only the first match is used. getTextContent joins the text of all its descendants.
		return ((Element) returns.item(0)).getTextContent();
	}
}
