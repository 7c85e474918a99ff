/*
 * Shows a bottom popup where the user picks one value per attribute category of a product, and
 * reports the resulting variant to the caller through a Handler. The constructor first runs date
 * to turn the raw attribute rows into categories (listCatogray) and valid combinations
 * (mSuccessfulSkuDate). It then runs Select to choose a starting combination into Sku, inflates
 * the layout, and builds one tag row per category in initView. Each tag tap updates its category's
 * chosen index and lets AttributeTool refresh the later categories; once every category has a
 * choice, the joined combination is looked up and setViewData fills the image, price, stock and
 * description and sets have_pid, selected_pid, shopping_cart_price and amount_num. The confirm
 * button, the cancel icon and a tap above the panel send a Message only while have_pid is true;
 * otherwise they show a toast and the popup stays open.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class SelectPicPopupWindow extends PopupWindow {

    private Button btn_determine;
    private ImageView btn_cancel;
    private View mMenuView;
    private LinearLayout the_attribute_layout;
    private ImageView commodity_images;
    private TextView price, detail_amount, stye_describe;
    private Context context;
    private Handler handler;
    // type picks the confirm label and the Message what code; from equal to "2" makes every
    // completed, matching tag selection send a message at once.
    private String from = "", type = "";
    // Starts as the caller's pid and is overwritten by setViewData with the aid of the matched
    // combination; it is the "pid" sent in every message.
    private String selected_pid;
    // One entry per attribute category, in the order the first non-empty attr string lists them.
    private List<AttributeCatogray> listCatogray;
    // Only combinations whose value count equals the category count; each val is stored joined
    // with ";" rather than "|".
    private List<SuccessfulSkuDate> mSuccessfulSkuDate;
    // Current combination in the ";" form, compared by equals against each stored val.
    private String Sku;
    // Regex for a literal pipe; an unescaped "|" in split would match the empty string and split
    // between every character.
    public final String character = "\\|";
    // True only after setViewData matched Sku to a stored combination; tag taps that leave the
    // selection incomplete or unmatched set it back to false.
    private boolean have_pid = false;
    // Discounted price if above zero, else the regular price, taken from the last match in
    // setViewData.
    private float shopping_cart_price = 0f;
    private int amount_num = 0;

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public SelectPicPopupWindow(final Activity activity, final Handler handler, String from, ArrayList<LinkedHashTreeMap<String, Object>> attributesLIST, String selected_pid, String type) {
        super(activity);
        this.mSuccessfulSkuDate = new ArrayList<>();
        this.listCatogray = new ArrayList<>();
        this.context = activity;
        this.handler = handler;
        this.from = from;
        this.type = type;
        this.selected_pid = selected_pid;
        this.attributesLIST = attributesLIST;
        // date must run before Select, because Select reads mSuccessfulSkuDate and listCatogray
        // that date fills.
        date(attributesLIST);
        Select(selected_pid);

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog, null);
        btn_determine = (Button) mMenuView.findViewById(R.id.btn_determine);
        btn_cancel = (ImageView) mMenuView.findViewById(R.id.btn_cancel);
        commodity_images = (ImageView) mMenuView
                .findViewById(R.id.commodity_images);
        price = (TextView) mMenuView.findViewById(R.id.price);
        detail_amount = (TextView) mMenuView
                .findViewById(R.id.detail_amount);
        stye_describe = (TextView) mMenuView
                .findViewById(R.id.stye_describe);
        the_attribute_layout = (LinearLayout) mMenuView
                .findViewById(R.id.the_attribute_layout);

        // Label by type: "3" and "2" get their own strings, any other value the default confirm
        // string; setViewData and the tag listener repeat this same choice.
        if (this.type.equals("3")) {
            btn_determine.setText(activity.getResources().getString(
                    R.string.snapped_up));
        } else {
            if (this.type.equals("2")) {
                btn_determine.setText(activity.getResources().getString(
                        R.string.addto_cart));
            } else {
                btn_determine.setText(activity.getResources().getString(
                        R.string.determine));
            }
        }
        // Runs after every view lookup, because initView calls setViewData, which writes to
        // btn_determine, price, detail_amount, stye_describe and commodity_images.
        initView(inflater, the_attribute_layout);

        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Closing through the cancel icon sends what 1 with only the pid, no price or
                // amount, and dismisses only once a combination is matched.
                if (have_pid) {
                    ServiceUtils.ButtonClickZoomInAnimation(btn_cancel, 0.75f);
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("pid", SelectPicPopupWindow.this.selected_pid);
                    msg.setData(b);
                    msg.what = 1;
                    handler.sendMessage(msg);
                    SelectPicPopupWindow.this.dismiss();
                } else {
                    Toast toast = Toast.makeText(activity, activity.getResources().getString
                            (R.string.please_select_properties), Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        });

        // 确定按钮
        btn_determine.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Confirm works only with a matched combination; the bundle carries pid, the
                // effective price and the stock count from setViewData.
                if (have_pid) {
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("pid", SelectPicPopupWindow.this.selected_pid);
                    // 传递参数
                    b.putFloat("price", shopping_cart_price);
                    b.putInt("amount", amount_num);
                    msg.setData(b);
                    // what is 3 for type "3", 2 for type "2" and 1 for anything else, matching the
                    // label chosen in the constructor.
                    if (SelectPicPopupWindow.this.type.equals("3")) {
                        msg.what = 3;
                    } else {
                        if (SelectPicPopupWindow.this.type.equals("2")) {
                            msg.what = 2;
                        } else {
                            msg.what = 1;
                        }
                    }
                    handler.sendMessage(msg);
                    SelectPicPopupWindow.this.dismiss();
                } else {
                    Toast toast = Toast.makeText(activity, activity.getResources().getString
                            (R.string.please_select_properties), Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        });

        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationWindow);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x30000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The listener sits on mMenuView, so getY and getTop share its coordinates; a
                // release above the top of pop_layout counts as a tap outside the panel.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        if (have_pid) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("pid", SelectPicPopupWindow.this.selected_pid);
                            msg.setData(b);
                            msg.what = 1;
                            handler.sendMessage(msg);
                            SelectPicPopupWindow.this.dismiss();
                        } else {
                            Toast toast = Toast.makeText(activity, activity.getResources().getString
                                    (R.string.please_select_properties), Toast.LENGTH_SHORT);
                            if (!(toast instanceof Toast)) {
                                toast.show();
                            } else {
                                VdsAgent.showToast(toast);
                            }
                        }
                    }
                }
                // Returning true consumes every touch on the root view, including ones that
                // neither send nor dismiss.
                return true;
            }
        });
    }

    private ArrayList<LinkedHashTreeMap<String, Object>> attributesLIST;

    // 默认选中第一个，若传入的pid有对应项则选中该项
    public void Select(String pid) {
        // With no valid combinations Sku stays null, setViewData then matches nothing, and
        // have_pid stays false.
        if (mSuccessfulSkuDate.isEmpty()) {
            return;
        }
        // Example: entries with aid "11" and "12"; pid "12" selects the second entry's val, while
        // pid "99" or an empty pid keeps the first.
        Sku = mSuccessfulSkuDate.get(0).getVal();
        if (pid != null && !pid.equals("")) {
            for (int i = 0; i < mSuccessfulSkuDate.size(); i++) {
                if (mSuccessfulSkuDate.get(i).getAid().equals(pid)) {
                    Sku = mSuccessfulSkuDate.get(i).getVal();
                    break;
                }
            }
        }
        // Hands the starting combination, the categories and the valid combinations to
        // AttributeTool.initiSelect before any tag views exist.
        AttributeTool.initiSelect(Sku, listCatogray, mSuccessfulSkuDate);
    }

    // 属性数据的关联
    public void date(ArrayList<LinkedHashTreeMap<String, Object>> attributesLIST) {
        // A null or empty list leaves both lists empty, so no tag rows are built and the buttons
        // only show the toast.
        if (attributesLIST != null && attributesLIST.size() != 0) {
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < attributesLIST.size(); i++) {
                // Example: attr "Color|Size" splits on the pipe into two categories titled Color
                // and Size, each with no chosen item (-1) and an empty name.
                if (attributesLIST.get(i).get("attr") != null && !attributesLIST.get(i).get("attr").equals("")) {
                    String attr = attributesLIST.get(i).get("attr").toString();
                    if (attr != null && !attr.equals("")) {
                        String[] str = attr.split(character);
                        for (int x = 0; x < str.length; x++) {
                            AttributeCatogray mAttributeCatogray = new AttributeCatogray();
                            mAttributeCatogray.setTitle(str[x]);
                            mAttributeCatogray.setDefaultTtem(-1);
                            mAttributeCatogray.setDefaultName("");
                            mAttributeCatogray.setAdapter(null);
                            listCatogray.add(mAttributeCatogray);
                        }
                        // Only the first row with a non-empty attr defines the categories; attr
                        // values on later rows are ignored here.
                        break;
                    }
                }
            }

            // 0.获取数据
            for (int i = 0; i < attributesLIST.size(); i++) {
                if (attributesLIST.get(i).get("val") != null && !attributesLIST.get(i).get("val").equals("")) {
                    if (attributesLIST.get(i).get("aid") != null && !attributesLIST.get(i).get("aid").equals("")) {
                        String val = attributesLIST.get(i).get("val").toString();
                        String aid = attributesLIST.get(i).get("aid").toString();
                        if (val != null && !val.equals("") && aid != null && !aid.equals("")) {
                            // Rows whose val has a different number of parts are dropped; with two
                            // categories "Red|M" is kept, while "Red" or "Red|M|X" is not.
                            if (val.split(character).length == listCatogray.size()) {
                                SuccessfulSkuDate mSkusDate = new SuccessfulSkuDate();
                                // The ";" form is what setViewData, Select and the tag listener
                                // compare against, and what the description shows.
                                mSkusDate.setVal(val.replace("|", ";"));
                                mSkusDate.setAid(aid);
                                if (attributesLIST.get(i).get("uid") != null && !attributesLIST.get(i).get("uid").equals("")) {
                                    mSkusDate.setUid(attributesLIST.get(i).get("uid").toString());
                                } else {
                                    mSkusDate.setUid("");
                                }
                                if (attributesLIST.get(i).get("gid") != null && !attributesLIST.get(i).get("gid").equals("")) {
                                    mSkusDate.setGid(attributesLIST.get(i).get("gid").toString());
                                } else {
                                    mSkusDate.setGid("");
                                }
                                if (attributesLIST.get(i).get("attr") != null && !attributesLIST.get(i).get("attr").equals("")) {
                                    mSkusDate.setAttr(attributesLIST.get(i).get("attr").toString());
                                } else {
                                    mSkusDate.setAttr("");
                                }
                                if (attributesLIST.get(i).get("aimg") != null && !attributesLIST.get(i).get("aimg").equals("")) {
                                    mSkusDate.setAimg(attributesLIST.get(i).get("aimg").toString());
                                } else {
                                    mSkusDate.setAimg("");
                                }
                                // A missing, empty or zero price becomes 0f; text that is not a
                                // number makes parseFloat throw NumberFormatException out of the
                                // constructor.
                                if (attributesLIST.get(i).get("price") != null && !attributesLIST.get(i).get("price").equals("") && Float.parseFloat(attributesLIST.get(i).get("price").toString()) != 0) {
                                    mSkusDate.setPrice((Float.parseFloat(attributesLIST.get(i).get("price").toString())));
                                } else {
                                    mSkusDate.setPrice(0f);
                                }
                                if (attributesLIST.get(i).get("dprice") != null && !attributesLIST.get(i).get("dprice").equals("") && Float.parseFloat(attributesLIST.get(i).get("dprice").toString()) != 0) {
                                    mSkusDate.setDprice((Float.parseFloat(attributesLIST.get(i).get("dprice").toString())));
                                } else {
                                    mSkusDate.setDprice(0f);
                                }
                                if (attributesLIST.get(i).get("inventory") != null && !attributesLIST.get(i).get("inventory").equals("") && Float.parseFloat(attributesLIST.get(i).get("inventory").toString()) != 0) {
                                    // Inventory is parsed as a float and truncated, so "12.0"
                                    // gives 12 and "3.7" gives 3.
                                    mSkusDate.setInventory((int) Float.parseFloat(attributesLIST.get(i).get("inventory").toString()));
                                } else {
                                    mSkusDate.setInventory(0);
                                }
                                mSuccessfulSkuDate.add(mSkusDate);
                            }
                        }
                    }
                }
            }

            // 1.根据所有可选的属性组合查出每个大属性下的小属性
            if (mSuccessfulSkuDate != null && mSuccessfulSkuDate.size() != 0) {
                // 遍历每一个大项
                for (int i = 0; i < listCatogray.size(); i++) {
                    List<String> attrlist = new ArrayList<>();
                    // 所有可以被选中的属性组合
                    for (int j = 0; j < mSuccessfulSkuDate.size(); j++) {
                        // Example: vals "Red;M", "Red;L", "Blue;M" give Red, Red, Blue for
                        // category 0 (Blue and Red after dedupe, in first-seen order Red, Blue)
                        // and M, L, M for category 1 (M, L).
                        String str = mSuccessfulSkuDate.get(j).getVal();
                        if (str != null && !str.equals("")) {
                            String arr[] = str.split(";");
                            if (arr.length == listCatogray.size()) {
                                attrlist.add(arr[i]);
                            }
                        }
                    }
                    // 去除重复的属性小项名
                    AttributeTool.removeDuplicateWithOrder(attrlist);
                    // 这里获得的是去掉重复的所有小属性
                    listCatogray.get(i).attri.aliasName.addAll(attrlist);
                }
            }
        }
    }

    // 加载自定义标签流式布局
    public void initView(LayoutInflater inflater, LinearLayout li_lay) {
        // Applies the starting Sku first, so the button state, price and stock are set before any
        // tag is tapped.
        setViewData(Sku);
        // Clearing first means a repeated call rebuilds the rows instead of adding a second set.
        li_lay.removeAllViews();
        for (int i = 0; i < listCatogray.size(); i++) {
            View view = inflater.inflate(R.layout.tagflow_popupwindow_layout_item, null);
            final TextView title = (TextView) view.findViewById(R.id.title);
            final TagFlowLayout tfl = (TagFlowLayout) view.findViewById(R.id.tf_layout);
            title.setText(listCatogray.get(i).getTitle());
            MTagAdapter attriAdapter = new MTagAdapter(context, listCatogray.get(i).attri, "");
            tfl.setAdapter(attriAdapter);
            // Final copy of the loop index for the anonymous listener, which needs to know which
            // category it belongs to.
            final int index = i;

            // -1 means no preset choice; only a real index is turned into the category's default
            // name.
            int item = listCatogray.get(i).getDefaultTtem();
            attriAdapter.setSelectedList(new int[]{item});
            if (item != -1) {
                String str = listCatogray.get(i).attri.getAliasName().get(item);
                listCatogray.get(i).setDefaultName(str);
            }
            // Stored so the listener and AttributeTool can later change this row's highlighted
            // tag.
            listCatogray.get(i).setAdapter(attriAdapter);
            tfl.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

                boolean notSelectable;

                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Category 0 is always selectable; for later ones the tapped value must appear
                    // in SuccessfulAliasName, and an empty list leaves the loop unrun so the tap
                    // is accepted.
                    notSelectable = false;
                    if (index > 0) {
                        // 更改子节点选项
                        // 其他节点的可选/不可选请求
                        List<String> attr = listCatogray.get(index).attri.getSuccessfulAliasName();
                        for (int k = 0; k < attr.size(); k++) {
                            if (attr.get(k).equals(listCatogray.get(index).attri.getAliasName().get(position))) {
                                notSelectable = false;
                                break;
                            } else {
                                notSelectable = true;
                            }
                        }
                    }
                    // A rejected tap changes nothing and still returns true, consuming the click.
                    if (!notSelectable) {
                        listCatogray.get(index).setDefaultTtem(position);
                        listCatogray.get(index).setDefaultName(listCatogray.get(index).attri.getAliasName().get(position));
                        if (listCatogray.get(index).getAdapter() != null) {
                            int chooseItem = listCatogray.get(index).getDefaultTtem();
                            listCatogray.get(index).getAdapter().setSelectedList(new int[]{chooseItem});
                        }
                        // For the first category every value counts as selectable, so its list is
                        // refilled with all of them.
                        if (index == 0) {
                            listCatogray.get(index).attri.SuccessfulAliasName.clear();
                            for (int k = 0; k < listCatogray.get(index).attri.getAliasName().size(); k++) {
                                listCatogray.get(index).attri.SuccessfulAliasName.add(listCatogray.get(index).attri.getAliasName().get(k));
                            }
                        }

                        // Only categories after the tapped one are refreshed; earlier choices stay
                        // as they are.
                        for (int k = index + 1; k < listCatogray.size(); k++) {
                            AttributeTool.adapNotify(listCatogray, mSuccessfulSkuDate, k);
                        }

                        // The selection is complete only when no category still has -1 as its
                        // chosen item.
                        boolean selectable = true;
                        for (int k = 0; k < listCatogray.size(); k++) {
                            if (listCatogray.get(k).getDefaultTtem() == -1) {
                                selectable = false;
                                break;
                            }
                        }

                        if (selectable) {
                            // The joined choices must equal a stored ";" val exactly to count as a
                            // match.
                            Sku = AttributeTool.getSku(listCatogray);
                            boolean have = false;
                            for (int s = 0; s < mSuccessfulSkuDate.size(); s++) {
                                if (mSuccessfulSkuDate.get(s).getVal().equals(Sku)) {
                                    have = true;
                                    break;
                                }
                            }
                            if (have) {
                                // setViewData updates selected_pid first, so the message sent
                                // below for from "2" carries the newly matched aid.
                                setViewData(Sku);
                                if (from.equals("2")) {
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("pid", SelectPicPopupWindow.this.selected_pid);
                                    msg.setData(b);
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                                return true;
                            } else {
                                // A complete but unmatched combination shows the out_of_stock
                                // label on the auxiliary_tone background, and confirm then only
                                // shows the toast.
                                have_pid = false;
                                btn_determine.setText(context.getResources().getString(R.string.out_of_stock));
                                btn_determine.setBackgroundResource(R.color.auxiliary_tone);
                                return true;
                            }
                        } else {
                            // An incomplete selection restores the type label on the font_color3
                            // background and asks for the missing attributes.
                            have_pid = false;
                            if (type.equals("3")) {
                                btn_determine.setText(context.getResources().getString(R.string.snapped_up));
                            } else {
                                if (type.equals("2")) {
                                    btn_determine.setText(context.getResources().getString(R.string.addto_cart));
                                } else {
                                    btn_determine.setText(context.getResources().getString(R.string.determine));
                                }
                            }
                            btn_determine.setBackgroundResource(R.color.font_color3);
                            Toast toast = Toast.makeText(context, context.getResources().getString
                                    (R.string.please_select_properties), Toast.LENGTH_SHORT);
                            if (!(toast instanceof Toast)) {
                                toast.show();
                            } else {
                                VdsAgent.showToast(toast);
                            }
                            return true;
                        }
                    }
                    return true;
                }
            });
            li_lay.addView(view);
        }
    }

    // 数据设置：根据选中的属性组合展示图片、价格、库存和已选属性
    public void setViewData(String str) {
        // Linear scan that stops at the first equal val; if nothing matches, no field or view
        // changes, so have_pid keeps its earlier value.
        for (int i = 0; i < mSuccessfulSkuDate.size(); i++) {
            // 符合项
            if (mSuccessfulSkuDate.get(i).getVal().equals(str)) {
                have_pid = true;
                if (type.equals("3")) {
                    btn_determine.setText(context.getResources().getString(R.string.snapped_up));
                } else {
                    if (type.equals("2")) {
                        btn_determine.setText(context.getResources().getString(R.string.addto_cart));
                    } else {
                        btn_determine.setText(context.getResources().getString(R.string.determine));
                    }
                }
                // main_tone marks the button as usable, replacing the out-of-stock or incomplete
                // background.
                btn_determine.setBackgroundResource(R.color.main_tone);
                selected_pid = mSuccessfulSkuDate.get(i).getAid();
                // 1.展示图
                ImageLoader.setPicture(mSuccessfulSkuDate.get(i).getAimg(), commodity_images, ImageView.ScaleType.FIT_CENTER);
                // 2.展示价格
                float orig = mSuccessfulSkuDate.get(i).getPrice();
                float curr = mSuccessfulSkuDate.get(i).getDprice();
                // Example: price 59.9 with dprice 0 gives 59.9; with dprice 49.9 it gives 49.9;
                // the same value is shown through Constant.decimalFormat after the currency
                // symbol.
                shopping_cart_price = curr > 0 ? curr : orig;
                price.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(curr > 0 ? curr : orig));
                // 3.展示库存
                amount_num = mSuccessfulSkuDate.get(i).getInventory();
                detail_amount.setText(mSuccessfulSkuDate.get(i).getInventory() + "");
                // 4.展示属性
                String the_attribute = mSuccessfulSkuDate.get(i).getVal();
                // Example: val "Red;M" is shown after the label and a full-width colon as "Red，M".
                stye_describe.setText(context.getResources().getString(R.string.the_selected_attributes) + "：" + the_attribute.replace(";", "，"));
                break;
            }
        }
    }
}
