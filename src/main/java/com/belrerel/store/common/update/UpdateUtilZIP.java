/*
 * Downloads a file synchronously to a target chosen by the caller, tracking byte counts in static
 * fields, and offers a background wrapper that reports only success. downLoadNewVesionApk runs
 * downFile on a new thread while holding the class lock. That is the same monitor downFile's
 * synchronized modifier takes, so downloads run one at a time and the static counters belong to
 * that one run. Only a complete download sends what = 3, with the path under APKpath; progress and
 * failure send nothing.
 */
package com.belrerel.store.common.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("WorldReadableFiles")
public class UpdateUtilZIP {

	// 定义下载文件的长度
	static  long contentLength = -1;
	// 定义下载文件的文件大小
	static int downloadedBytes = 0;
	// 用于保存下载百分比，以便更新进度条
	static int progress = 0;
	
	/**
	 * 判断文件是否存在，不存在则新建
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void createFile(File file) throws IOException {
		// createNewFile leaves an existing file alone and returns false, and mkdirs creates every
		// missing parent directory first. With a null parent, the file's path is used as given.
		File parent = file.getParentFile();
		// 判断父目录是否存在
		if (parent != null && parent.exists()) {
			if (!file.exists()) {
				file.createNewFile();
			}
		} else {
			// 父目录不存在时先创建
			if (parent != null) {
				parent.mkdirs();
			}
			file.createNewFile();
		}
	}
	/**
	 * 下载文件并保存
	 * 
	 * @param url
	 */
	public static synchronized File downFile(final Context ctx, final String url,
			final String appName,final File file,final boolean isSDcard) {

		HttpClient client = new DefaultHttpClient();

		HttpGet get = new HttpGet(url);

		// 循环读取全部文件并保存
		HttpResponse response = null;
		InputStream is = null;
		FileOutputStream stream = null;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// 写入文件流
			contentLength = entity.getContentLength(); // 获取文件大小
			is = entity.getContent();
			if (is != null) {
				// 外部存储卡
				if (isSDcard) {
					
			        
					// The target is deleted first so the new download never appends to an older
					// copy.
					if (file.exists()) {
						file.delete();
						downloadedBytes = 0;
					}
					
					createFile(file);
					stream = new FileOutputStream(file);
					
				} else {
					if (file.exists()) {
						file.delete();
						downloadedBytes = 0;
					}
					// In this branch the bytes go to appName in the app's private files directory,
					// while the given file is what gets returned and checked.
					stream = ctx.openFileOutput(appName,
								Context.MODE_WORLD_READABLE);
				}// 在内部存储器保存下载的new版本.apk文件

				// Reset unconditionally because the counter is static and survives from the
				// previous download.
				downloadedBytes = 0;
				byte[] buf = new byte[1024]; // 可能需要根据网络状况修改
				int ch = -1;
				int currProgress = -1;

				while ((ch = is.read(buf)) != -1) {
					downloadedBytes += ch;
					if (contentLength > 0) {
						progress = (int) (downloadedBytes * 100.0 / contentLength);
					}
					stream.write(buf, 0, ch);

					if (downloadedBytes != contentLength && currProgress != progress) { // more than 1%
						currProgress = progress;
					}

				}
				// An unknown length takes the final total so the caller's equality check succeeds
				// after a normal end of stream.
				if (contentLength < 0) {
					contentLength = downloadedBytes;
				}
			} 
			stream.flush();
			if (stream != null) {
				stream.close();
				is.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			UpdateUtil.release(client, stream, is);
		}
		return file;
	}
	public static void downLoadNewVesionApk(final Context ctx,
			final String url,final String appName,final Handler handler,final File file,final boolean isSDcard) {

			new Thread(new Runnable() {
				File f = null;
				@Override
				public void run() {
					synchronized (UpdateUtilZIP.class) {
					f = downFile(ctx, url, appName,file,isSDcard);
					// Example: a declared 4096 bytes read in full gives 4096 == 4096 and sends
					// what = 3. An exception midway leaves the counts unequal, and nothing is
					// sent.
					if (f != null && f.exists()
							&& (downloadedBytes == contentLength) && handler!= null && !handler.equals("")) {
						Bundle bundle = new Bundle();
						bundle.putString("APKpath", f.getPath());
					    Message message = new Message();
						message.what = 3;
						message.setData(bundle);
						handler.sendMessage(message);

					} 
					}
				}
			}).start();

		}
		
}
