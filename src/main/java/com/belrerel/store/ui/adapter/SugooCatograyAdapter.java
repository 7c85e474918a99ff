/*
 * Feeds a category menu list in which the row at the selected index is drawn with a white
 * background and main-tone text, and every other row uses the base colours. Each row adds up
 * getNum of the category's GoodsData items, stores the total back into the category with setCount,
 * and shows it as a badge only when it is above zero. The divider is hidden on the last row.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerel.store.ui.bean.Catogray;
import com.belrerel.store.ui.bean.GoodsData;
import com.belrerel.store1318.R;

import java.util.List;

/**
 * 一个简单的ListView-Adapter
 */
public class SugooCatograyAdapter extends BaseAdapter {

    private Context context;
    private List<Catogray> list;  //数据集
    /**
     * Changing it through setSelectItem only stores the index, and the new highlight shows on the
     * next bind, such as after notifyDataSetChanged.
     */
    private int selectItem = 0;//选中项,默认0

    public SugooCatograyAdapter(Context context, List<Catogray> formatProducts) {
        this.context = context;
        this.list = formatProducts;
    }


    @Override
    public int getCount() {
        // Unlike the other adapters here, this reads the list size directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MenuItemHolder holder;
        if (convertView == null) {
            holder = new MenuItemHolder();
            convertView = View.inflate(context, R.layout.item_menu_sugoo, null);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
            holder.lineTitle = (TextView) convertView.findViewById(R.id.line_title);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }

        if (list != null && list.size() != 0) {
            // With three categories only position 2 hides its divider line.
            if (position == list.size() - 1) {
                holder.lineTitle.setVisibility(View.GONE);
            } else {
                holder.lineTitle.setVisibility(View.VISIBLE);
            }

            // An index outside the list highlights no row.
            if (position == selectItem) {
                holder.itemName.setBackgroundColor(Color.WHITE);
                holder.itemName.setTextColor(context.getResources().getColor(R.color.main_tone));
            } else {
                holder.itemName.setBackgroundColor(context.getResources().getColor(R.color.base_of_color));
                holder.itemName.setTextColor(context.getResources().getColor(R.color.font_color));
            }

            holder.itemName.setText(list.get(position).getTitle());

            int count = 0;
            if (list.get(position).getList() != null &&
                    list.get(position).getList().size() != 0) {
                // Every element of the category's list is cast to GoodsData, so items of any other
                // type throw a ClassCastException here.
                for (int i = 0; i < list.get(position).getList().size(); i++) {
                    count += ((GoodsData) list.get(position).getList().get(i)).getNum();
                }
            }

            // Binding updates the model too, so other code reading getCount sees the total from
            // the row's most recent bind. For items with getNum values of 2 and 3, the stored and
            // shown count is 5.
            list.get(position).setCount(count);

            if (count <= 0) {
                // INVISIBLE rather than GONE, so the badge keeps its space and row layouts stay
                // aligned whether or not a count shows.
                holder.countText.setVisibility(View.INVISIBLE);
            } else {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(list.get(position).getCount() + "");
            }
        }
        return convertView;
    }

    class MenuItemHolder {
        private TextView itemName;
        private TextView countText;
        private TextView lineTitle;
    }
}
