/*
 * Binds a list of commission records, each a string-keyed map, to rows showing an amount, a
 * product name, a price, a registered phone, a time and a status control. The status chooses one
 * of three looks: a settled image for "3", a yellow under-review chip for "2", and a withdraw
 * button for any other value. Only a record whose status is "1" reacts to a tap on that control,
 * by sending a Message with what = 1 to the Handler passed in by the owner. That Message carries
 * the id, the status and the row position, and the Handler's owner decides what happens next. The
 * adapter never changes the list itself.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class ShopkeeperWithdrawalsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater = null;

    private ArrayList<LinkedHashTreeMap<String, Object>> list;

    /**
     * Receives the withdraw requests, and its handleMessage runs later on the thread of the
     * Handler's looper.
     */
    private Handler handler;

    public ShopkeeperWithdrawalsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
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

    public static class ViewHolder {
        public LinearLayout layout;
        public TextView the_money;                    //金额
        public TextView the_withdrawals;              //提现
        public TextView the_products;                 //购买商品
        public TextView the_price;                    //金额
        public TextView registered;                   //注册账号
        public TextView registration_time;            //注册时间
        public ImageView image;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parents) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the list view does not supply the root layout
            // parameters.
            convertView = mInflater.inflate(R.layout.shopkeeper_withdrawals_listview_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.order_listview);
            holder.the_money = (TextView) convertView.findViewById(R.id.the_money);
            holder.the_withdrawals = (TextView) convertView.findViewById(R.id.the_withdrawals);
            holder.the_products = (TextView) convertView.findViewById(R.id.the_products);
            holder.the_price = (TextView) convertView.findViewById(R.id.the_price);
            holder.registered = (TextView) convertView.findViewById(R.id.registered);
            holder.registration_time = (TextView) convertView.findViewById(R.id.registration_time);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resets both status widgets because a recycled view may still hold the previous row's
        // status look.
        holder.the_withdrawals.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.GONE);
        if (list != null && list.size() != 0) {

            /** 金额 */
            float fxtotal;
            // Null, empty or zero all give 0, so a missing amount is shown as the currency symbol
            // followed by the formatted 0. A value is parsed once for the test and once more for
            // use.
            if (list.get(position).get("fxtotal") != null
                    && !list.get(position).get("fxtotal").equals("")
                    && Float.parseFloat(list.get(position).get("fxtotal").toString()) != 0) {
                fxtotal = Float.parseFloat(list.get(position).get("fxtotal").toString());
            } else {
                fxtotal = 0;
            }
            // The amount is formatted with the shared Constant.decimalFormat after the currency
            // symbol resource, so 12.5 is shown in that format's pattern.
            holder.the_money.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(fxtotal));

            /** 购买的商品 */
            if (list.get(position).get("gname") != null
                    && !list.get(position).get("gname").equals("")) {
                holder.the_products.setText(list.get(position).get("gname").toString());
            } else {
                holder.the_products.setText("");
            }

            /** 金额 */
            float price;
            // Follows the same rule as the amount above: null, empty or zero becomes 0 before
            // formatting.
            if (list.get(position).get("price") != null
                    && !list.get(position).get("price").equals("")
                    && Float.parseFloat(list.get(position).get("price").toString()) != 0) {
                price = Float.parseFloat(list.get(position).get("price").toString());
            } else {
                price = 0;
            }
            holder.the_price.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(price));

            /** 注册账号 */
            if (list.get(position).get("phone") != null
                    && !list.get(position).get("phone").equals("")) {
                holder.registered.setText(list.get(position).get("phone").toString());
            } else {
                holder.registered.setText("");
            }

            /** 注册时间 */
            if (list.get(position).get("addtime") != null
                    && !list.get(position).get("addtime").equals("")) {
                // The raw addtime value is converted to text by DateUtil.timesOne before it is
                // shown.
                holder.registration_time.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
            } else {
                holder.registration_time.setText("");
            }

            // Stays empty when the key is missing, which falls into the withdraw-button look
            // below, but the tap still does nothing because only "1" is acted on.
            String status = "";
            /** 状态(1:已满足 2:审核中 3:已提现) */
            if (list.get(position).get("status") != null
                    && !list.get(position).get("status").equals("")) {
                status = list.get(position).get("status").toString();
            }

            // Status "3" hides the button and shows the image, so there is no visible control to
            // tap.
            if (status.equals("3")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.the_withdrawals.setVisibility(View.GONE);
            } else {
                if (status.equals("2")) {
                    holder.image.setVisibility(View.GONE);
                    holder.the_withdrawals.setVisibility(View.VISIBLE);
                    // Both branches set the background and text every time, because a recycled
                    // view may carry the other look.
                    holder.the_withdrawals.setBackgroundResource(R.drawable.ellipse_round_yellow_back_bg);
                    holder.the_withdrawals.setText(context.getResources().getString(R.string.the_audit));

                } else {
                    holder.image.setVisibility(View.GONE);
                    holder.the_withdrawals.setVisibility(View.VISIBLE);
                    holder.the_withdrawals.setBackgroundResource(R.drawable.ellipse_maintone_background_bg2);
                    holder.the_withdrawals.setText(context.getResources().getString(R.string.withdrawals));
                }
            }

            // A final copy of the status this row was bound with, tested when the tap happens.
            final String finalStatus = status;
            holder.the_withdrawals.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    //状态(1:已满足 2:审核中 3:已提现)
                    if (finalStatus.equals("1")) {
                        // Zooms the tapped control at a 0.9 scale factor, and only when a withdraw
                        // request can be sent.
                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.9F);

                        // A record with no id or a blank id sends no message, even when its status
                        // is "1".
                        if (list.get(position).get("id") != null
                                && !list.get(position).get("id").equals("")) {
                            String id = list.get(position).get("id").toString();
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("id", id);
                            bundle.putString("status", finalStatus);
                            // The position is sent as a string, so the receiver must parse it back
                            // to a number.
                            bundle.putString("position", String.valueOf(position));
                            message.setData(bundle);
                            message.what = 1;
                            // Asks the list to rebind its visible rows before the message is
                            // queued. The list data is not changed here, so any new status shown
                            // comes from changes the Handler's owner makes.
                            notifyDataSetChanged();
                            // Enqueues the message rather than handling it at once, so the
                            // receiver runs after this click returns.
                            handler.sendMessage(message);
                        }
                    }
                }
            });

            // This listener only runs the click hook that every listener here calls first. Setting
            // it still makes the row layout clickable, so the row takes the tap.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                }
            });
        }
        return convertView;
    }

}
