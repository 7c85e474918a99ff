/*
 * Lists voucher orders, each a map whose "voucher_name", "quantity", "status", "password" and "id"
 * values feed one row. A row shows the name, the quantity with a unit string, a status label with
 * styling chosen by status code, and the password text. Tapping the row opens the order detail
 * screen with the id when Database.USER_MAP holds a non-empty token, and otherwise opens the login
 * screen. The QR image opens a dialog given the password value, and the share label starts a share
 * of a text built from it. The from value "2" hides the status label.
 */
package com.belrerel.store.ui.adapter;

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

import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.share.ShareUtil;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherOrderDetailActivity;
import com.belrerel.store.ui.dialog.CustomDialogVoucherShowQRcode;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class SugooVoucherOrderListAdapter extends BaseAdapter {

    /**
     * Obtained once in the constructor from the context and used to inflate every row.
     */
    private LayoutInflater mInflater = null;
    private Context context;
    private ArrayList<LinkedHashTreeMap<String, Object>> list;
    /**
     * Compared with "2" on every bind: "2" hides the status label and any other value shows it.
     */
    private String from = "";

    public SugooVoucherOrderListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> mapList, String from) {
        this.context = context;
        list = mapList;
        this.from = from;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the row's view and holder are built here and stored as
            // the view's tag for reuse.
            convertView = mInflater.inflate(R.layout.sugoo_voucher_order_item, null);
            holder.voucher_order_item_layout =
                    (LinearLayout) convertView.findViewById(R.id.voucher_order_item_layout);
            holder.voucher_info_rl = (RelativeLayout) convertView.findViewById(R.id.voucher_info_rl);
            holder.voucher_name_tv = (TextView) convertView.findViewById(R.id.voucher_name_tv);
            holder.voucher_num_tv = (TextView) convertView.findViewById(R.id.voucher_num_tv);
            holder.voucher_status_tv = (TextView) convertView.findViewById(R.id.voucher_status_tv);
            holder.voucher_num_name_tv = (TextView) convertView.findViewById(R.id.voucher_num_name_tv);
            holder.voucher_qr_code_im = (ImageView) convertView.findViewById(R.id.voucher_qr_code_im);
            holder.to_friend_tv = (TextView) convertView.findViewById(R.id.to_friend_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The share label is hidden on both branches; only the status label's visibility depends
        // on from.
        if (this.from.equals("2")) {
            holder.to_friend_tv.setVisibility(View.GONE);
            holder.voucher_status_tv.setVisibility(View.GONE);//隐藏状态
        } else {
            holder.to_friend_tv.setVisibility(View.GONE);
            holder.voucher_status_tv.setVisibility(View.VISIBLE);//显示状态
        }

        if (null == list || list.size() == 0) {
            return convertView;
        }

        // 名称
        if (list.get(position).get("voucher_name") != null &&
                !list.get(position).get("voucher_name").equals("")) {
            holder.voucher_name_tv.setText(list.get(position).get("voucher_name").toString());
        } else {
            holder.voucher_name_tv.setText("");
        }

        // 数量
        if (list.get(position).get("quantity") != null &&
                !list.get(position).get("quantity").equals("") &&
                Float.parseFloat(list.get(position).get("quantity").toString()) > 0) {
            holder.voucher_num_tv.setText((int) Float.parseFloat(
                    list.get(position).get("quantity").toString()) + context.getResources().getString(R.string.the_zhang));
        } else {
            holder.voucher_num_tv
                    .setText("0" + context.getResources().getString(R.string.the_zhang));
        }

        // Status codes are 1 not used, 2 used, 3 refunding and 4 refunded. Codes 1 and 3 use the
        // main-tone style, and 2 and 4 use the gray style. Each row starts from the main-tone style
        // with no status text, so a missing or unknown code keeps nothing from a recycled row.
        holder.voucher_status_tv.setText("");
        holder.voucher_status_tv.setTextColor(context.getResources().getColor(R.color.main_tone));
        holder.voucher_status_tv.setBackgroundResource(R.drawable.ellipse_white_background_bg3);
        holder.voucher_num_name_tv.setTextColor(context.getResources().getColor(R.color.main_tone));
        holder.voucher_info_rl.setBackgroundResource(R.drawable.ellipse_maintone_background_bg_top_radius);
        // The code is parsed the same way as quantity, so "2.0" gives status 2; zero, negative,
        // null or empty falls to the else branch.
        if (list.get(position).get("status") != null &&
                !list.get(position).get("status").equals("") &&
                Float.parseFloat(list.get(position).get("status").toString()) > 0) {
            int status = (int) Float.parseFloat(list.get(position).get("status").toString());
            if (status == 1) {
                holder.voucher_status_tv.setText(context.getResources().getString(R.string.not_used));//标记未使用
                holder.voucher_status_tv.setTextColor(context.getResources().getColor(R.color.main_tone));//字体颜色为main_tone
                holder.voucher_status_tv.setBackgroundResource(R.drawable.ellipse_white_background_bg3);//标识背景为白色背景
                holder.voucher_num_name_tv.setTextColor(context.getResources().getColor(R.color.main_tone));//密码字体为main_tone
                holder.voucher_info_rl.setBackgroundResource(R.drawable.ellipse_maintone_background_bg_top_radius);//信息栏背景为主色
            } else if (status == 2) {
                holder.voucher_status_tv.setText(context.getResources().getString(R.string.used));//标记已使用
                holder.voucher_status_tv.setTextColor(context.getResources().getColor(R.color.white));//字体颜色为白色
                holder.voucher_num_name_tv.setTextColor(context.getResources().getColor(R.color.font_color3));//密码字体为font_color3

                holder.voucher_status_tv.setBackgroundResource(R.drawable.shape_corner_white_outline_translucent_bg);//标识为透明背景
                holder.voucher_info_rl.setBackgroundResource(R.drawable.ellipse_gray_background_bg_top_radius);//信息栏背景为为灰色
            } else if (status == 3) {
                holder.voucher_status_tv.setText(context.getResources().getString(R.string.rebacking_money));//标记退款中
                holder.voucher_status_tv.setTextColor(context.getResources().getColor(R.color.main_tone));//字体颜色为main_tone
                holder.voucher_status_tv.setBackgroundResource(R.drawable.ellipse_white_background_bg3);//标识背景为白色背景
                holder.voucher_num_name_tv.setTextColor(context.getResources().getColor(R.color.main_tone));//密码字体为main_tone
                holder.voucher_info_rl.setBackgroundResource(R.drawable.ellipse_maintone_background_bg_top_radius);//信息栏背景为主色
            } else if (status == 4) {
                holder.voucher_status_tv.setText(context.getResources().getString(R.string.rebacked_money));//标记已退款
                holder.voucher_status_tv.setTextColor(context.getResources().getColor(R.color.white));//字体颜色为白色
                holder.voucher_status_tv.setBackgroundResource(R.drawable.shape_corner_white_outline_translucent_bg);//标识为透明背景
                holder.voucher_num_name_tv.setTextColor(context.getResources().getColor(R.color.font_color3));//密码字体为font_color3
                holder.voucher_info_rl.setBackgroundResource(R.drawable.ellipse_gray_background_bg_top_radius);//信息栏背景为为灰色
            }
        } else {
            // Only the status text is cleared here. Colors and backgrounds keep the main-tone
            // style set above, as does a positive code other than 1 to 4.
            holder.voucher_status_tv.setText("");
        }

        //密码
        if (list.get(position).get("password") != null &&
                !list.get(position).get("password").equals("")) {
            // The password is shown in the same text view whose color the status branch sets; an
            // empty or missing value clears it so a recycled row keeps none of an older password.
            holder.voucher_num_name_tv.setText(list.get(position).get("password").toString());
        } else {
            holder.voucher_num_name_tv.setText("");
        }

        // Set on every bind so the handler reads the map at this row's current position.
        holder.voucher_order_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //点击缩小渐变
                ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
                // Nothing happens on a row whose id is missing or empty.
                if (list.get(position).get("id") != null && !list.get(position).get("id").equals("")) {
                    // An absent user map, or a null or empty token, sends the user to login
                    // instead of the detail screen.
                    if(Database.USER_MAP == null || Database.USER_MAP.equals("")||
                            Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")){
                        Intent intent_Login = new Intent(context, LoginActivity.class);
                        context.startActivity(intent_Login);
                    }else {
                        String order_id = list.get(position).get("id").toString();
                        Intent intent_order = new Intent(context, SugooVoucherOrderDetailActivity.class);
                        // The id is passed as a String extra under the key "id".
                        intent_order.putExtra("id",order_id);
                        context.startActivity(intent_order);
                    }
                }
            }
        });

        holder.voucher_qr_code_im.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //点击缩小渐变
                ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);
                // The password value is handed to the dialog's setPic; with no password a short
                // failure toast shows instead.
                if (list.get(position).get("password") != null &&
                        !list.get(position).get("password").equals("")) {
                    CustomDialogVoucherShowQRcode.Builder customBuilder = new CustomDialogVoucherShowQRcode
                            .Builder(context);
                    String fileImgUrl = list.get(position).get("password").toString();
                    customBuilder.setPic(fileImgUrl);
                    customBuilder.create().show();
                } else {
                    ToastUtil.showShortToast(context, context.getResources()
                            .getString(R.string.get_data_fail));//获取数据失败
                }
            }
        });

        holder.to_friend_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //点击缩小渐变
                ServiceUtils.ButtonClickZoomInAnimation(v, 0.85f);
                if (list.get(position).get("password") != null &&
                        !list.get(position).get("password").equals("")) {
                    // The shared text is the voucher_num2 string followed by the password; the
                    // other two arguments are empty strings.
                    ShareUtil.initOnekeyShare(context,
                            context.getResources()
                                    .getString(R.string.voucher_num2) + list.get(position)
                                    .get("password")
                            , "", "");
                } else {
                    ToastUtil.showShortToast(context, context.getResources()
                            .getString(R.string.get_data_fail));//获取数据失败
                }
            }
        });

        return convertView;
    }

    /**
     * Public fields let getView fill the cached child views directly; one holder lives in each
     * inflated row's tag.
     */
    public static class ViewHolder {
        public LinearLayout voucher_order_item_layout;
        public RelativeLayout voucher_info_rl;
        public TextView voucher_name_tv;
        public TextView voucher_num_tv;
        public TextView voucher_status_tv;
        public TextView voucher_num_name_tv;
        public ImageView voucher_qr_code_im;
        public TextView to_friend_tv;
    }

}
