/*
 * Holds one clickable view per tag produced by a TagAdapter and rebuilds them all whenever
 * changeAdapter runs. setAdapter links the layout and adapter in both directions and then
 * rebuilds. A tag click goes first to the OnTagClickListener; if it is missing or returns false,
 * the position is passed to the adapter's setSelectedList.
 */
package com.belrerel.store.ui.view.flowlayout.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 标签流式布局：按行显示适配器的标签，点击时通知监听器；监听器未处理时单选该标签
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter adapter;

    private OnTagClickListener onTagClickListener;

    /**
     * Return true to consume the click; false lets the default adapter.setSelectedList(position)
     * run.
     */
    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        // Unlink the previous adapter so it no longer holds this layout.
        if (this.adapter != null) {
            this.adapter.setTagFlowLayout(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setTagFlowLayout(this);
        }
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * 按适配器当前数据和选中状态重新生成标签
     */
    void changeAdapter() {
        // Clears old tags first, so a null adapter leaves the layout empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i);
            // Copy of i fixed for this tag's listener; for the third tag it is always 2.
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (onTagClickListener == null
                            || !onTagClickListener.onTagClick(v, position, TagFlowLayout.this)) {
                        adapter.setSelectedList(position);
                    }
                }
            });
            addView(tagView);
        }
    }
}
