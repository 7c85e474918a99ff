/*
 * Binds a list of string-keyed maps to list rows that each show a time, a sales sum and a
 * commission, with both amounts prefixed by the currency symbol and formatted by the shared
 * decimal format. getView inflates a row layout only when no recycled view is passed in, and
 * caches the row's text views in a ViewHolder stored as the view's tag, so reused rows skip the
 * lookups.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.store.constant.Constant;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

public class MyProfitAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports zero rows and getView is never asked for one.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> list;

    private Context context;
    private LayoutInflater mInflater = null;

    public MyProfitAdapter(Context context,
                           ArrayList<LinkedHashTreeMap<String, Object>> list) {
        super();
        this.context = context;
        this.list = list;
        // Looked up once here so every getView call can inflate rows without asking the context
        // again.
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids follow list order rather than the row's
        // data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.distribution_profit_item_lay, null);

            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.the_sales = (TextView) convertView
                    .findViewById(R.id.the_sales);
            holder.the_percentage = (TextView) convertView
                    .findViewById(R.id.the_percentage);
            // Storing the holder as the tag is what lets the else branch recover the cached views
            // from a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null && list.size() != 0) {
            // When "time" is missing or empty the view is cleared, so a recycled row does not keep
            // the time it showed before.
            if (list.get(position).get("time") != null &&
                    !"".equals(list.get(position).get("time"))) {
                holder.time.setText(list.get(position).get("time").toString());
            } else {
                holder.time.setText("");
            }
            // Starting at zero means a missing, empty or zero "sum" shows as the formatted zero;
            // text that is not a number makes parseFloat throw NumberFormatException.
            float temp = 0f;

            if (list.get(position).get("sum") != null &&
                    !"".equals(list.get(position).get("sum")) &&
                    Float.parseFloat(list.get(position).get("sum").toString()) != 0f) {
                temp = Float.parseFloat(list.get(position).get("sum").toString());
            }
            holder.the_sales.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(temp));
            // Reset so a missing "commission" shows zero instead of repeating this row's sum.
            temp = 0f;

            if (list.get(position).get("commission") != null &&
                    !"".equals(list.get(position).get("commission")) &&
                    Float.parseFloat(list.get(position).get("commission").toString()) != 0f) {
                temp = Float.parseFloat(list.get(position).get("commission").toString());
            }
            holder.the_percentage.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(temp));
        }
        return convertView;
    }

    public static class ViewHolder {
        /**
         * 商品图片
         */
        public ImageView goods_image;

        /**
         * 商品标题
         */
        public TextView goods_content;
        /**
         * 价格
         */
        public TextView price;

        /**
         * getView puts the formatted "commission" value here.
         */
        public TextView the_percentage;
        /**
         * 分成金额
         */
        public TextView the_percentage_price;

        public TextView time;
        /**
         * getView puts the formatted "sum" value here.
         */
        public TextView the_sales;
        public TextView share_btn;
    }


}
