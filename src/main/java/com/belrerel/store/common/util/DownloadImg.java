/*
 * Fetches an image over HTTP and caches it as a file in the app's cache directory, returning that
 * File. download derives the file name and rejects names that leave the cache directory via
 * isInsideDir. Only when the file is absent does it chain getRequest, readInputStream and
 * saveFileFromBytes. Any failure in that chain is swallowed, so the returned File may not exist.
 */
package com.belrerel.store.common.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DownloadImg {
	
	/**
	 * 下载图片
	 */
	public static File download(Context mContext, String imgUrl) {
		// The encoded URL is the cache file name, so an existing file with that name is reused
		// without any request.
		String fileName = "";
		if (imgUrl == null) {
			return null;
		} else {

			// 以url作为缓存目录下的文件名
			if (imgUrl != null && imgUrl.length() != 0) {
				fileName = URLEncoder.encode(imgUrl);
			}
			File cacheDir = mContext.getCacheDir();
			File file = new File(cacheDir, fileName);
			// Canonical paths resolve "." and ".." segments, which URL encoding leaves intact, so
			// a name like ".." would point at the parent directory and is refused.
			if (!isInsideDir(cacheDir, file)) {
				return null;
			}

			if (!file.exists() && !file.isDirectory()) {

				try {
					InputStream is = getRequest(imgUrl);
					byte[] imgBytes = readInputStream(is);
					saveFileFromBytes(imgBytes, file);
				} catch (Exception e) {
				}
			}
			return file;
		}
	}

	/**
	 * The separator is appended before the prefix test, so a sibling such as /cache2 is not taken
	 * as a child of /cache.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(dirPath)
					|| filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 根据网络地址请求HTTP得到InputStream
	 */
	public static InputStream getRequest(String path) throws Exception {

		InputStream is = null;
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5 * 1000);
		int code = conn.getResponseCode();
		// Any status other than 200 returns null. readInputStream then throws when it reads, and
		// download catches that exception.
		if (code == 200) {
			is = conn.getInputStream();
		}
		return is;
	}

	/***
	 * InputSteam流转化成byte[]数组
	 */
	public static byte[] readInputStream(InputStream in) throws Exception {

		byte[] buf = new byte[1024 * 4];
		int n = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		
		while ((n = in.read(buf)) != -1) {
			outStream.write(buf, 0, n);
		}
		byte[] b = outStream.toByteArray();
		outStream.close();
		in.close();
		return b;
	}

	/**
	 * 保存到本地
	 */
	public static void saveFileFromBytes(byte[] imgBytes, File file)
			throws Exception {

		FileOutputStream fos = new FileOutputStream(file);
		try {
			// 把byte[]写入到一个文件中
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(imgBytes);
			bos.close();
		} finally {
			// Closing bos already closes fos. The finally block still closes fos when the buffered
			// write throws.
			fos.close();
		}

	}

}
