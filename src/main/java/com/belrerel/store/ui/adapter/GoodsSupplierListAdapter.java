/*
 * Turns a list of supplier maps into rows for a ListView, reading each field by string key, such
 * as "appname", "send_fee", "length", "logo", "cutmarketing" and "uid". The first bind inflates a
 * row and caches its child views in a ViewHolder stored as the row's tag, and later binds reuse
 * it. Each bind fills name, minimum order, delivery fee, notice, distance and logo, then a nested
 * promotions list. It also attaches a click listener that opens one of three screens according to
 * the supplier's "type".
 */
package com.belrerel.store.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.TextViewUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.HomeToHomeActivity;
import com.belrerel.store.ui.activity.retailstore.RetailShopHomepageActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherHomeActivity;
import com.belrerel.store.ui.view.FlowLayout;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 到家购物商家list界面适配器
 */
@SuppressLint("InflateParams")
public class GoodsSupplierListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LinkedHashTreeMap<String, Object>> list;
    private String sid = "";
    /**
     * Not read by this adapter itself; it is only forwarded to each nested
     * CutmarketingItemAdapter.
     */
    private View column_layout;
    private LayoutInflater mInflater = null;

    /**
     * The list reference is kept rather than copied, so changes the caller makes to it appear on
     * the next getView or notifyDataSetChanged.
     */
    public GoodsSupplierListAdapter(Context context, View column_layout, ArrayList<LinkedHashTreeMap<String, Object>> list, String sid) {
        this.context = context;
        this.list = list;
        this.sid = sid;
        this.column_layout = column_layout;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // A null list gives zero rows, so the ListView never calls getView.
        return list != null ? list.size() : 0;

    }

    public Object getItem(int position) {
        return list.get(position);

    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;

    }

    /**
     * Caches the child views found once per inflated row so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public LinearLayout goods_supplier_item_lay;
        public ImageView goods_supllier_image;
        public TextView goods_supllier_content;
        public TextView the_distance;
        public TextView min_price;
        public TextView deliver_price;
        public TextView the_notice;
        public RelativeLayout the_sales_promotion_layout;
        public FlowLayout the_cutmarketing_flowlayout;
        public ListViewForScrollView sales_promotion_listview;
    }

    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            // A null parent means the XML root's layout_ attributes are not resolved against the
            // ListView; the class-level SuppressLint silences lint's warning about this.
            contentView = mInflater.inflate(R.layout.goods_supplier_list_item, null);
            holder.goods_supplier_item_lay = (LinearLayout) contentView
                    .findViewById(R.id.goods_supplier_item_lay);
            holder.goods_supllier_image = (ImageView) contentView
                    .findViewById(R.id.goods_supllier_image);
            holder.goods_supllier_content = (TextView) contentView
                    .findViewById(R.id.goods_supllier_content);
            holder.the_distance = (TextView) contentView
                    .findViewById(R.id.the_distance);
            holder.min_price = (TextView) contentView
                    .findViewById(R.id.min_price);
            holder.deliver_price = (TextView) contentView
                    .findViewById(R.id.deliver_price);
            holder.the_notice = (TextView) contentView
                    .findViewById(R.id.the_notice);
            holder.the_sales_promotion_layout = (RelativeLayout) contentView
                    .findViewById(R.id.the_sales_promotion_layout);
            holder.sales_promotion_listview = (ListViewForScrollView) contentView
                    .findViewById(R.id.sales_promotion_listview);
            // The holder rides on the view's tag, which the else branch reads back when the
            // ListView hands in a recycled row.
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        //商家名称
        if (list != null && list.size() != 0) {
            // equals("") compares the stored Object, so only a String value of "" counts as blank
            // here; a missing or blank name leaves the TextView untouched.
            if (list.get(position).get("appname") != null
                    && !list.get(position).get("appname").equals("")) {
                holder.goods_supllier_content.setText(TextViewUtil.StringFilter(list.get(position).get("appname").toString()));//名字
            }
        }
        //商家起送价
        if (list != null && list.size() != 0) {
            if (list.get(position).get("send_fee") != null
                    && !list.get(position).get("send_fee").equals("")) {
                // The raw value is appended after the currency string, e.g. "5" gives the symbol
                // followed by 5; a missing fee shows only the currency_symbol2 string.
                holder.min_price.setText(context.getResources().getString(R.string.currency_symbol) + list.get(position).get("send_fee"));//起送价
            } else {
                holder.min_price.setText(context.getResources().getString(R.string.currency_symbol2));//起送价
            }
        }
        //商家配送费
        if (list != null && list.size() != 0) {
            if (list.get(position).get("delivery_fee") != null
                    && !list.get(position).get("delivery_fee").equals("")) {
                holder.deliver_price.setText(context.getResources().getString(R.string.currency_symbol) + list.get(position).get("delivery_fee"));//配送价
            } else {
                holder.deliver_price.setText(context.getResources().getString(R.string.currency_symbol2));//配送价
            }
        }
        //商家公告
        if (list != null && list.size() != 0) {
            if (list.get(position).get("notice") != null
                    && !list.get(position).get("notice").equals("")) {
                // VISIBLE and GONE are set on both branches so a recycled row never keeps the
                // previous supplier's notice state.
                holder.the_notice.setText(list.get(position).get("notice").toString());//公告
                holder.the_notice.setVisibility(View.VISIBLE);
            } else {
                holder.the_notice.setText("");//公告
                holder.the_notice.setVisibility(View.GONE);
            }
        }
        //商家距离
        if (list != null && list.size() != 0) {
            if (list.get(position).get("length") != null
                    && !list.get(position).get("length").equals("")) {
                // "length" is taken as kilometres; a non-numeric value makes parseFloat throw
                // NumberFormatException and the bind fails.
                float the_length = Float.parseFloat(list.get(position).get("length").toString());
                if (the_length > 1) {
                    // String + char + char is String concatenation because the left side is
                    // already a String, e.g. "2.5" gives "2.5Km"; exactly 1 is not > 1 and so goes
                    // to the metre branch as "1000m".
                    holder.the_distance.setText(Constant.decimalFormat.format(the_length) + 'K' + 'm');
                } else {
                    // Pattern "0" keeps no decimals and rounds with DecimalFormat's default
                    // HALF_EVEN, e.g. 0.3456 km → 345.6 → "346".
                    DecimalFormat df = new DecimalFormat("0");
                    String the_l2 = df.format(the_length * 1000);
                    holder.the_distance.setText(the_l2 + 'm');
                }
            } else {
                holder.the_distance.setText("");
            }
        }
        //商家LOGO
        if (list != null && list.size() != 0) {
            if (list.get(position).get("logo") != null
                    && !list.get(position).get("logo").equals("")) {
                // 加载图片
                ImageLoader.setPicture(list.get(position).get(
                        "logo").toString(), holder.goods_supllier_image,
                        ImageView.ScaleType.CENTER_CROP);
            } else {
                // The loader is called even with no logo, so every bind issues a call for this
                // ImageView; what an empty path shows depends on ImageLoader.
                ImageLoader.setPicture("", holder.goods_supllier_image, ImageView.ScaleType.CENTER_CROP);
            }
        }
        // 加载促销活动信息
        holder.the_sales_promotion_layout.setVisibility(View.GONE);
        if (list.get(position).get("cutmarketing") != null
                && !list.get(position).get("cutmarketing")
                .equals("")) {
            // Unchecked cast: any value that is not an ArrayList throws ClassCastException here.
            ArrayList<LinkedHashTreeMap<String, Object>> cutmarketing_list = (ArrayList<LinkedHashTreeMap<String, Object>>) list
                    .get(position).get("cutmarketing");
            if (cutmarketing_list != null && cutmarketing_list.size() != 0) {
                holder.the_sales_promotion_layout.setVisibility(View.VISIBLE);
                // A new nested adapter is built on every bind, carrying this row's promotions and
                // the shared column_layout.
                CutmarketingItemAdapter adapter = new CutmarketingItemAdapter(
                        context, column_layout, cutmarketing_list, "", "", "", "1");
                holder.sales_promotion_listview.setAdapter(adapter);
                // Called after setAdapter so the helper works on the rows of the newly set
                // adapter.
                ServiceUtils
                        .setListViewHeightBasedOnChildren(holder.sales_promotion_listview);
            }
        }
        // A fresh listener is set on each bind; it captures position but reads list only when
        // clicked, so it sees the list's contents at click time.
        holder.goods_supplier_item_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (list != null && !list.equals("")) {
                    // With no "uid" the click only reports to VdsAgent; no animation runs and
                    // nothing opens.
                    if (list.get(position) != null && list.get(position).get("uid") != null && !list.get(position).get("uid").equals("")) {
                        // 商家ID
                        String the_sid = list.get(position).get("uid").toString();
                        // 商家服务类型：3 预定打折，4 便利店，其他 到家
                        String the_suppliertype = "";
                        // A missing or blank "type" leaves the_suppliertype as "", which falls
                        // through to the final else branch.
                        if (list.get(position).get("type") != null && !list.get(position).get("type").equals("")) {
                            the_suppliertype = list.get(position).get("type").toString();
                        }
                        // Scales the tapped row to 0.98 before starting the next screen.
                        ServiceUtils.ButtonClickZoomInAnimation(view, 0.98f);// 动画
                        if (the_suppliertype.equals("3")) {
                            // 进入C端商家预定打折详情
                            Intent intent = new Intent(context, SugooVoucherHomeActivity.class);
                            // The supplier id travels under the extra key "suid"; the "3" and "4"
                            // screens both read that key.
                            intent.putExtra("suid", the_sid);
                            context.startActivity(intent);
                        } else if (the_suppliertype.equals("4")){
                            // 进入便利店详情
                            Intent intent = new Intent(context, RetailShopHomepageActivity.class);
                            intent.putExtra("suid", the_sid);
                            context.startActivity(intent);
                        }else {
                            // 进入到家详情
                            HomeToHomeActivity.toActivity(context, the_sid);
                        }
                    }
                }
            }
        });
        // Recycled rows come back with every field above rebound, except the name and logo
        // branches, which run only when the list is non-empty.
        return contentView;
    }
}
