/*
 * One album: its name, a separately stored image count and its images.
 */
package com.belrerel.store.sdk.photoselector.util;

import java.util.List;

/**
 * 一个相册的信息
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
