/*
 * Holds one specification category: its title, the full list and the currently combinable list of
 * values in Attri, the selected value as both an index and text, and the tag adapter that displays
 * it. AttributeTool reads and writes these fields, and MTagAdapter reads Attri to build and colour
 * the tags.
 */
package com.belrerel.store.ui.view.flowlayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 规格类别（如颜色、尺码）：标题、属性值和当前选中项
 */
public class AttributeCatogray {

    /**
     * 该类别下的属性值
     */
    public Attri attri = new Attri();

    private String title;

    /**
     * 选中项在 aliasName 中的下标，-1 表示未选
     */
    private int defaultTtem = -1;

    /**
     * Text of the selected value, kept in step with defaultTtem by AttributeTool.initiSelect;
     * getSku joins these names.
     */
    private String defaultName = "";

    private MTagAdapter adapter;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDefaultTtem() {
        return defaultTtem;
    }

    public void setDefaultTtem(int defaultTtem) {
        this.defaultTtem = defaultTtem;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public MTagAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(MTagAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * aliasName 为全部属性值（去重后按出现顺序），SuccessfulAliasName 为能与已选属性组成 SKU 的属性值
     */
    public static class Attri {

        public List<String> aliasName = new ArrayList<String>();

        /**
         * AttributeTool clears and refills this list; MTagAdapter uses it to grey out values.
         */
        public List<String> SuccessfulAliasName = new ArrayList<String>();

        public List<String> getAliasName() {
            return aliasName;
        }

        public List<String> getSuccessfulAliasName() {
            return SuccessfulAliasName;
        }
    }
}
