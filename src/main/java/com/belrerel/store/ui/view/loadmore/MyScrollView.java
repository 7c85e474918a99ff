/*
 * Hands vertical drags back to the parent once the scroll is clamped at the top or bottom edge.
 */
package com.belrerel.store.ui.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * PullUpToLoadMore 的分页滚动视图：滚到顶部或底部边缘后把手势交回父布局，
 * 让父布局在同一次拖动中接着翻页
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // ScrollView asks its parent not to intercept while dragging; clearing that at the edge
        // lets PullUpToLoadMore.onInterceptTouchEvent see later moves of the same drag.
        if (clampedY && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }
}
