/*
 * Wraps ViewPager's intercept step in a try block; everything else behaves as a plain ViewPager.
 */
package com.belrerel.store.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大图片用的 ViewPager：多指缩放时 ViewPager 拦截触摸可能抛出 IllegalArgumentException，这里吞掉不拦截
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false leaves this event to the child view instead of starting a page drag.
            return false;
        }
    }
}
