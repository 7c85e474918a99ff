/*
 * Adds nothing to ui.view.FlowLayout beyond its two constructors; TagAdapter.getView takes this
 * type as the parent.
 */
package com.belrerel.store.ui.view.flowlayout.lib;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行（排列同 ui.view.FlowLayout）
 */
public class FlowLayout extends com.belrerel.store.ui.view.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
