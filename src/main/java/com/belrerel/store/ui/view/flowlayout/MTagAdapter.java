/*
 * Builds one bordered TextView tag for each value in Attri.aliasName. Each tag's text and border
 * colour depend first on whether it is selected, then on whether the value is in
 * SuccessfulAliasName, then on the style. Padding, margins, corner radius and stroke width come
 * from ServiceUtils.dip2px.
 */
package com.belrerel.store.ui.view.flowlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.flowlayout.lib.FlowLayout;
import com.belrerel.store.ui.view.flowlayout.lib.TagAdapter;

/**
 * 规格属性标签适配器：选中项用主色，不能与已选属性组合的项置灰
 */
public class MTagAdapter extends TagAdapter {

    private Context context;

    private AttributeCatogray.Attri attri;

    /**
     * "1" 为直播间的深色背景（未选文字白色），其他为浅色背景
     */
    private String style;

    public MTagAdapter(Context context, AttributeCatogray.Attri attri, String style) {
        this.context = context;
        this.attri = attri;
        this.style = style;
    }

    @Override
    protected int getCount() {
        return attri.getAliasName().size();
    }

    @Override
    protected View getView(FlowLayout parent, int position) {
        String name = attri.getAliasName().get(position);
        // Each call creates a new TextView; tags are never reused.
        TextView tag = new TextView(context);
        tag.setText(name);
        tag.setTextSize(13);
        tag.setGravity(Gravity.CENTER);
        int h = ServiceUtils.dip2px(context, 12);
        int v = ServiceUtils.dip2px(context, 5);
        tag.setPadding(h, v, h, v);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, ServiceUtils.dip2px(context, 10), ServiceUtils.dip2px(context, 8));
        tag.setLayoutParams(lp);

        // 可组合列表为空时全部可选
        boolean selectable = attri.getSuccessfulAliasName().isEmpty()
                || attri.getSuccessfulAliasName().contains(name);
        int color;
        // Selection is checked first, so a selected tag keeps the main tone even when it is no
        // longer combinable.
        if (isSelected(position)) {
            color = Database.colorvalue_default_maintone;
        } else if (!selectable) {
            color = Database.colorvalue_font_auxiliary;
        } else {
            color = "1".equals(style) ? Color.WHITE : Database.colorvalue_font_main2;
        }
        tag.setTextColor(color);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ServiceUtils.dip2px(context, 3));
        // Border and text share one colour, so each state changes both together.
        background.setStroke(ServiceUtils.dip2px(context, 1), color);
        tag.setBackground(background);
        return tag;
    }
}
