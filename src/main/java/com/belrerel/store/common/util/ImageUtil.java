/*
 * Shrinks a bitmap in two stages. comp downsamples by an integer factor taken from the longer
 * side, then compressImage lowers the JPEG quality in steps toward 100 KB. The result is decoded
 * back into a Bitmap.
 */
package com.belrerel.store.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 上传前压缩图片
 */
public class ImageUtil {
    // 压缩后的最大边长
    private static final float MAX_WIDTH = 480f;
    private static final float MAX_HEIGHT = 800f;
    // 压缩后的最大大小（KB）
    private static final int MAX_KB = 100;

    /**
     * 先按尺寸缩小（不超过 480*800），再降低质量到 100KB 以内
     */
    public static Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode reads width and height without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        int sample = 1;
        if (w > h && w > MAX_WIDTH) {
            // For 1920x1080, 1920/480 = 4, so the image decodes to 480x270. For portrait
            // 1080x1920, 1920/800 = 2.4, truncated to 2, so it decodes to 540x960. The decoder
            // also rounds the sample down to a power of two, so 3 acts as 2.
            sample = (int) (w / MAX_WIDTH);
        } else if (w <= h && h > MAX_HEIGHT) {
            sample = (int) (h / MAX_HEIGHT);
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample <= 0 ? 1 : sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            return null;
        }
        return compressImage(bitmap);
    }

    private static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Size is compared in whole KB, so up to 100 KB plus 1023 bytes passes. Quality stops at
        // 10 after at most nine steps, even if the image is still larger.
        while (baos.toByteArray().length / 1024 > MAX_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
