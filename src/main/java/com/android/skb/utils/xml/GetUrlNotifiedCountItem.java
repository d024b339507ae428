/*
 * Result of a notified-count reply: numeric code plus the count kept as text.
 */
package com.android.skb.utils.xml;

public class GetUrlNotifiedCountItem {
	public int code;
	public String count;
}
