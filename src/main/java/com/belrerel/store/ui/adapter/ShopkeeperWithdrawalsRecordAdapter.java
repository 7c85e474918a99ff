/*
 * Binds withdrawal records, each a string-keyed map, to rows that show a year header, a weekday
 * with month and day, a message and the card used for the transfer. The header is shown on the
 * first row and on each row whose year differs from the row above it. So rows from one year share
 * one header only when they sit next to each other in the list.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

public class ShopkeeperWithdrawalsRecordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater = null;

    private ArrayList<LinkedHashTreeMap<String, Object>> list;

    public ShopkeeperWithdrawalsRecordAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder {
        public LinearLayout the_year_layout;//当年分
        public TextView the_year;           //当年分
        public TextView time;               //日期 时间
        public TextView the_message;        //相关通知信息
        public TextView the_bankcard;       //提现银行卡尾号
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.shopkeeper_withdrawals_record_item, null);
            holder.the_year_layout = (LinearLayout) convertView.findViewById(R.id.the_year_layout);
            holder.the_year = (TextView) convertView.findViewById(R.id.the_year);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.the_message = (TextView) convertView.findViewById(R.id.the_message);
            holder.the_bankcard = (TextView) convertView.findViewById(R.id.the_bankcard);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null && list.size() != 0) {
            // Stays empty when passtime is missing or blank, and the empty value is still passed
            // to the DateUtil helpers below.
            String timesOne = "";
            if (list.get(position).get("passtime") != null
                    && !list.get(position).get("passtime").equals("")) {
                timesOne = list.get(position).get("passtime").toString();
            }

            String passtime = DateUtil.timeYear(timesOne);
            // Puts the weekday and the month-day text on two lines in the same text view.
            String time = DateUtil.changeweek(timesOne) + "\n" + DateUtil.timeMonth2(timesOne);

            holder.the_year.setText(passtime);
            holder.time.setText(time);

            /** 前一条记录的年份，年份不同时才显示年份栏 */
            String lastYear = "";
            if (position > 0) {
                if (list.get(position - 1).get("passtime") != null
                        && !list.get(position - 1).get("passtime").equals("")) {
                    lastYear = list.get(position - 1).get("passtime").toString();
                }
            }
            String year = DateUtil.timeYear(lastYear);

            // For rows whose years run A, A, B, headers show on row 0 and row 2, while row 1 hides
            // its header because it matches the row above.
            if (position == 0) {
                /**当年份*/
                holder.the_year_layout.setVisibility(View.VISIBLE);

            } else if (!TextUtils.equals(passtime, year)) {
                holder.the_year_layout.setVisibility(View.VISIBLE);

            } else {
                // Hiding it is needed because a recycled view may still have its header visible
                // from an earlier row.
                holder.the_year_layout.setVisibility(View.GONE);
            }

            if (list.get(position).get("message") != null
                    && !list.get(position).get("message").equals("")) {
                String message = list.get(position).get("message").toString();
                holder.the_message.setText(message);
            } else {
                holder.the_message.setText("");
            }

            if (list.get(position).get("bankcard") != null
                    && !list.get(position).get("bankcard").equals("")) {
                String bankcard = list.get(position).get("bankcard").toString();
                // The card value is added to the label string unchanged, with no trimming to its
                // last digits.
                holder.the_bankcard.setText(context.getResources().getString(R.string.transfer_bankcard) + bankcard);
            } else {
                holder.the_bankcard.setText("");
            }
        }
        return convertView;
    }

}
