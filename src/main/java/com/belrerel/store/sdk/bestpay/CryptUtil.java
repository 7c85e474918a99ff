/*
 * Computes an MD5 digest and renders it as uppercase hexadecimal, two characters per byte, so each
 * digest gives 32 characters.
 */
package com.belrerel.store.sdk.bestpay;

import java.security.MessageDigest;

public class CryptUtil {  
	     
	 
	     private final static String[] hexDigits = { "0", "1", "2", "3", "4",  
	     
	         "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };  
	  
	     /** 
	  
	      * 转换字节数组为16进制字串  
	  
	      *  
	  
	      * @param b 
	  
	      *            字节数组  
	  
	      * @return 16进制字串  
	  
	      */  
	  
	     public static String byteArrayToHexString(byte[] b) {  
	  
	         StringBuffer resultSb = new StringBuffer();  
	  
	         for (int i = 0; i < b.length; i++)  
	  
	             resultSb.append(byteToHexString(b[i]));  
	  
	  
	  
	         return resultSb.toString();  
	  
	     }  
	  
	     /** 
	  
	      * 转换byte到16进制 
	  
	      *  
	  
	      * @param b 
	  
	      *            要转换的byte 
	  
	      * @return 16进制格式 
	  
	      */  
	  
	     private static String byteToHexString(byte b) {  
	  
	         // A negative byte is shifted into 0..255: -1 becomes 255, giving d1 15 and d2 15 and
	         // so "FF". Byte 10 gives "0A", keeping the leading zero.
	         int n = b;  
	  
	         if (n < 0)  
	  
	             n = 256 + n;  
	  
	         int d1 = n / 16;  
	  
	         int d2 = n % 16;  
	  
	         return hexDigits[d1] + hexDigits[d2];  
	  
	     }  
	  
	     /** 
	  
	      * MD5编码 
	  
	      *  
	  
	      * @param origin 
	  
	      *            原始字符串 
	  
	      * @return 经过MD5加密之后的结果 
	  
	      */  
	  
	     public static String md5Digest(String origin) throws Exception {  
	  
	         // The string is encoded with the platform default charset, so the digest of non-ASCII
	         // text depends on that charset.
	         return byteArrayToHexString(md5Digest(origin.getBytes()));  
	  
	     }  
	  
	     public static byte[] md5Digest(byte[] origin) throws Exception {

	         // getInstance throws NoSuchAlgorithmException if MD5 is unavailable; the declared
	         // Exception passes it on.
	         MessageDigest md = MessageDigest.getInstance("MD5");
	  
	         return md.digest(origin);
	  
	     }
}
