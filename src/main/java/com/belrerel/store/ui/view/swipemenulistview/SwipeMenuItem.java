/*
 * Describes one swipe-menu item; SwipeMenuListView's rows read these package-private fields
 * directly when building the item view.
 */
package com.belrerel.store.ui.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单项：背景、宽度（px）、图标、标题及其字号（sp）和颜色
 */
public class SwipeMenuItem {

    Drawable background;

    /**
     * Width in px; the row's menu width is the sum of all item widths, so items left at 0 add no
     * swipe distance.
     */
    int width;

    /**
     * Drawable resource id; 0 means no icon is added.
     */
    int icon;

    /**
     * Null means no title text is added.
     */
    String title;

    /**
     * Passed to TextView.setTextSize, which treats the value as sp.
     */
    int titleSize = 14;

    /**
     * Opaque white ARGB.
     */
    int titleColor = 0xffffffff;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
