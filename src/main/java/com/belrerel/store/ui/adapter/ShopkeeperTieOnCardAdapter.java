/*
 * Binds a list of bank-card rows, each a string-keyed map, to list items showing the bank name, an
 * optional bank logo and the card's last four digits. Each row view is inflated once and its child
 * views are cached in a ViewHolder kept in the view's tag, so recycled views skip the lookups.
 * Tapping a row opens BankCardDetailsActivity with the row's id, bank name, full card number and
 * image address as extras.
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
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.shopkeeper.BankCardDetailsActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class ShopkeeperTieOnCardAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater = null;

    /**
     * Shared with the caller rather than copied, so the caller's later changes to it show up on
     * the next bind.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> list;

    public ShopkeeperTieOnCardAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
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
        public LinearLayout child_lay;
        public ImageView image;
        public TextView card_number;
        public TextView card_name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parents) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the item's root layout parameters are not applied from
            // the list view.
            convertView = mInflater.inflate(R.layout.shopkeeper_tieoncard_listview_item, null);

            holder.child_lay = (LinearLayout) convertView.findViewById(R.id.child_lay);

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.card_name = (TextView) convertView.findViewById(R.id.card_name);
            holder.card_number = (TextView) convertView.findViewById(R.id.card_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset first because a recycled view may still show the previous row's logo.
        holder.image.setVisibility(View.GONE);
        if (list != null && list.size() != 0) {

            // These stay empty when a key is missing or blank, and in that case the empty values
            // are what the click handler sends as extras.
            String bankname = "";
            String bankimg = "";
            String bankcard = "";

            /** 银行名称 */
            holder.card_name.setText("");
            if (list.get(position).get("bankname") != null
                    && !list.get(position).get("bankname").equals("")) {
                bankname = list.get(position).get("bankname").toString();
                holder.card_name.setText(bankname);
            }

            /** 银行图片 */
            if (list.get(position).get("bankimg") != null
                    && !list.get(position).get("bankimg").equals("")) {
                holder.image.setVisibility(View.VISIBLE);
                bankimg = list.get(position).get("bankimg").toString();
                // FIT_CENTER scales the logo to fit inside the image view while keeping its aspect
                // ratio.
                ImageLoader.setPicture(bankimg, holder.image, ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.image.setVisibility(View.GONE);
            }

            /** 银行账号 */
            holder.card_number.setText("");
            if (list.get(position).get("bankcard") != null
                    && !list.get(position).get("bankcard").equals("")) {
                bankcard = list.get(position).get("bankcard").toString();
                // Keeps only the last four characters, so a value ending in 7890 is shown as 7890
                // after the two label strings.
                String card = bankcard.substring(bankcard.length() - 4, bankcard.length());

                holder.card_number.setText(context.getResources().getString(R.string.savings_deposit_card) + "  " + context.getResources().getString(R.string.last_digits_number) + " " + card);
            }

            // Final copies are needed because the anonymous listener can only capture effectively
            // final locals.
            final String finalBankname = bankname;
            final String finalBankcard = bankcard;
            final String finalBankimg = bankimg;
            // Each bind replaces any listener left on a recycled view, so a tap always acts on the
            // position bound most recently.
            holder.child_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Plays a slight zoom on the tapped view at a 0.99 scale factor.
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.99F);

                    // The id is read from the list at tap time, not at bind time, and with no id
                    // the tap does nothing.
                    if (list.get(position).get("id") != null
                            && !list.get(position).get("id").equals("")) {
                        String id = list.get(position).get("id").toString();
                        Intent intent = new Intent(context, BankCardDetailsActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("bankname", finalBankname);
                        intent.putExtra("bankcard", finalBankcard);
                        intent.putExtra("bankimg", finalBankimg);
                        // Started from the adapter's context, which is the context given to the
                        // constructor.
                        context.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

}
