/*
 * Passes every scroll position change to one optional listener after ScrollView has handled it,
 * and reports whether the scroll position is at the top or at the bottom of the first child.
 */
package com.belrerel.store.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.belrerel.store.interfaces.VScrollViewListener;

/**
 * 竖向滚动视图：每次滚动变化都通知监听，并可判断是否在顶部、底部
 */
public class VScrollView extends ScrollView {
    private VScrollViewListener scrollViewListener = null;

    public VScrollView(Context context) {
        super(context);
    }

    public VScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * 替换监听，传 null 不再回调
     */
    public void setScrollViewListener(VScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public boolean isAtTop() {
        return getScrollY() <= 0;
    }

    public boolean isAtBottom() {
        View child = getChildAt(0);
        if (child == null) {
            return true;
        }
        // The view is at the bottom once scrollY plus the visible content height reaches the
        // child's height; for example, scrollY 700 in a 300px view with no padding reaches a
        // 1000px child.
        return getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() >= child.getHeight();
    }
}
