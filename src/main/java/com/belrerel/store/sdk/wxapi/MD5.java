/*
 * Static helpers for WeChat payment requests: a random nonce, a Unix timestamp in seconds, and the
 * lowercase hex MD5 of a byte array. The nonce is the MD5 hex of 16 fresh SecureRandom bytes, so
 * it is always 32 characters.
 */
package com.belrerel.store.sdk.wxapi;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class MD5 {
	private MD5() {
	}

	public static final String genNonceStr() {
		SecureRandom random = new SecureRandom();
		byte[] seed = new byte[16];
		random.nextBytes(seed);
		return getMessageDigest(seed);
	}

	public static final long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static final String getMessageDigest(byte[] buffer) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		String s = null;
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each digest byte becomes two hex characters, high nibble first; the & 0xf
				// removes sign extension, so byte 0xA3 yields 'a' then '3'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (Exception e) {
		}
		return s;
	}


}
