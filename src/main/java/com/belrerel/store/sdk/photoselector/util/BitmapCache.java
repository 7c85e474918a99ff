/*
 * Loads thumbnails off the main thread and keeps them in one process-wide LRU cache shared by all
 * instances. displayBmp answers a cache hit at once on the caller's thread. On a miss it clears
 * the view and decodes on a two-thread pool, using the thumbnail file first and otherwise a
 * 256-pixel downscale of the source. It caches any bitmap it gets and posts the callback to the
 * main looper. The callback receives the source path as params[0].
 */
package com.belrerel.store.sdk.photoselector.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缩略图缓存：后台线程解码，解码完在主线程回调
 */
public class BitmapCache {
    private static final int THUMB_SIDE = 256;
    /**
     * Two worker threads shared by all instances; extra tasks wait in an unbounded queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    // 按字节计，最多占可用内存的八分之一
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes entries in bytes, so the cap is a byte budget; for example, a 256x192
            // ARGB_8888 bitmap counts 196608.
            return value.getByteCount();
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        /**
         * params[0] 为 displayBmp 传入的原图路径
         */
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    /**
     * 有缩略图路径时先用缩略图，读不出再缩小解码原图
     */
    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        // The key is the thumbnail path when there is one, else the source path; when both are
        // empty nothing is loaded and the callback is not called.
        final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            callback.imageLoad(iv, cached, sourcePath);
            return;
        }
        // Cleared at once so a recycled view does not show its previous image while loading.
        iv.setImageBitmap(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                if (!TextUtils.isEmpty(thumbPath)) {
                    bmp = BitmapFactory.decodeFile(thumbPath);
                }
                if (bmp == null && !TextUtils.isEmpty(sourcePath)) {
                    bmp = Bimp.revitionImageSize(sourcePath, THUMB_SIDE);
                }
                // A null result is not cached, so that path is tried again on the next call; the
                // callback still runs, with null.
                if (bmp != null) {
                    CACHE.put(key, bmp);
                }
                final Bitmap result = bmp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoad(iv, result, sourcePath);
                    }
                });
            }
        });
    }
}
