/*
 * Holds the photo picker's shared static state (the selection, the preview list and the loaded
 * count max) and decodes images downscaled by powers of two. fitMax must follow any shrink of
 * tempSelectBitmapAll to keep max within its size.
 */
package com.belrerel.store.sdk.photoselector.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * 图片选择的共享数据和位图缩放
 */
public class Bimp {
    /**
     * 上传用图片的最长边
     */
    public static final int IMAGE_MAX_SIDE = 1280;

    /**
     * 已加载到宫格里的张数，各页面加载时逐张加到与 tempSelectBitmapAll 的张数相等
     */
    public static int max = 0;

    /**
     * 当前已选的图片
     */
    public static ArrayList<ImageItem> tempSelectBitmapAll = new ArrayList<ImageItem>();

    /**
     * 交给 GalleryActivity 预览的图片
     */
    public static ArrayList<ImageItem> tempGalleryBitmap = new ArrayList<ImageItem>();

    /**
     * 按 2 的倍数缩小解码，使最长边不超过 maxSide；读不出时返回 null
     */
    public static Bitmap revitionImageSize(String path, int maxSide) {
        // The first pass reads only the dimensions and the second decodes with the chosen sample
        // size; an unreadable file gives 0 dimensions, sample 1 and a null bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 由 inJustDecodeBounds 读到的尺寸算出缩小倍数
     */
    public static int sampleSize(BitmapFactory.Options options, int maxSide) {
        int sample = 1;
        // Integer division; for example, 4000x3000 with maxSide 1280 tries 4000, then 2000, then
        // 1000, and stops at sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * 列表变短后已加载张数不能超过列表长度
     */
    public static void fitMax() {
        if (max > tempSelectBitmapAll.size()) {
            max = tempSelectBitmapAll.size();
        }
    }
}
