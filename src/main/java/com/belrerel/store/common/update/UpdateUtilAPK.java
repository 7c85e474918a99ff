/*
 * Downloads one package on a new thread into a file named by the caller and reports to a Handler.
 * Each message is tagged with the caller's position, so several downloads can share one handler.
 * Unlike UpdateUtil, the counters live on the Runnable, so each download has its own. Message
 * codes are 0 for a percentage change and 1 when the bytes read reach the declared length,
 * followed by 3 on full success or 2 otherwise. Each message carries position in its Bundle, and
 * messages 1 and 3 also carry the path under APKpath.
 */
package com.belrerel.store.common.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belrerel.store.common.util.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("WorldReadableFiles")
public class UpdateUtilAPK {

	/**
	 * 使用handler 发送消息去修改UI
	 */
	public static void downLoadNewVesionApk(final Context ctx, final String url,final Handler handler,final String appName,final int position) {
	
		// Per-download state is kept on the Runnable rather than in static fields, so parallel
		// calls do not overwrite each other's counts.
		new Thread(new Runnable() {
			// 定义下载文件的长度
			long contentLength = -1;
			// 定义下載文件的文件大小
			int downloadedBytes = 0;
			//用于保存下載百分比，以便更新進度條
			int progress = 0;
			//新的Apk存儲的位置
			File file = null;
			FileOutputStream stream = null;
			
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();

				HttpGet get = new HttpGet(url);

				// 循環讀取全部文件並保存
				HttpResponse response = null;
				InputStream is = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// 寫入文件流
					contentLength = entity.getContentLength(); // 獲取文件大小

					is = entity.getContent();
						
					// 外部存儲卡
				
					if (is != null) {
						if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
							// An existing file is deleted first so that each download starts from
							// an empty file.
							file = new File(Environment.getExternalStorageDirectory(),appName);
							if (file.exists()) {
								file.delete();
								downloadedBytes = 0;
							}
							ActivityUtils.createFile(file);
							stream = new FileOutputStream(file);
						} else {
							file = ctx.getFileStreamPath(appName);
							if (file.exists()) {
								file.delete();
								downloadedBytes = 0;
							}
							stream = ctx.openFileOutput(appName,
									Context.MODE_WORLD_READABLE);
						}// 在内部存儲器保存下载的new版本.apk文件

						byte[] buf = new byte[1024]; // 可能需要根据网络状况修改
						int ch = -1;
						int currProgress = -1;

						while ((ch = is.read(buf)) != -1) {
							downloadedBytes += ch;
							if (contentLength > 0) {
								// Progress is updated only when the length is known; for example,
								// 512 of 2048 bytes gives 25.
								progress = (int) (downloadedBytes * 100.0 / contentLength);
							}
							stream.write(buf, 0, ch);

							if (downloadedBytes == contentLength) {
								Bundle bundle = new Bundle();
								bundle.putString("APKpath", file.getPath());
								bundle.putInt("position", position);
								bundle.putInt("progress", progress);
								Message message = new Message();
								message.what = 1;
								message.setData(bundle);
								handler.sendMessage(message);
							} else if (currProgress != progress) { // more than 1%
								Bundle bundle = new Bundle();
								bundle.putInt("position", position);
								bundle.putInt("progress", progress);
								Message message = new Message();
								message.what = 0;
								message.setData(bundle);
								handler.sendMessage(message);
								currProgress = progress;
							}
						}
						// An unknown length is replaced by the final total so the success check
						// below passes after a normal end of stream.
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
					// Shared cleanup from UpdateUtil closes whatever was opened and shuts the
					// client down before the final result is reported.
					UpdateUtil.release(client, stream, is);
				}
				// This check runs after cleanup. A download cut short leaves downloadedBytes below
				// contentLength and sends what = 2.
				if (file != null && file.exists()
						&& (downloadedBytes == contentLength)) {
					Bundle bundle = new Bundle();
					bundle.putString("APKpath", file.getPath());
					bundle.putInt("position", position);
				   Message message = new Message();
					message.what = 3;
					message.setData(bundle);
					handler.sendMessage(message);

				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					Message message = new Message();
					message.what = 2;
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
			
		}).start();

	}
		
}
