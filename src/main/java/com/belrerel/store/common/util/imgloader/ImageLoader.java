/*
 * Displays a URL's image in an ImageView through the universal-image-loader singleton. It sets the
 * scale type first and reuses one lazily built set of display options for every call.
 */
package com.belrerel.store.common.util.imgloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 网络图片加载（交给 MyApplication 初始化的 universal-image-loader）
 */
public class ImageLoader {
    private static DisplayImageOptions options;

    /**
     * 按缩放方式显示 url 的图片
     */
    public static void setPicture(String url, ImageView imageView, ImageView.ScaleType scaleType) {
        if (options == null) {
            options = TilmImgLoaderUtil.getDisplayImageOptions();
        }
        imageView.setScaleType(scaleType);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
