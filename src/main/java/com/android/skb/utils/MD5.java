/*
 * Computes the MD5 digest of a byte array and renders it as hex with MfPreferences.byte2hex. A
 * missing MD5 provider is turned into an unchecked IllegalStateException.
 */
package com.android.skb.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/** 字节数组的MD5摘要，十六进制字符串 */
	public static String getMD5_ToString(byte[] b) {
		try {
			return MfPreferences.byte2hex(MessageDigest.getInstance("MD5").digest(b));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
