/*
 * Shows a full-width popup whose ViewPager holds one purchase card per item returned by a list
 * request for the given cid. Once the request succeeds, each item map fills its card: name, price,
 * image, stock, promotion badge, quantity stepper and attribute picker. The item's "pro" entries
 * are parsed into attribute rows and sku records. Tapping tags narrows the choices and, once a
 * complete combination matches a sku, shows that sku's price, image, stock and aid. The buy button
 * reads those displayed values back from the card's text views and opens checkout, or login if
 * there is no token.
 */
package com.belrerel.store.sdk.live.mediastreaming.playback.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store.ui.view.flowlayout.AttributeCatogray;
import com.belrerel.store.ui.view.flowlayout.AttributeTool;
import com.belrerel.store.ui.view.flowlayout.MTagAdapter;
import com.belrerel.store.ui.view.flowlayout.SuccessfulSkuDate;
import com.belrerel.store.ui.view.flowlayout.lib.FlowLayout;
import com.belrerel.store.ui.view.flowlayout.lib.TagFlowLayout;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Popup for a shopping list tied to a cid; the pages and their view state are built by getList and
 * kept in pageViews for the popup's lifetime.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})

public class ShoppingPopupWindow extends PopupWindow {
    // Root view inflated in the constructor and used as the popup's content view; it also receives
    // the outside-touch events that dismiss the popup.
    private View mMenuView;
    // Holds the Activity passed to the constructor, so the startActivity calls from the buy button
    // and the toasts run against it.
    private Context context;
    private PageViewAdapter adapter;
    // Shared with PageViewAdapter by reference; initPageAdapter only appends to it, so a second
    // successful getList would add pages after the first set.
    private List<View> pageViews = new ArrayList<>();
    private ViewPager live_shopping_view;
    private LayoutInflater inflater;
    // Sent both as the list request parameter and as the "cid" extra of the checkout intent.
    private String cid;
    // Regex for a literal pipe, because String.split takes a regular expression; a bare "|" would
    // match the empty string and split between every character.
    public final String character = "\\|";

    // Creates a bare popup with no content view and no request; context, inflater and the pager
    // stay null, so the item-building methods cannot be used on this instance.
    public ShoppingPopupWindow() {
        super();
    }

    // Builds the popup for an Activity: h becomes the popup height and cid selects which list is
    // requested; the request is started before the window properties are set.
    public ShoppingPopupWindow(Activity context, int h, String cid) {
        super(context);
        this.context = context;
        this.cid = cid;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.qiniu_live_shopping_layout, null);
        live_shopping_view = (ViewPager) mMenuView.findViewById(R.id.live_shopping_view);
        // The listener's callbacks are all empty, so page changes trigger no action.
        live_shopping_view.setOnPageChangeListener(new EmptyPageChangeListener());
        //设置ViewPager最大缓存的页面个数
        live_shopping_view.setOffscreenPageLimit(3);
        // The 20dp margin is converted with ServiceUtils.dip2px, so the gap between cards scales
        // with screen density.
        live_shopping_view.setPageMargin(ServiceUtils.dip2px(context, 20)); //设置滑动view间的间距
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return ShoppingPopupWindow.this.live_shopping_view.dispatchTouchEvent(event);
            }
        });
        // Loads the cards with no container view and isDrop false; on a failed request, an error
        // code or an empty list the popup dismisses itself.
        getList(cid, null, false);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(h);
        //设置弹出窗体可点击
        this.setFocusable(true);
        // Outside touches combined with the transparent background drawable set below let a tap
        // beyond the popup reach it, which the listener below turns into a dismiss.
        this.setOutsideTouchable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);   //PopupWindow点击空白处消失
        // Replaces the touch listener set above, so from here on the root view only reacts to
        // ACTION_OUTSIDE by dismissing and returns false for every other event.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean isDissmiss = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    isDissmiss = true;
                }
                return isDissmiss;
            }
        });
    }

    // Fills the attribute area of one card: a null goods list gets a single fixed "default"
    // choice; any other list is parsed into sku and attribute lists, preselected and rendered as
    // tag rows.
    private void addFlowLayoutGoods(ArrayList<LinkedHashTreeMap<String, String>> goods, String aid, LinearLayout the_attribute_layout, ImageView commodity_images,
                                    TextView name, TextView price, TextView btn_num, TextView the_inventory, TextView the_pro_position, List<SuccessfulSkuDate> skulist,
                                    List<AttributeCatogray> attributelist, String val, TextView the_attribute_layout_title, Button btn_determine) {
        // The title is hidden for the parsed case and shown again only for the default option
        // below.
        the_attribute_layout_title.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only a null list reaches the default branch; an empty list goes to the else branch,
        // where date and Select do nothing and initView adds no rows, leaving the area blank.
        if (goods == null || goods.equals("")) {
            //没有属性时显示一个默认选项
            the_attribute_layout_title.setVisibility(View.VISIBLE);
            View itemView = inflater.inflate(R.layout.qiniu_item_single_select, the_attribute_layout, false);
            CheckBox single_select_chk = (CheckBox) itemView.findViewById(R.id.single_select_chk);
            single_select_chk.setTextColor(0xFFF82552);
            single_select_chk.setText(context.getResources().getString(R.string.the_default));
            single_select_chk.setChecked(true);
            // Re-checks on every click, so the user cannot clear the only option.
            single_select_chk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CheckBox) v).setChecked(true);
                }
            });
            the_attribute_layout.addView(itemView);
        } else {
            // Fills skulist and attributelist in place; both are fresh lists per card, so cards
            // never share selection state.
            date(goods, skulist, attributelist); //解析尺码 颜色
            Select(aid, skulist, attributelist, val); //默认颜色  尺码
            // Passes val "" as the initial sku, while the choices preselected by Select live in
            // attributelist.
            initView(this.inflater, the_attribute_layout, commodity_images, name, price, btn_num, the_inventory, the_pro_position, skulist, attributelist, val, btn_determine);
        }
    }

    // Chooses the sku string, in its ";"-joined form, that AttributeTool.initiSelect preselects.
    // Example: skus with aid "11" → "Red;M" and "12" → "Blue;L" and aid "12" give "Blue;L"; a null
    // or empty aid keeps "Red;M".
    public void Select(String aid, List<SuccessfulSkuDate> skulist, List<AttributeCatogray> attributelist, String val) {
        // An empty skulist preselects nothing. If no sku has a matching aid, the first sku is
        // preselected.
        if (skulist.isEmpty()) {
            return;
        }
        String sku = skulist.get(0).getVal();
        if (aid != null && !aid.equals("")) {
            for (int i = 0; i < skulist.size(); i++) {
                // getAid is never null for skus built by date, which only keeps entries with a
                // non-empty aid.
                if (skulist.get(i).getAid().equals(aid)) {
                    sku = skulist.get(i).getVal();
                    break;
                }
            }
        }
        AttributeTool.initiSelect(sku, attributelist, skulist);
    }

    // Parses the raw "pro" maps into attribute categories and sku records, appending to the two
    // lists passed in; nothing is added when goodlist is null or empty.
    public void date(ArrayList<LinkedHashTreeMap<String, String>> goodlist, List<SuccessfulSkuDate> skulist, List<AttributeCatogray> attributelist) {
        if (goodlist == null || goodlist.size() == 0) {
        } else {
            for (int i = 0; i < goodlist.size(); i++) {
                // Only the first entry with a non-empty "attr" defines the categories, because of
                // the break below. Example: "Color|Size" yields two categories, "Color" and
                // "Size", each with nothing selected (-1).
                if (goodlist.get(i).get("attr") != null && !goodlist.get(i).get("attr").equals("")) {
                    String attr = goodlist.get(i).get("attr").toString();
                    if (attr != null && !attr.equals("")) {
                        String[] attrs = attr.split(character);
                        for (int i1 = 0; i1 < attrs.length; i1++) {
                            AttributeCatogray attributecatogray = new AttributeCatogray();
                            attributecatogray.setTitle(attrs[i1]);
                            attributecatogray.setDefaultTtem(-1);
                            attributecatogray.setDefaultName("");
                            attributecatogray.setAdapter(null);
                            attributelist.add(attributecatogray);
                        }
                        break;
                    }
                }
            }
            // Second pass: every entry with both a non-empty "val" and "aid" may become a sku, in
            // list order.
            for (int i = 0; i < goodlist.size(); i++) {
                if (goodlist.get(i).get("val") != null && !goodlist.get(i).get("val").equals("")) {
                    if (goodlist.get(i).get("aid") != null && !goodlist.get(i).get("aid").equals("")) {
                        String val = goodlist.get(i).get("val").toString();
                        String aid = goodlist.get(i).get("aid").toString();
                        if (val != null && !val.equals("") && aid != null && !aid.equals("")) {
                            String[] vals = val.split(character);
                            // Keeps only combinations with exactly one part per category. With two
                            // categories "Red|M" is kept, "Red" is skipped, and so is "Red|"
                            // because split drops the trailing empty part.
                            if (vals.length == attributelist.size()) {
                                SuccessfulSkuDate successfulskudate = new SuccessfulSkuDate();
                                // Stores the combination with ";" separators (String.replace is
                                // literal, not regex), the form later split below and compared in
                                // Select, setViewData and the tag click handler.
                                successfulskudate.setVal(val.replace("|", ";"));
                                successfulskudate.setAid(aid);
                                if (goodlist.get(i).get("uid") != null && !goodlist.get(i).get("uid").equals("")) {
                                    successfulskudate.setUid(goodlist.get(i).get("uid").toString());
                                } else {
                                    successfulskudate.setUid("");
                                }
                                if (goodlist.get(i).get("gid") != null && !goodlist.get(i).get("gid").equals("")) {
                                    successfulskudate.setGid(goodlist.get(i).get("gid").toString());
                                } else {
                                    successfulskudate.setGid("");
                                }
                                if (goodlist.get(i).get("attr") != null && !goodlist.get(i).get("attr").equals("")) {
                                    successfulskudate.setAttr(goodlist.get(i).get("attr").toString());
                                } else {
                                    successfulskudate.setAttr("");
                                }
                                if (goodlist.get(i).get("aimg") != null && !goodlist.get(i).get("aimg").equals("")) {
                                    successfulskudate.setAimg(goodlist.get(i).get("aimg").toString());
                                } else {
                                    successfulskudate.setAimg("");
                                }
                                // A missing, empty or zero price becomes 0.0f; a non-numeric value
                                // makes Float.parseFloat throw NumberFormatException, which is not
                                // caught here.
                                if (goodlist.get(i).get("price") != null && !goodlist.get(i).get("price").equals("")) {
                                    if (Float.parseFloat(goodlist.get(i).get("price").toString()) != 0.0f) {
                                        successfulskudate.setPrice(Float.parseFloat(goodlist.get(i).get("price").toString()));
                                    } else {
                                        successfulskudate.setPrice(0.0f);
                                    }
                                } else {
                                    successfulskudate.setPrice(0.0f);
                                }
                                if (goodlist.get(i).get("dprice") != null && !goodlist.get(i).get("dprice").equals("")) {
                                    if (Float.parseFloat(goodlist.get(i).get("dprice").toString()) != 0.0f) {
                                        successfulskudate.setDprice(Float.parseFloat(goodlist.get(i).get("dprice").toString()));
                                    } else {
                                        successfulskudate.setDprice(0.0f);
                                    }
                                } else {
                                    successfulskudate.setDprice(0.0f);
                                }
                                if (goodlist.get(i).get("inventory") != null && !goodlist.get(i).get("inventory").equals("")) {
                                    if (Float.parseFloat(goodlist.get(i).get("inventory").toString()) != 0.0f) {
                                        // Inventory is parsed as a float and truncated, so "3.7"
                                        // becomes 3.
                                        successfulskudate.setInventory((int) Float.parseFloat(goodlist.get(i).get("inventory").toString()));
                                    } else {
                                        successfulskudate.setInventory(0);
                                    }
                                } else {
                                    successfulskudate.setInventory(0);
                                }
                                skulist.add(successfulskudate);
                            }
                        }
                    }
                }
            }
            // Builds each category's option list from column i of every sku. Example: skus
            // "Red;M", "Blue;M", "Red;L" give column 0 = Red, Blue, Red and column 1 = M, M, L.
            if (skulist == null || skulist.size() == 0) {
            } else {
                for (int i = 0; i < attributelist.size(); i++) {
                    List<String> srklist = new ArrayList<>();
                    for (int i1 = 0; i1 < skulist.size(); i1++) {
                        String val = skulist.get(i1).getVal();
                        if (val != null && !val.equals("")) {
                            // The length check mirrors the one above, so vals[i] is always within
                            // range.
                            String[] vals = val.split(";");
                            if (vals.length == attributelist.size()) {
                                srklist.add(vals[i]);
                            }
                        }
                    }
                    // The list is passed through AttributeTool.removeDuplicateWithOrder before
                    // being appended to the category's aliasName options.
                    AttributeTool.removeDuplicateWithOrder(srklist);
                    attributelist.get(i).attri.aliasName.addAll(srklist);
                }
            }
        }
    }

    // Binds one item map to its card's views and wires the stepper and buy buttons; the click
    // listeners read state back from the text views, so everything they need must be written to
    // those views here or in setViewData.
    private void addGoods(final LinkedHashTreeMap<String, Object> goods, ImageView commodity_images, TextView name,
                          final TextView price, LinearLayout the_attribute_layout, final TextView btn_reduce,
                          final TextView btn_plus, final TextView btn_num, Button btn_determine, final TextView the_inventory
            , final TextView the_pro_position, TextView sales_promotion_textview, TextView the_attribute_layout_title) {
        if (goods != null && !goods.equals("")) {
            if (goods.get("gname") != null && !goods.get("gname").equals("")) {
                name.setText(goods.get("gname").toString());
            }
            // Price text is set only when "price" parses to non-zero; a non-zero "dprice" takes
            // precedence. Example: price "120", dprice "99.9" shows the currency symbol then
            // "99.90"; dprice "0" shows "120.00".
            if (goods.get("price") != null && !goods.get("price").equals("")) {
                if (Float.parseFloat(goods.get("price").toString()) != 0.0f) {
                    if (goods.get("dprice") != null && !goods.get("dprice").equals("")) {
                        if (Float.parseFloat(goods.get("dprice").toString()) != 0.0f) {
                            float dprice = Float.parseFloat(goods.get("dprice").toString());
                            DecimalFormat df = new DecimalFormat("0.00");
                            price.setText(context.getResources().getString(R.string.currency_symbol) + df.format(dprice));
                        } else {
                            float cprice = Float.parseFloat(goods.get("price").toString());
                            DecimalFormat cdf = new DecimalFormat("0.00");
                            price.setText(context.getResources().getString(R.string.currency_symbol) + cdf.format(cprice));
                        }
                    } else {
                        float cprice = Float.parseFloat(goods.get("price").toString());
                        DecimalFormat cdf = new DecimalFormat("0.00");
                        price.setText(context.getResources().getString(R.string.currency_symbol) + cdf.format(cprice));
                    }
                }
            }
            /*商品图片*/
            String Image = "";
            if (goods.get("gimg") != null && !goods.get("gimg").equals("")) {
                Image = goods.get("gimg").toString();
            }
            ImageLoader.setPicture(Image, commodity_images, ImageView.ScaleType.CENTER_CROP);
            // The stepper starts at 1, and stock starts at "0" so the plus and buy buttons read a
            // number even when "inventory" is missing.
            btn_num.setText("1");
            the_inventory.setText("0");
            if (goods.get("inventory") != null && !goods.get("inventory").equals("")) {
                // Only positive stock replaces "0"; a fraction is truncated, so "5.8" shows 5.
                if (Float.parseFloat(goods.get("inventory").toString()) > 0) {
                    the_inventory.setText((int) Float.parseFloat(goods.get("inventory").toString()) + "");
                }
            }
            String kid = "";
            if (goods.get("cutmarketing") == null || goods.get("cutmarketing").equals("")) {
                sales_promotion_textview.setVisibility(View.GONE);
            } else {
                // The value is cast to a list of maps; the badge uses only the first entry, while
                // every entry can contribute a kid.
                ArrayList<LinkedHashTreeMap<String, String>> cutmarketin = (ArrayList<LinkedHashTreeMap<String, String>>) goods.get("cutmarketing");
                if (cutmarketin != null && cutmarketin.size() != 0) {
                    if (cutmarketin.get(0).get("marketing_name") != null && !cutmarketin.get(0).get("marketing_name").equals("")) {
                        sales_promotion_textview.setVisibility(View.VISIBLE);
                        String marketing_name = cutmarketin.get(0).get("marketing_name").toString();
                        String marketing_type = "";
                        if (cutmarketin.get(0).get("marketing_type") != null && !cutmarketin.get(0).get("marketing_type").equals("")) {
                            marketing_type = cutmarketin.get(0).get("marketing_type").toString();
                        }
                        // The badge background depends on marketing_type: "3" and "2" get their
                        // own backgrounds and any other value, including "", the third one.
                        if (marketing_type.equals("3")) {  //抢购
                            sales_promotion_textview.setBackgroundResource(R.drawable.gradient_ellipse_pink_background_bg);
                        } else if (marketing_type.equals("2")) {//满减
                            sales_promotion_textview.setBackgroundResource(R.drawable.gradient_ellipse_yellow_background_bg);
                        } else { //单品折扣
                            sales_promotion_textview.setBackgroundResource(R.drawable.gradient_ellipse_maintone_background_bg);
                        }
                        sales_promotion_textview.setText(marketing_name);
                    }
                    // Joins the kids with ";" as separators between entries. Example: three
                    // entries with kids "a", "b", "c" give "a;b;c"; a single entry gives "a" with
                    // no separator.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < cutmarketin.size(); i++) {
                        String str = "";
                        if (cutmarketin.size() > 1) {
                            if (i < cutmarketin.size() - 1) {
                                str = ";";
                            }
                        }
                        if (cutmarketin.get(i).get("kid") != null && !cutmarketin.get(i).get("kid").equals("")) {
                            builder.append(cutmarketin.get(i).get("kid").toString() + str);
                        }
                    }
                    kid = builder.toString();
                } else {
                    sales_promotion_textview.setVisibility(View.GONE);
                }
            }
            String maid = "";
            if (goods.get("maid") != null && !goods.get("maid").equals("")) {
                maid = goods.get("maid").toString();
            }
            // A missing "pro" becomes null, which makes addFlowLayoutGoods show the single default
            // option.
            ArrayList<LinkedHashTreeMap<String, String>> pro = new ArrayList<>();
            if (goods.get("pro") != null && !goods.get("pro").equals("")) {
                pro = (ArrayList<LinkedHashTreeMap<String, String>>) goods.get("pro");
            } else {
                pro = null;
            }
            // the_pro_position holds the id the buy button sends as "pid"; it starts as maid and
            // is replaced with a sku's aid when setViewData matches one.
            the_pro_position.setText(maid);
            the_attribute_layout.removeAllViews();
            addFlowLayoutGoods(pro, maid, the_attribute_layout, commodity_images, name, price, btn_num, the_inventory, the_pro_position, new ArrayList<SuccessfulSkuDate>(), new ArrayList<AttributeCatogray>(), "", the_attribute_layout_title, btn_determine);
            // Copied into a final local so the anonymous click listener can capture it.
            final String finalKid = kid;
            btn_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.85F);
                    // Decrements only while the count is at least 2, so the quantity never drops
                    // below 1.
                    int num = (int) Float.parseFloat(btn_num.getText().toString());
                    if (num >= 2) {
                        btn_num.setText((num - 1) + "");
                    }
                }
            });
            btn_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.85F);
                    int num = (int) Float.parseFloat(btn_num.getText().toString());
                    // Compares with the stock currently shown; at or above it a stock toast
                    // appears instead of incrementing. With stock "0" the first tap already shows
                    // the toast.
                    if (num >= (int) Float.parseFloat(the_inventory.getText().toString())) {
                        Toast.makeText(context, context.getResources().getString(R.string.inventory),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        btn_num.setText((num + 1) + "");
                    }
                }
            });
            btn_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.85F);
                    // Appending "00" and taking substring(1, length-1) drops the first character
                    // and one of the added zeros. Example: "X12.50" becomes "X12.5000", then
                    // "12.500", which parses as 12.5. Text of two characters or fewer leaves
                    // fprice at 0.
                    String prices = price.getText().toString() + "00";
                    float fprice = 0;
                    if (prices != null && !prices.equals("") && prices.length() > 2) {
                        fprice = Float.parseFloat(prices.substring(1, prices.length() - 1));
                    }
                    int num = (int) Float.parseFloat(btn_num.getText().toString());
                    int inventory = (int) Float.parseFloat(the_inventory.getText().toString());
                    String pro_position = the_pro_position.getText().toString();
                    // A non-empty token in Database.USER_MAP counts as logged in; otherwise the
                    // login screen opens instead of checkout.
                    if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null &&
                            !Database.USER_MAP.get("token").equals("")) {
                        // Checks run in order: stock, then price, then quantity, each with its own
                        // toast; a missing or empty "gid" silently does nothing.
                        if (inventory > 0) {
                            if (fprice > 0) {
                                if (num > 0) {
                                    if (goods.get("gid") != null && !goods.get("gid").equals("")) {
                                        // "from" is "3" and "count", "pid" and "kid" are sent as
                                        // strings for the checkout screen.
                                        Intent intent = new Intent(context, MyCheckOrderActivity.class);
                                        intent.putExtra("from", "3");
                                        intent.putExtra("gid", goods.get("gid").toString());
                                        intent.putExtra("cid", cid);
                                        intent.putExtra("count", num + "");
                                        intent.putExtra("pid", pro_position);
                                        intent.putExtra("kid", finalKid);
                                        context.startActivity(intent);
                                    }
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.the_number_zero),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.not_provide),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.inventory),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    // Inflates one card per list entry, in order, and appends it to pageViews; a null or empty
    // entry still gets a card, left with its layout defaults.
    private void initPageAdapter(ArrayList<LinkedHashTreeMap<String
                    , Object>> PUBLIC_LIST) {
        for (int i = 0; i < PUBLIC_LIST.size(); i++) {
            View shopping_cart_lay_item = inflater.inflate(R.layout.qiniu_live_shopping_lay_item, null);
            final ImageView commodity_images = (ImageView) shopping_cart_lay_item.findViewById(R.id.commodity_images);
            TextView name = (TextView) shopping_cart_lay_item.findViewById(R.id.name);
            TextView price = (TextView) shopping_cart_lay_item.findViewById(R.id.price);
            TextView the_attribute_layout_title = (TextView) shopping_cart_lay_item.findViewById(R.id.the_attribute_layout_title);
            LinearLayout the_attribute_layout = (LinearLayout) shopping_cart_lay_item.findViewById(R.id.the_attribute_layout);
            TextView btn_reduce = (TextView) shopping_cart_lay_item.findViewById(R.id.btn_reduce);
            TextView btn_plus = (TextView) shopping_cart_lay_item.findViewById(R.id.btn_plus);
            TextView btn_num = (TextView) shopping_cart_lay_item.findViewById(R.id.btn_num);
            Button btn_determine = (Button) shopping_cart_lay_item.findViewById(R.id.btn_determine);
            final TextView the_inventory = (TextView) shopping_cart_lay_item.findViewById(R.id.the_inventory);  //库存
            final TextView the_pro_position = (TextView) shopping_cart_lay_item.findViewById(R.id.the_pro_position);
            TextView sales_promotion_textview = (TextView) shopping_cart_lay_item.findViewById(R.id.sales_promotion_textview);
            // Badge and attribute title start hidden; addGoods shows them only when the data calls
            // for it.
            sales_promotion_textview.setVisibility(View.GONE);
            the_attribute_layout_title.setVisibility(View.GONE);
            if (PUBLIC_LIST.get(i) == null || PUBLIC_LIST.get(i).equals("") || PUBLIC_LIST.get(i).size() == 0) {
            } else {
                addGoods(PUBLIC_LIST.get(i), commodity_images, name, price, the_attribute_layout, btn_reduce, btn_plus, btn_num, btn_determine, the_inventory, the_pro_position, sales_promotion_textview, the_attribute_layout_title);
            }
            pageViews.add(shopping_cart_lay_item);
        }
    }

    private final class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {
        public EmptyPageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }
    }

    // Serves the prepared card views directly as pager pages; count is taken when the list is set,
    // so views appended later are not counted until setPages is called again.
    private final class PageViewAdapter extends PagerAdapter {
        private int count;
        private List<View> pages = null;

        /**
         * A null list clears pages and sets the count to 0.
         */
        public void setPages(List<View> list) {
            if (list == null) {
                this.pages = list;
                this.count = 0;
                return;
            }

            this.pages = list;
            this.count = list.size();
        }

        /**
         * With a null list, pages stays null and count stays 0, so the pager shows nothing.
         */
        public PageViewAdapter(List<View> plist) {
            if (plist == null) {
                return;
            }
            this.pages = plist;
            this.count = plist.size();
        }

        /**
         * Removes the exact view instantiateItem added, so it can be added again when the user
         * pages back.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(this.pages.get(position));
        }

        @Override
        public int getCount() {
            return this.count;
        }

        /**
         * Adds the prebuilt view at child index 0 and returns the view itself as the page key; the
         * empty click listener makes the card clickable without any action. Exceptions are logged
         * and the view is still returned.
         */
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewPager) container).addView(this.pages.get(position), 0);
                this.pages.get(position).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });
            } catch (Exception e) {
                Log.e("shopping", "exception：" + e.getMessage());
            }
            return this.pages.get(position);
        }

        /**
         * Identity works because instantiateItem returns the page view itself as its key.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    // Posts cid, the common request parameters and the interface id as JSON; gridView is handed to
    // PublicGetListTask as given.
    public void getList(String cid, final ViewGroup gridView, final boolean isDrop) {
        HashMap<String, String> pparams = new HashMap<>();
        pparams.put("cid", cid);
        pparams.putAll(HttpRequest.getRequestParameters());
        pparams.put("interface", HttpURL.Interface69);
        String jsonData = JsonHelper.toJson(pparams);
        final PublicGetListTask task = new PublicGetListTask("", context, gridView, jsonData);
        task.execute(new TaskCallback() {
            @Override
            public void onFailed() {
                dismiss();
            }

            @Override
            public void onSucceed() {
                // Code 1000 with a non-empty list counts as success; anything else dismisses the
                // popup, as onFailed does.
                if (task.code == 1000 && task.PUBLIC_LIST != null &&
                        task.PUBLIC_LIST.size() != 0) {
                    initPageAdapter(task.PUBLIC_LIST);
                    // The adapter is set only after pageViews is filled, so its count matches the
                    // cards built here.
                    adapter = new PageViewAdapter(pageViews);
                    live_shopping_view.setAdapter(adapter);
                } else {
                    dismiss();
                }
            }
        });
    }

    // Renders one tag row per attribute category and wires the narrowing logic: a tap in row j
    // updates the rows after it, and once every row has a choice the chosen combination is looked
    // up in skulist.
    public void initView(LayoutInflater inflater, LinearLayout the_attribute_layout, final ImageView commodity_images, final TextView name, final TextView price,
                         final TextView btn_num, final TextView the_inventory, final TextView the_pro_position,
                         final List<SuccessfulSkuDate> skulist, final List<AttributeCatogray> attributelist, String val, final Button btn_determine) {
        // Runs first so the card shows the sku matching val, if any, before the rows are drawn.
        setViewData(val, commodity_images, name, price, btn_num, the_inventory, the_pro_position, skulist, btn_determine);
        the_attribute_layout.removeAllViews();
        for (int i = 0; i < attributelist.size(); i++) {
            View itemView;
            TextView title;
            TagFlowLayout tagFlowLayout;
            itemView = inflater.inflate(R.layout.tagflow_popupwindow_layout_item, null);
            title = (TextView) itemView.findViewById(R.id.title);
            tagFlowLayout = (TagFlowLayout) itemView.findViewById(R.id.tf_layout);
            title.setTextColor(Color.WHITE);
            title.setText(attributelist.get(i).getTitle());
            MTagAdapter mTagAdapter = new MTagAdapter(context, attributelist.get(i).attri, "1");
            tagFlowLayout.setAdapter(mTagAdapter);
            // The selection comes from the category's default index, which
            // AttributeTool.initiSelect may have set; -1 means nothing is selected, so no name is
            // recorded.
            int defaultTtem = attributelist.get(i).getDefaultTtem();
            mTagAdapter.setSelectedList(defaultTtem);
            if (defaultTtem != -1) {
                String defaultName = attributelist.get(i).attri.getAliasName().get(defaultTtem);
                attributelist.get(i).setDefaultName(defaultName);
            }
            // Kept on the category so click handlers and AttributeTool.adapNotify can refresh this
            // row's selection later.
            attributelist.get(i).setAdapter(mTagAdapter);
            // Captures the row index for the listener; the listener's conflict flag is per row and
            // reset on every tap.
            final int j = i;
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                boolean conflict = false;

                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    conflict = false;
                    // Row 0 is never checked; in later rows a tap conflicts only if the tapped
                    // option is missing from getSuccessfulAliasName. Example: allowed "Red" and
                    // "Blue", tapped "Green" gives conflict true; an empty allowed list gives no
                    // conflict.
                    if (j > 0) {
                        List<String> sa =
                                attributelist.get(j).attri.getSuccessfulAliasName();
                        for (int is = 0; is < sa.size(); is++) {
                            String s = attributelist.get(j).attri.getAliasName().get(position);
                            if (sa.get(is).equals(s)) {
                                conflict = false;
                                break;
                            } else {
                                conflict = true;
                            }
                        }
                    }
                    // A conflicting tap is ignored: nothing changes and the event is still
                    // consumed.
                    if (conflict == true) {

                    } else {
                        attributelist.get(j).setDefaultTtem(position);
                        attributelist.get(j).setDefaultName(attributelist.get(j).attri.getAliasName().get(position));
                        if (attributelist.get(j).getAdapter() != null) {
                            int defaultTtem = attributelist.get(j).getDefaultTtem();
                            attributelist.get(j).getAdapter().setSelectedList(defaultTtem);
                        }
                        // Choosing in the first row makes all of its options allowed again before
                        // the later rows are recalculated.
                        if (j == 0) {
                            attributelist.get(j).attri.SuccessfulAliasName.clear();
                            for (int is = 0; is < attributelist.get(j).attri.getAliasName().size(); is++) {
                                attributelist.get(j).attri.SuccessfulAliasName.add(attributelist.get(j).attri.getAliasName().get(is));
                            }
                        }
                        // Only rows after j are refreshed; earlier choices stay as they are.
                        for (int s = j + 1; s < attributelist.size(); s++) {
                            AttributeTool.adapNotify(attributelist, skulist, s);
                        }
                        boolean pd = true;
                        // pd is true only when no row is left at -1.
                        for (int z = 0; z < attributelist.size(); z++) {
                            if (attributelist.get(z).getDefaultTtem() == -1) {
                                pd = false;
                                break;
                            }
                        }
                        if (pd == true) {
                            // The combination must equal a sku's ";"-joined val exactly. When none
                            // matches, the button shows out of stock and the price, image and
                            // stock from the previous match stay on the card.
                            String sku = AttributeTool.getSku(attributelist);
                            boolean skud = false;
                            for (int s = 0; s < skulist.size(); s++) {
                                if (skulist.get(s).getVal().equals(sku)) {
                                    skud = true;
                                    break;
                                }
                            }
                            if (skud == false) {
                                btn_determine.setText(context.getResources().getString(R.string.out_of_stock));
                                btn_determine.setBackgroundResource(R.color.auxiliary_tone);
                            } else {
                                setViewData(sku, commodity_images, name, price, btn_num, the_inventory, the_pro_position, skulist, btn_determine);
                            }
                        } else {
                            // With any row still unselected, the button text returns to the normal
                            // label, its background to font_color3, and a prompt toast is shown.
                            btn_determine.setText(context.getResources().getString(R.string.determine));
                            btn_determine.setBackgroundResource(R.color.font_color3);
                            Toast.makeText(context, context.getResources().getString(R.string.please_select_properties),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Always returns true, so every tap is consumed by this listener.
                    return true;
                }
            });
            the_attribute_layout.addView(itemView);
        }
    }

    // Copies the first sku whose val equals sku into the card and resets the button; with no match
    // nothing changes, including the button state.
    public void setViewData(String sku, ImageView commodity_images, TextView name, TextView price, TextView
            btn_num, TextView the_inventory, TextView the_pro_position, List<SuccessfulSkuDate> skulist, Button btn_determine) {
        for (int k = 0; k < skulist.size(); k++) {
            if (skulist.get(k).getVal().equals(sku)) {
                btn_determine.setText(context.getResources().getString(R.string.determine));
                btn_determine.setBackgroundResource(R.color.main_tone);
                /*商品图片*/
                ImageLoader.setPicture(skulist.get(k).getAimg(), commodity_images, ImageView.ScaleType.CENTER_CROP);
                float cprice = skulist.get(k).getPrice();
                float dprice = skulist.get(k).getDprice();
                // A positive dprice replaces price. Example: price 99, dprice 79 shows 79; dprice
                // 0 keeps 99.
                if (dprice > 0) {
                    cprice = dprice;
                }
                price.setText(context.getResources().getString(R.string.currency_symbol)
                        + Constant.decimalFormat.format(cprice));
                // Quantity resets to 1 for the new sku, and its stock and aid replace the
                // displayed values that the stepper and buy buttons read.
                btn_num.setText("1");
                the_inventory.setText(skulist.get(k).getInventory() + "");
                the_pro_position.setText(skulist.get(k).getAid());
                break;
            }
        }
    }
}
