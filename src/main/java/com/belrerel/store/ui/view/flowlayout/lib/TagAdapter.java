/*
 * Keeps a set of selected positions and a link to one TagFlowLayout. setSelectedList replaces the
 * selection and, like notifyDataChanged, asks that layout to rebuild its tags; both do nothing
 * until setTagFlowLayout has bound a layout.
 */
package com.belrerel.store.ui.view.flowlayout.lib;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * 标签适配器：提供标签视图并记录选中项，数据变化时刷新所绑定的 TagFlowLayout
 */
public abstract class TagAdapter {

    private final Set<Integer> selected = new HashSet<Integer>();

    private TagFlowLayout tagFlowLayout;

    protected abstract int getCount();

    protected abstract View getView(FlowLayout parent, int position);

    /**
     * 设置选中项，-1 表示不选
     */
    public void setSelectedList(int... positions) {
        selected.clear();
        if (positions != null) {
            for (int position : positions) {
                // Negative positions are dropped, so setSelectedList(-1) clears the selection, and
                // duplicates collapse in the set.
                if (position >= 0) {
                    selected.add(position);
                }
            }
        }
        notifyDataChanged();
    }

    protected boolean isSelected(int position) {
        return selected.contains(position);
    }

    /**
     * 通知绑定的布局重新生成标签
     */
    public void notifyDataChanged() {
        if (tagFlowLayout != null) {
            tagFlowLayout.changeAdapter();
        }
    }

    void setTagFlowLayout(TagFlowLayout tagFlowLayout) {
        this.tagFlowLayout = tagFlowLayout;
    }
}
