/*
 * Status pair used by several parsers; code stays 9999 without a Code element.
 */
package com.android.skb.utils.xml;

public class ResultItem {
	public int code = 9999;
	public String error;
}
