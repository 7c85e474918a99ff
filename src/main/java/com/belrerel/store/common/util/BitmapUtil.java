/*
 * Writes a bitmap as a PNG file into the shared Pictures directory, replacing any file of the same
 * name, then asks the media scanner to index it so galleries show it.
 */
package com.belrerel.store.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class BitmapUtil {

    /**
     * 把图片以 PNG 保存到存储卡的图片目录，并通知相册刷新
     */
    public static void saveBmpToSdContext(Context context, Bitmap bitmap, String fileName, int quality) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
        // Sent after close so the scanner reads a complete file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
