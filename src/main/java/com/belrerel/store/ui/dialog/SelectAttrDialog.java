/*
 * Shows a product-variant picker: raw SKU rows are parsed into attribute categories and valid
 * value combinations, one row of clickable tags is built per category, and the confirm button
 * reports the chosen variant through a Handler. The six-argument Builder constructor must run
 * first, because date fills listCatogray and mSuccessfulSkuDate and Select then picks the starting
 * Sku. create then finds the views, and initView and setViewData write to them. Tag clicks update
 * the shared fields Sku, selected_pid, have_pid, fprice and fdprice, and the confirm button reads
 * them.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.flowlayout.AttributeCatogray;
import com.belrerel.store.ui.view.flowlayout.AttributeTool;
import com.belrerel.store.ui.view.flowlayout.MTagAdapter;
import com.belrerel.store.ui.view.flowlayout.SuccessfulSkuDate;
import com.belrerel.store.ui.view.flowlayout.lib.FlowLayout;
import com.belrerel.store.ui.view.flowlayout.lib.TagFlowLayout;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class SelectAttrDialog extends Dialog {

    public SelectAttrDialog(Context context) {
        super(context);
    }

    public SelectAttrDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Parses the SKU data and holds all selection state; the dialog class itself only adds the
     * theme constructors.
     */
    public static class Builder {
        /**
         * 选择的规格ID
         */
        private String selected_pid;
        /**
         * 拼接的Sku
         */
        private String Sku;
        private Context context;
        /**
         * btn_determine both confirms and shows state: its text and background switch between the
         * add-to-cart, out-of-stock and determine resources as selections change.
         */
        private Button btn_determine, btn_cancel;
        private ImageView commodity_images;
        private TextView name, price;
        private LinearLayout the_attribute_layout;
        /**
         * Compared with "2" in the tag listener by calling equals on it, so a null passed to the
         * constructor fails on the first full valid selection.
         */
        private String from = "";
        private String title = "";
        /**
         * Only rows whose value count equals the category count are kept, and each val is stored
         * with ";" separators, the same form Sku uses.
         */
        private List<SuccessfulSkuDate> mSuccessfulSkuDate = new ArrayList<>();
        /**
         * One category per segment of the first non-empty attr, in order; a category's index is
         * the position of its value inside every SKU val.
         */
        private List<AttributeCatogray> listCatogray = new ArrayList<>();
        /**
         * Set true only when setViewData finds a stored SKU equal to Sku; the confirm button sends
         * a message only while it is true.
         */
        private boolean have_pid = false;
        /**
         * Receives the what=1 messages; the one-argument constructor leaves it null.
         */
        private Handler handler;
        /**
         * Escaped because String.split takes a regex, and a bare "|" is an empty alternation that
         * splits between every character.
         */
        public final String character = "\\|";
        /**
         * Copied from the matched SKU by setViewData and sent with the confirm message.
         */
        private float fprice = 0.0f;
        private float fdprice = 0.0f;

        /**
         * With this constructor both lists stay empty and Sku stays null, so create yields a
         * dialog with no tag rows, and confirm only shows the toast.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, Handler handler, String from, String title, ArrayList<LinkedHashTreeMap<String, Object>> listItem, String selected_pid) {
            this.context = context;
            this.handler = handler;
            this.from = from;
            this.title = title;
            this.selected_pid = selected_pid;
            // date must come before Select, because Select reads the parsed SKU list.
            date(listItem);
            Select(selected_pid);
        }


        public void Select(String ID) {
            //默认取第一个Sku, 有指定ID时取对应的Sku
            if (mSuccessfulSkuDate.isEmpty()) {
                // With no parsed SKU, Sku stays null and initiSelect is never called.
                return;
            }
            // The first SKU is the fallback when ID is null, empty or matches no aid; with aids
            // "11" and "12", ID "12" picks the second val and ID "99" keeps the first.
            Sku = mSuccessfulSkuDate.get(0).getVal();
            if (ID != null && !ID.equals("")) {
                for (int i = 0; i < mSuccessfulSkuDate.size(); i++) {
                    if (mSuccessfulSkuDate.get(i).getAid().equals(ID)) {
                        Sku = mSuccessfulSkuDate.get(i).getVal();
                        break;
                    }
                }
            }
            // Runs before create, so whatever it leaves in the categories is what initView reads
            // as each row's default item.
            AttributeTool.initiSelect(Sku, listCatogray, mSuccessfulSkuDate);
        }

        @SuppressWarnings("deprecation")
        public SelectAttrDialog create() {
            final SelectAttrDialog dialog = new SelectAttrDialog(context, R.style.Dialog);
            dialog.setCancelable(true);

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.sugoo_attribute_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            btn_determine = (Button) layout.findViewById(R.id.btn_determine);
            btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
            commodity_images = (ImageView) layout.findViewById(R.id.commodity_images);
            name = (TextView) layout.findViewById(R.id.name);
            price = (TextView) layout.findViewById(R.id.price);
            the_attribute_layout = (LinearLayout) layout.findViewById(R.id.the_attribute_layout);
            // The title replaces the name text only when non-empty. initView runs after all
            // findViewById calls because setViewData writes to the button, image and price views.
            if (title != null && !title.equals("")) {
                name.setText(title);
            }
            //生成下选择规格框
            initView(inflater, the_attribute_layout);

            // Cancel only dismisses; the handler gets no message.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.75f);
                    dialog.dismiss();
                }
            });
            btn_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // have_pid is false when no stored SKU matches the chosen values or some
                    // category has no value yet; either way only the toast is shown.
                    if (have_pid) {
                        // 放大缩小
                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);
                        // The message carries pid (the matched aid), val (the ";"-joined Sku),
                        // price and dprice under what=1.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("pid", selected_pid);
                        bundle.putString("val", Sku);
                        bundle.putFloat("price", fprice);
                        bundle.putFloat("dprice", fdprice);
                        msg.setData(bundle);
                        msg.what = 1;
                        handler.sendMessage(msg);
                        dialog.dismiss();
                    } else {
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.please_select_properties), Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }


        public void date(ArrayList<LinkedHashTreeMap<String, Object>> listinfo) {
            // Null or empty input leaves both lists empty, so the dialog shows no tag rows.
            if (listinfo == null || listinfo.size() == 0) {
                return;
            }
            //生成规格类别属性
            for (int i = 0; i < listinfo.size(); i++) {
                // Category titles come only from the first row with a non-empty attr, and the
                // break stops there; attr "Color|Size" gives two categories.
                if (listinfo.get(i).get("attr") != null && !listinfo.get(i).get("attr").equals("")) {
                    String attr = listinfo.get(i).get("attr").toString();
                    if (attr != null && !attr.equals("")) {
                        for (String s : attr.split(character)) {
                            AttributeCatogray attributeCatogray = new AttributeCatogray();
                            attributeCatogray.setTitle(s);
                            // -1 means no value selected; initView and the click listener test for
                            // it.
                            attributeCatogray.setDefaultTtem(-1);
                            attributeCatogray.setDefaultName("");
                            attributeCatogray.setAdapter(null);
                            listCatogray.add(attributeCatogray);
                        }
                        break;
                    }
                }
            }
            //商品信息解析
            for (int i = 0; i < listinfo.size(); i++) {
                //sku
                if (listinfo.get(i).get("val") != null && !listinfo.get(i).get("val").equals("")) {
                    // Rows lacking a non-empty val or aid are skipped.
                    if (listinfo.get(i).get("aid") != null && !listinfo.get(i).get("aid").equals("")) {
                        String val = listinfo.get(i).get("val").toString();
                        String aid = listinfo.get(i).get("aid").toString();
                        if (val != null && !val.equals("") && aid != null && !aid.equals("")) {
                            String[] split1 = val.split(character);
                            // With two categories, "Red" and "Red|L|X" are dropped while "Red|L"
                            // is kept.
                            if (split1.length == listCatogray.size()) {
                                SuccessfulSkuDate successfulSkuDate = new SuccessfulSkuDate();
                                // Stored with ";" so later equality checks against Sku and getSku
                                // results compare the same form; "Red|L" becomes "Red;L".
                                successfulSkuDate.setVal(val.replace("|", ";"));
                                successfulSkuDate.setAid(aid);
                                // Missing or empty optional fields become "" so later getters
                                // never return null for them.
                                if (listinfo.get(i).get("uid") != null && !listinfo.get(i).get("uid").equals("")) {
                                    successfulSkuDate.setUid(listinfo.get(i).get("uid").toString());
                                } else {
                                    successfulSkuDate.setUid("");
                                }
                                if (listinfo.get(i).get("gid") != null && !listinfo.get(i).get("gid").equals("")) {
                                    successfulSkuDate.setGid(listinfo.get(i).get("gid").toString());
                                } else {
                                    successfulSkuDate.setGid("");
                                }
                                if (listinfo.get(i).get("attr") != null && !listinfo.get(i).get("attr").equals("")) {
                                    successfulSkuDate.setAttr(listinfo.get(i).get("attr").toString());
                                } else {
                                    successfulSkuDate.setAttr("");
                                }
                                if (listinfo.get(i).get("aimg") != null && !listinfo.get(i).get("aimg").equals("")) {
                                    successfulSkuDate.setAimg(listinfo.get(i).get("aimg").toString());
                                } else {
                                    successfulSkuDate.setAimg("");
                                }
                                //商品的 价格
                                if (listinfo.get(i).get("price") != null && !listinfo.get(i).get("price").equals("")) {
                                    // A missing or empty price gives 0, while a non-numeric one
                                    // makes Float.parseFloat throw NumberFormatException out of
                                    // the constructor.
                                    if (Float.parseFloat(listinfo.get(i).get("price").toString()) != 0) {
                                        successfulSkuDate.setPrice(Float.parseFloat(listinfo.get(i).get("price").toString()));
                                    } else {
                                        successfulSkuDate.setPrice(0);
                                    }
                                } else {
                                    successfulSkuDate.setPrice(0);
                                }
                                //商品的 打折价格
                                if (listinfo.get(i).get("dprice") != null && !listinfo.get(i).get("dprice").equals("")) {
                                    if (Float.parseFloat(listinfo.get(i).get("dprice").toString()) != 0) {
                                        successfulSkuDate.setDprice(Float.parseFloat(listinfo.get(i).get("dprice").toString()));
                                    } else {
                                        successfulSkuDate.setDprice(0);
                                    }
                                } else {
                                    successfulSkuDate.setDprice(0);
                                }
                                //商品的 库存
                                if (listinfo.get(i).get("inventory") != null && !listinfo.get(i).get("inventory").equals("")) {
                                    if (Float.parseFloat(listinfo.get(i).get("inventory").toString()) != 0) {
                                        // Inventory is parsed as a float and truncated toward
                                        // zero, so "3.7" becomes 3.
                                        successfulSkuDate.setInventory((int) Float.parseFloat(listinfo.get(i).get("inventory").toString()));
                                    } else {
                                        successfulSkuDate.setInventory(0);
                                    }
                                } else {
                                    successfulSkuDate.setInventory(0);
                                }
                                mSuccessfulSkuDate.add(successfulSkuDate);
                            }
                        }
                    }
                }
            }
            //构造 可点击属性
            if (mSuccessfulSkuDate == null || mSuccessfulSkuDate.size() == 0) {
                return;
            }
            // Builds each category's values column by column; SKUs "Red;L", "Blue;L" and "Red;M"
            // give Red, Blue, Red for category 0 and L, L, M for category 1 before
            // removeDuplicateWithOrder runs.
            for (int i = 0; i < listCatogray.size(); i++) {
                List<String> listval = new ArrayList<>();
                for (int j = 0; j < mSuccessfulSkuDate.size(); j++) {
                    if (mSuccessfulSkuDate.get(j).getVal() != null && !mSuccessfulSkuDate.get(j).getVal().equals("")) {
                        String val = mSuccessfulSkuDate.get(j).getVal();
                        // A segment that held ";" in the raw data changes the count here, so that
                        // SKU adds no values.
                        String[] split1 = val.split(";");
                        if (split1 == null || split1.length != listCatogray.size()) {
                            continue;
                        }
                        listval.add(split1[i]);
                    }
                }
                AttributeTool.removeDuplicateWithOrder(listval);
                listCatogray.get(i).attri.getAliasName().addAll(listval);
            }
        }

        //生成下选择规格框
        public void initView(final LayoutInflater inflater, LinearLayout tagflow_layout) {
            // Updates the button, image and price for the starting Sku before the rows are built.
            setViewData(Sku);
            // Clearing first lets a repeated call rebuild the rows instead of appending
            // duplicates.
            tagflow_layout.removeAllViews();
            for (int position = 0; position < listCatogray.size(); position++) {
                //设置整个布局的初始信息
                View the_layout = inflater.inflate(R.layout.tagflow_popupwindow_layout_item, null);
                TextView title = (TextView) the_layout.findViewById(R.id.title);
                TagFlowLayout flowLayout = (TagFlowLayout) the_layout.findViewById(R.id.tf_layout);
                title.setText(listCatogray.get(position).getTitle());
                // Each category gets its own adapter, stored on the category so code reaching it
                // through listCatogray can change its highlighted tag.
                MTagAdapter tagAdapter = new MTagAdapter(context, listCatogray.get(position).attri, "");
                flowLayout.setAdapter(tagAdapter);
                int DefaultTtem = listCatogray.get(position).getDefaultTtem();
                tagAdapter.setSelectedList(DefaultTtem);
                // A preselected index also fills the category's default name with that value's
                // text.
                if (DefaultTtem != -1) {
                    String tagName = listCatogray.get(position).attri.getAliasName().get(DefaultTtem);
                    listCatogray.get(position).setDefaultName(tagName);
                }
                listCatogray.get(position).setAdapter(tagAdapter);
                final int index = position;
                flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    // A listener field, reset at the start of every click so a previous refusal
                    // does not carry over.
                    boolean skip = false;

                    @Override
                    public boolean onTagClick(View view, int tagsPosition, FlowLayout parent) {
                        skip = false;
                        //非第一类属性时, 只允许点击可组合的属性
                        if (index > 0) {
                            List<String> successfulAliasName = listCatogray.get(index).attri.getSuccessfulAliasName();
                            for (int i = 0; i < successfulAliasName.size(); i++) {
                                if (successfulAliasName.get(i).equals(listCatogray.get(index).attri.getAliasName().get(tagsPosition))) {
                                    skip = false;
                                    break;
                                } else {
                                    skip = true;
                                }
                            }
                        }
                        if (skip) {
                            return true;
                        }
                        // Records the choice by index and by text, then moves the adapter
                        // highlight to it.
                        listCatogray.get(index).setDefaultTtem(tagsPosition);
                        listCatogray.get(index).setDefaultName(listCatogray.get(index).attri.getAliasName().get(tagsPosition));
                        if (listCatogray.get(index).getAdapter() != null) {
                            int defaultTtem = listCatogray.get(index).getDefaultTtem();
                            listCatogray.get(index).getAdapter().setSelectedList(defaultTtem);
                        }
                        // Refilling the first category's successful list with all its values keeps
                        // every first-row tag clickable.
                        if (index == 0) {
                            listCatogray.get(index).attri.getSuccessfulAliasName().clear();
                            for (int i = 0; i < listCatogray.get(index).attri.getAliasName().size(); i++) {
                                listCatogray.get(index).attri.getSuccessfulAliasName().add(listCatogray.get(index).attri.getAliasName().get(i));
                            }
                        }
                        // Only categories after the clicked one are refreshed; earlier selections
                        // stay as they are.
                        for (int i = index + 1; i < listCatogray.size(); i++) {
                            AttributeTool.adapNotify(listCatogray, mSuccessfulSkuDate, i);
                        }
                        // The combination is checked only once every category has a value other
                        // than -1.
                        boolean have = true;
                        for (int i = 0; i < listCatogray.size(); i++) {
                            if (listCatogray.get(i).getDefaultTtem() == -1) {
                                have = false;
                                break;
                            }
                        }
                        if (have) {
                            // getSku's result is compared by exact string equality with the stored
                            // ";"-joined vals.
                            Sku = AttributeTool.getSku(listCatogray);
                            boolean haved = false;
                            for (int i = 0; i < mSuccessfulSkuDate.size(); i++) {
                                if (mSuccessfulSkuDate.get(i).getVal().equals(Sku)) {
                                    haved = true;
                                    break;
                                }
                            }
                            // No stored SKU has this combination: have_pid drops to false and the
                            // button shows the out-of-stock label, so confirm only toasts. The
                            // previous selected_pid and prices remain but are not sent.
                            if (!haved) {
                                have_pid = false;
                                btn_determine.setText(context.getResources().getString(R.string.out_of_stock));
                                btn_determine.setBackgroundResource(R.color.auxiliary_tone);
                            } else {
                                setViewData(Sku);
                                // With from equal to "2", each valid combination sends a what=1
                                // message at once, carrying only pid, and the dialog stays open.
                                if (from.equals("2")) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("pid", selected_pid);
                                    msg.setData(bundle);
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }
                        } else {
                            // Some category still has no value, so the button returns to the
                            // determine label and confirming is blocked.
                            have_pid = false;
                            btn_determine.setText(context.getResources().getString(R.string.determine));
                            btn_determine.setBackgroundResource(R.color.font_color3);
                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.please_select_properties), Toast.LENGTH_SHORT);
                            VdsAgent.showToast(toast);
                        }
                        return true;
                    }
                });
                tagflow_layout.addView(the_layout);
            }
        }

        /**
         * Finds the first SKU whose val equals textString and copies its aid, image and prices
         * into the Builder and views; if none matches, nothing changes, including have_pid.
         */
        public void setViewData(String textString) {
            for (int i = 0; i < mSuccessfulSkuDate.size(); i++) {
                if (mSuccessfulSkuDate.get(i).getVal().equals(textString)) {
                    have_pid = true;
                    btn_determine.setText(context.getResources().getString(R.string.addto_cart));
                    btn_determine.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
                    selected_pid = mSuccessfulSkuDate.get(i).getAid();
                    ImageLoader.setPicture(mSuccessfulSkuDate.get(i).getAimg(), commodity_images, ImageView.ScaleType.FIT_CENTER);
                    fprice = mSuccessfulSkuDate.get(i).getPrice();
                    fdprice = mSuccessfulSkuDate.get(i).getDprice();
                    // The discount price is shown when above zero, otherwise the regular price:
                    // price 99 with dprice 79 shows 79, and dprice 0 shows 99.
                    float show = fprice;
                    if (fdprice > 0) {
                        show = fdprice;
                    }
                    price.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(show));
                    break;
                } else {
                    continue;
                }
            }
        }
    }
}
