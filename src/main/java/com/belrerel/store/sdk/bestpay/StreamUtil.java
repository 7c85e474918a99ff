/*
 * Reads an input stream to its end and returns its bytes decoded with the platform default
 * charset.
 */
package com.belrerel.store.sdk.bestpay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * 将InputStream按默认字符编码转换成String
	 * 
	 * @param in 输入流
	 * @return 读取到的字符串
	 * @throws IOException 读取失败
	 */
	public static String stream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = -1;
		// Reads one byte per call until -1 and leaves the stream open.
		while((i=in.read())!=-1){
			out.write(i);
		}
		
		return out.toString();
    }
}
