/*
 * Sizes a SurfaceView with a transparent pixel format to the aspect ratio of the current video,
 * using the dimensions recorded by the shared KSYunMediaPlayerManager. When either dimension is 0,
 * it takes the default size from the measure specs; otherwise it fits the video inside whatever
 * the parent allows.
 */
package com.belrerel.store.sdk.ksyunplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 视频容器
 */
class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context) {
        super(context);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is read only here, so the view adopts a new video size on its next measure
        // pass.
        int width = KSYunMediaPlayerManager.intance().mVideoWidth;
        int height = KSYunMediaPlayerManager.intance().mVideoHeight;

        // With no video size these values are final: EXACTLY or AT_MOST yields the spec size, and
        // UNSPECIFIED yields 0.
        int screenWidth = getDefaultSize(width, widthMeasureSpec);
        int screenHeight = getDefaultSize(height, heightMeasureSpec);
        if (width > 0 && height > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY
                    && heightSpecMode == MeasureSpec.EXACTLY) {
                // The aspect ratios are compared by cross-multiplying instead of dividing. For
                // example, a 1920x1080 video in an exact 1080x1080 box gives 1920*1080 >
                // 1080*1080, so the width stays 1080 and the height is 1080*1080/1920 = 607 after
                // integer division.
                if (width * heightSpecSize < widthSpecSize * height) {
                    screenWidth = heightSpecSize * width / height;
                    screenHeight = heightSpecSize;
                } else if (width * heightSpecSize > widthSpecSize * height) {
                    screenHeight = widthSpecSize * height / width;
                    screenWidth = widthSpecSize;
                } else {
                    screenWidth = widthSpecSize;
                    screenHeight = heightSpecSize;
                }

            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                screenWidth = widthSpecSize;
                screenHeight = widthSpecSize * height / width;
                if (heightSpecMode == MeasureSpec.AT_MOST
                        && screenHeight > heightSpecSize) {
                    screenHeight = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                screenHeight = heightSpecSize;
                screenWidth = heightSpecSize * width / height;
                if (widthSpecMode == MeasureSpec.AT_MOST
                        && screenWidth > widthSpecSize) {
                    screenWidth = widthSpecSize;
                }
            } else {
                // Starts from the video's native size and shrinks it to each AT_MOST bound while
                // keeping the ratio. For example, 1920x1080 under AT_MOST 1000x800 first becomes
                // 1422x800, then 1000x562.
                screenWidth = width;
                screenHeight = height;
                if (heightSpecMode == MeasureSpec.AT_MOST
                        && screenHeight > heightSpecSize) {
                    screenWidth = heightSpecSize * width / height;
                    screenHeight = heightSpecSize;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST
                        && screenWidth > widthSpecSize) {
                    screenWidth = widthSpecSize;
                    screenHeight = widthSpecSize * height / width;
                }
            }
        }

        setMeasuredDimension(screenWidth, screenHeight);
    }
}
