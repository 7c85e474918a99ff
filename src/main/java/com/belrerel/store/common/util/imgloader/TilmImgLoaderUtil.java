/*
 * Builds a new set of display options on each call: memory and disk caching, EXIF-based
 * orientation, and RGB_565 decoding at two bytes per pixel with no alpha.
 */
package com.belrerel.store.common.util.imgloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的显示参数
 */
public class TilmImgLoaderUtil {

    /**
     * 内存、磁盘缓存，RGB_565 解码
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
