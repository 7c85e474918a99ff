/*
 * Callback SwipeMenuListView runs once per new row to fill its menu.
 */
package com.belrerel.store.ui.view.swipemenulistview;

/**
 * 为每种行类型生成左滑菜单的菜单项
 */
public interface SwipeMenuCreator {

    /**
     * Receives an empty menu whose getViewType() can be used to choose items per row type.
     */
    void create(SwipeMenu menu);
}
