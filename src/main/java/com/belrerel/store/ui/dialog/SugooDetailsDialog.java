/*
 * Builds a store-info dialog from a key/value map: store name, notice, minimum order and delivery
 * fee, business hours, and a tappable phone number. The nested Builder collects a context, the
 * map, and button texts and listeners through chained setters that each return the builder.
 * create() inflates the layout, hides the hours and phone sections by default, attaches any
 * listeners given, and fills the views only when the map is non-null and non-empty. Each section
 * is revealed only when its values are present. The caller shows the returned dialog.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.constant.Constant;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 类描述：门店  点击显示更多信息
 */
@SuppressLint("InflateParams")
public class SugooDetailsDialog extends Dialog {

    public SugooDetailsDialog(Context context) {
        super(context);
    }

    /**
     * create() uses this constructor with R.style.Dialog.
     */
    public SugooDetailsDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters can be called in any order or skipped. With no data, create() still builds the
     * dialog, leaving the texts as the layout defines them and the hours and phone sections
     * hidden.
     */
    public static class Builder {
        private Context context;
        private String negativeButtonText;
        private String positiveButtonText;
        private String pic;
        /**
         * Read by create() under the keys appname, notice, delivery_fee, send_fee, worktime and
         * phone.
         */
        private LinkedHashTreeMap<String, Object> shopInfo = null;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPic(String p) {
            this.pic = p;
            return this;
        }

        public Builder setPic(int r) {
            // The int overloads resolve a string resource through the context and cast the result
            // to String.
            pic = (String) context.getText(r);
            return this;
        }

        public Builder setData(LinkedHashTreeMap<String, Object> shopInfo) {
            this.shopInfo = shopInfo;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public SugooDetailsDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final SugooDetailsDialog dialog = new SugooDetailsDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.sugoo_details_dialog_layout, null);
            final LinearLayout the_content_layout = (LinearLayout) layout.findViewById(R.id.the_content_layout);
            Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
            LinearLayout the_shipping_fee_lay = (LinearLayout) layout.findViewById(R.id.the_shipping_fee);
            TextView title = (TextView) layout.findViewById(R.id.title);
            TextView the_min_price_fee = (TextView) layout.findViewById(R.id.the_min_price_fee);
            TextView the_deliver_price_fee = (TextView) layout.findViewById(R.id.the_deliver_price_fee);
            TextView the_announcement = (TextView) layout.findViewById(R.id.the_announcement);
            LinearLayout the_business_hours_lay = (LinearLayout) layout.findViewById(R.id.the_business_hours);
            TextView business_hours_title = (TextView) layout.findViewById(R.id.business_hours_title);
            //营业时间
            the_business_hours_lay.setVisibility(View.GONE);
            LinearLayout the_guest_service_lay = (LinearLayout) layout.findViewById(R.id.the_guest_service);
            LinearLayout mobile_phone_number_lay = (LinearLayout) layout.findViewById(R.id.mobile_phone_number_lay);
            TextView mobile_phone_number_tv = (TextView) layout.findViewById(R.id.mobile_phone_number);
            //门店管家
            the_guest_service_lay.setVisibility(View.GONE);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the confirm button
            if (positiveButtonClickListener != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (negativeButtonClickListener != null) {
                // The negative listener is bound to taps on the content layout, not to a button,
                // and is reported as BUTTON_NEGATIVE.
                the_content_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // With a null or empty map, none of the store fields are filled.
            if (shopInfo != null && shopInfo.size() != 0) {
                String title_txt = "";
                // A missing or empty appname leaves the title blank.
                if (shopInfo.get("appname") != null && !shopInfo.get("appname").equals("")) {
                    title_txt = shopInfo.get("appname").toString();
                }
                title.setText(title_txt);
                //门店公告
                String announcement = "";
                if (shopInfo.get("notice") != null && !shopInfo.get("notice").equals("")) {
                    announcement = shopInfo.get("notice").toString();
                }
                the_announcement.setText(announcement);
                //配送费用
                float zhijue_money = 0;
                if (shopInfo.get("delivery_fee") != null && !shopInfo.get("delivery_fee").equals("")) {
                    String daytime_xiao_sc = shopInfo.get("delivery_fee").toString();//配送费用
                    // Only values above 0 are kept; text that is not a number throws
                    // NumberFormatException from parseFloat.
                    if (daytime_xiao_sc != null && !daytime_xiao_sc.equals("") && Float.parseFloat(daytime_xiao_sc) > 0) {
                        zhijue_money = Float.parseFloat(daytime_xiao_sc);
                    }
                }
                //起送额度
                float qisong_money = 0;
                if (shopInfo.get("send_fee") != null && !shopInfo.get("send_fee").equals("")) {
                    String shop_qs_money = shopInfo.get("send_fee").toString();//起送金额
                    if (shop_qs_money != null && !shop_qs_money.equals("") && Float.parseFloat(shop_qs_money) > 0) {
                        qisong_money = Float.parseFloat(shop_qs_money);
                    }
                }
                // The fee row is hidden only when both amounts are 0. If just one is set, the
                // other shows as a formatted 0, for example send_fee 20 with no delivery_fee.
                if (zhijue_money == 0 && qisong_money == 0) {
                    the_shipping_fee_lay.setVisibility(View.GONE);
                } else {
                    the_shipping_fee_lay.setVisibility(View.VISIBLE);
                    //起送金额
                    the_min_price_fee.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(qisong_money));
                    //配送费用
                    the_deliver_price_fee.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(zhijue_money));
                }
                if (shopInfo.get("worktime") != null && !shopInfo.get("worktime").equals("")) {
                    // Expects an ArrayList of LinkedHashTreeMap entries with String start and end
                    // values; other types throw ClassCastException in the casts below.
                    ArrayList<Object> worktime = (ArrayList<Object>) shopInfo.get("worktime");
                    if (worktime != null && worktime.size() != 0) {
                        //已设置营业时间
                        the_business_hours_lay.setVisibility(View.VISIBLE);
                        StringBuilder build = new StringBuilder();
                        for (int i = 0; i < worktime.size(); i++) {
                            String mStart = "";
                            String mEnd = "";
                            if (((LinkedHashTreeMap) worktime.get(i)).get("start") != null && !((String) ((LinkedHashTreeMap) worktime.get(i)).get("start")).equals("")) {
                                mStart = (String) ((LinkedHashTreeMap) worktime.get(i)).get("start");
                            }
                            if (((LinkedHashTreeMap) worktime.get(i)).get("end") != null && !((String) ((LinkedHashTreeMap) worktime.get(i)).get("end")).equals("")) {
                                mEnd = (String) ((LinkedHashTreeMap) worktime.get(i)).get("end");
                            }
                            // A slot is written only when both ends are present. [{09:00, 12:00},
                            // {14:00, 21:00}] yields "09:00 - 12:00\n14:00 - 21:00", with no
                            // newline after the last index.
                            if (!mStart.equals("") && !mEnd.equals("")) {
                                if (i == worktime.size() - 1) {
                                    build.append(mStart + " - " + mEnd);
                                } else {
                                    build.append(mStart + " - " + mEnd + "\n");
                                }
                            }
                        }
                        business_hours_title.setText(build.toString());
                    } else {
                        the_business_hours_lay.setVisibility(View.GONE);
                    }
                } else {
                    the_business_hours_lay.setVisibility(View.GONE);
                }
                //客服电话
                String phone = "";
                // A non-empty phone value reveals the store-service section and fills the number.
                if (shopInfo.get("phone") != null && !shopInfo.get("phone").equals("")) {
                    //门店管家
                    the_guest_service_lay.setVisibility(View.VISIBLE);
                    phone = shopInfo.get("phone").toString();
                    mobile_phone_number_tv.setText(phone);
                } else {
                    //门店管家
                    the_guest_service_lay.setVisibility(View.GONE);
                }
                // Captured for the listener below, which is attached even when no phone is set.
                // With an empty phone, a tap only plays the zoom animation and places no call.
                final String finalPhone = phone;
                mobile_phone_number_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                        if (finalPhone != null && !finalPhone.equals("")) {
                            ServiceUtils.CallPhone(context, finalPhone);
                        }
                    }
                });
            }
            // Returns the built dialog without showing it.
            dialog.setContentView(layout);
            return dialog;
        }

    }

}
