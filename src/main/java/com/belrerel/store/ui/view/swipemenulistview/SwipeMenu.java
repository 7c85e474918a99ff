/*
 * Holds one row's swipe-menu items together with the adapter view type the row was built for.
 */
package com.belrerel.store.ui.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的左滑菜单：行类型（适配器的 getItemViewType）和菜单项
 */
public class SwipeMenu {

    private final int viewType;

    /**
     * Package-private so SwipeRow can read the items directly; order here is left-to-right order
     * in the menu.
     */
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
