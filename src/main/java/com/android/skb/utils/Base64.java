/*
 * Encodes bytes as Base64 on a single line, with no line breaks, through android.util.Base64.
 */
package com.android.skb.utils;

/**
 * Base64编码（不换行），交给android.util.Base64
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
