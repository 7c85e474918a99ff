/*
 * One picked image, described by its path, an optional thumbnail path and a name, with a lazily
 * decoded bitmap no larger than Bimp.IMAGE_MAX_SIDE.
 */
package com.belrerel.store.sdk.photoselector.util;

import android.graphics.Bitmap;

/**
 * 一张图片：相册里的图片带路径，拍照得到的图片直接带位图
 */
public class ImageItem {
    /**
     * 原图路径，拍照得到的图片为空
     */
    public String imagePath;
    /**
     * 系统缩略图路径，可能为空
     */
    public String thumbnailPath;
    private String imageName;
    private Bitmap bitmap;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * 没有位图时按原图路径解码一张缩小的位图，之后一直用这一张
     */
    public Bitmap getBitmap() {
        // If decoding fails the field stays null, so each later call tries again.
        if (bitmap == null && imagePath != null) {
            bitmap = Bimp.revitionImageSize(imagePath, Bimp.IMAGE_MAX_SIDE);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
