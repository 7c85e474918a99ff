/*
 * Downloads an update package over HTTP on background threads and reports to the UI through
 * Handler messages. The package is saved as UPVersion.apkName on external storage when that is
 * mounted, and in the app's private files otherwise. downApk shows progress in an ongoing
 * notification with id 0, then turns it into a tap-to-install notification, sending what = 1 with
 * the path or what = 2 on failure. downLoadNewVesionApk runs the blocking downFile under the class
 * lock, then judges success from the static counters downFile leaves behind and sends what = 3
 * with the File or what = 2. Both download paths end in release.
 */
package com.belrerel.store.common.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store1318.R;

import java.io.Closeable;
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

public class UpdateUtil {

	//新的Apk存储的位置
	private static File tempFile; 

	// 定义通知栏
	private static NotificationManager notificationManager = null;
	/**
	 * Both notification fields are static and are reassigned by every downApk call; the download
	 * thread reaches them through UpdateUtil.
	 */
	private static Notification notification = null;

	// 定义下载文件的长度
	static  long contentLength = -1;
	// 定义下载文件的文件大小
	static int downloadedBytes = 0;
	// 用于保存下载百分比，以便更新进度条
	static int progress = 0;

	/**
	 * 检查新版本
	 * 
	 * @return 服务器返回的版本信息
	 * 
	 */
	public static  String checkNewVersion() {

		return HttpRequest.getVersionInfo();
	}

	/**
	 * 使用notification更新UI Notification通知栏去显示下载进度~~ 在通知栏读取下载信息
	 * 
	 * @param context
	 * @param url
	 * @param handler
	 */
	@SuppressLint("WorldReadableFiles")
	public static void downApk(final Context context, final String url, final Handler handler) {

		// The progress notification is built on the caller's thread; the download thread then
		// edits this same object and reposts it under id 0.
		notificationManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		String label = context.getResources().getString(
				R.string.application_is_downloading); // 设置通知栏显示内容

		int icon = android.R.drawable.stat_sys_download; // 赋值控制更新UI的Notification，和想显示到的位置
		notification = new Notification();
		notification.icon = icon;
		notification.tickerText = label;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.download_notify); // 赋值视图RemoteViews
		notification.contentView.setImageViewResource(R.id.download_icon, icon);
		notification.contentView.setProgressBar(R.id.download_progressBar, 100, 0, false);
		notification.contentView.setTextViewText(R.id.download_textView, label);
		notification.contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT); // 创建响应Activity
		// The file and stream fields live on the Runnable so the finally block can close whatever
		// was opened.
		new Thread(new Runnable() {
			File file = null;
			FileOutputStream stream = null;
			InputStream is = null;
			@Override
			public void run() {

				HttpClient client = new DefaultHttpClient();

				HttpGet get = new HttpGet(url);

				try {

					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();

					// The entity reports a negative length when the server sends none. In that
					// case curr stays 0 and the install message is sent only after the stream
					// ends.
					long length = entity.getContentLength(); // 获取文件大小

					notification.when = length;

					notificationManager.cancel(0); // 将之前的删掉，因为上一步已经设置图标，文字的显示
					is = entity.getContent();
					// Starting at -1 makes the first chunk post an update even when it is still at
					// 0%.
					int progress = -1;
					int count = 0;
					// 初始化输入流
					if (is != null) {
						// 外部存储卡
						if (Environment.getExternalStorageState().equals(
								android.os.Environment.MEDIA_MOUNTED)) {
							// FileOutputStream truncates any earlier content of this file, so an
							// older package is overwritten rather than appended to.
							file = new File(Environment.getExternalStorageDirectory(),
									UPVersion.apkName);
							if (!file.exists()) {
								ActivityUtils.createFile(file);
							}
							stream = new FileOutputStream(file);
						} else {
							file = context.getFileStreamPath(UPVersion.apkName);
							stream = context.openFileOutput(UPVersion.apkName,
									Context.MODE_WORLD_READABLE);
						}

						byte[] buf = new byte[1024];
						int ch = -1;

						while ((ch = is.read(buf)) != -1) {
							count += ch;
							// Computed in double to avoid integer division; for example, length
							// 2048 and count 1024 give (int)(102400.0 / 2048) = 50.
							int curr = length > 0 ? (int) (count * 100.0 / length) : 0;
							stream.write(buf, 0, ch);
							// Completion is detected when the running total equals the declared
							// length, so a known length triggers the install message from inside
							// the loop.
							if (count == length) {
								sendInstallMessage(handler, file);
							} else if (progress != curr) { // more than 1%

								// 进度变化时更新通知栏视图
								UpdateUtil.notification.contentView
										.setProgressBar(
												R.id.download_progressBar, 100,
												curr, false);
								UpdateUtil.notification.contentView
										.setTextViewText(
												R.id.download_textView,
												context.getResources()
														.getString(
																R.string.download_progress)
														+ curr + "%");
								// Reposting only when the whole percentage changes limits the loop
								// to about a hundred notification updates.
								UpdateUtil.notificationManager.notify(0,
										UpdateUtil.notification);

								progress = curr;
							}
						}
						if (length < 0) {
							sendInstallMessage(handler, file);
						}

					}
					stream.flush();
					if (stream != null) {
						stream.close();
						is.close();
					}
					// clear the notification message
					UpdateUtil.notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击清除
					UpdateUtil.notification.contentView.setTextViewText(
							R.id.download_textView, context.getResources()
									.getString(
											R.string.successful_click_install));
					UpdateUtil.notification.contentView.setProgressBar(
							R.id.download_progressBar, 100, 100, false);
					UpdateUtil.notification.defaults = Notification.DEFAULT_SOUND; // 设置提示声音
					UpdateUtil.notification.contentIntent = PendingIntent
							.getActivity(context, 0, ActivityUtils
									.getInstallIntent(file),
									PendingIntent.FLAG_UPDATE_CURRENT);
					UpdateUtil.notificationManager.notify(0,
							UpdateUtil.notification);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Failure cancels notification 0 and sends what = 2 to the handler.
					notifyDownloadFailed(handler);
				} catch (IOException e) {
					e.printStackTrace();
					notifyDownloadFailed(handler);
				} finally {
					// Runs on success and failure alike, closing the streams and shutting down the
					// client.
					release(client, stream, is);
				}

			}
		}).start();

	}

	/**
	 * Closes a download's file and network streams, each that was opened, and shuts the client's
	 * connections down.
	 */
	static void release(HttpClient client, Closeable... streams) {
		// Null entries are skipped, so streams that were never opened cause no trouble, and a
		// close error is logged without stopping the remaining closes.
		for (Closeable stream : streams) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		client.getConnectionManager().shutdown();
	}

	/**
	 * what = 1 tells the handler the download finished; the saved path is in the Bundle under
	 * APKpath.
	 */
	private static void sendInstallMessage(Handler handler, File file) {
		// 发送安装消息
		Bundle bundle = new Bundle();
		bundle.putString("APKpath", file.getPath());
		Message message = new Message();
		message.what = 1;
		message.setData(bundle);
		handler.sendMessage(message);
	}

	private static void notifyDownloadFailed(Handler handler) {
		notificationManager.cancel(0);
		Message message = new Message();
		message.what = 2;
		handler.sendMessage(message);
	}

	/**
	 * 使用handler 发送消息去修改UI
	 * 
	 * @param url
	 */
	@SuppressLint("WorldReadableFiles")
	public static File downFile(String url, Context ctx,
			Handler handler) {

		// Blocks the calling thread; downLoadNewVesionApk calls it from a worker thread. Progress
		// goes to the handler as what = 0 with an Integer percentage in obj, and completion as
		// what = 1.
		File file = null;
		FileOutputStream stream = null;
		InputStream is = null;

		HttpClient client = new DefaultHttpClient();

		HttpGet get = new HttpGet(url);

		// 循环读取全部文件并保存
		HttpResponse response = null;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// 写入文件流
			contentLength = entity.getContentLength(); // 获取文件大小
			// The counters are static and shared with downLoadNewVesionApk, so they are reset
			// before each download.
			downloadedBytes = 0;
			progress = 0;
			is = entity.getContent();
			if (is != null) {
				// 外部存储卡
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					// Any old file is deleted and recreated so the new package never mixes with
					// earlier bytes.
					file = new File(Environment.getExternalStorageDirectory(),
							UPVersion.apkName);
					if (file.exists()) {
						file.delete();
						downloadedBytes = 0;
					}
					ActivityUtils.createFile(file);
					stream = new FileOutputStream(file);
				} else {
					file = ctx.getFileStreamPath(UPVersion.apkName);
					if (file.exists()) {
						file.delete();
						downloadedBytes = 0;
					}
					stream = ctx.openFileOutput(UPVersion.apkName,
								Context.MODE_WORLD_READABLE);
				}// 在内部存储器保存下载的new版本.apk文件

				byte[] buf = new byte[1024]; // 可能需要根据网络状况修改
				int ch = -1;
				int currProgress = -1;

				while ((ch = is.read(buf)) != -1) {
					downloadedBytes += ch;
					if (contentLength > 0) {
						// When the length is unknown, progress stays at the 0 set above.
						progress = (int) (downloadedBytes * 100.0 / contentLength);
					}
					stream.write(buf, 0, ch);

					if (downloadedBytes == contentLength) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} else if (currProgress != progress) { // more than 1%
						Message message = new Message();
						message.obj = progress;
						message.what = 0;
						handler.sendMessage(message);
						currProgress = progress;
					}

				}
				// With an unknown length the final total becomes the length, so the caller's
				// equality check passes once the stream has ended normally.
				if (contentLength < 0) {
					contentLength = downloadedBytes;
				}
			} else {
				file = null;
			}
			stream.flush();
			if (stream != null) {
				stream.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release(client, stream, is);
		}
		return file;
	}

	/**
	 * 通过Handler发送的更新信息去修改UI
	 * 
	 * @param ctx
	 * @param url
	 * @param handler
	 */
	public static void downLoadNewVesionApk(final Context ctx,
			final String url, final Handler handler) {

		new Thread() {

			@Override
			public void run() {
				// The class lock keeps two downloads from interleaving their use of the static
				// counters and tempFile.
				synchronized (UpdateUtil.class) {
				tempFile = downFile(url, ctx, handler);

				// Example: a 5000-byte package that fails after 3072 bytes leaves downloadedBytes
				// at 3072 against contentLength 5000, so what = 2 is sent. A full read sends what
				// = 3 with the File in obj.
				if (tempFile != null && tempFile.exists()
						&& (downloadedBytes == contentLength)) {
					Message message = new Message();
					message.obj = tempFile;
					message.what = 3;
					handler.sendMessage(message);

				} else {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
				}
			}
		}.start();

	}

	
}
