/*
 * Builds the personal-center list column. The constructors inflate an empty container, and each
 * setPosition call clears it, reads the style map under "next" and inflates one item layout chosen
 * by the "mid" number. That item is attached only when the "centerList" entry is non-empty.
 * setSignOnDisplay then shows either the distribution row or the store-franchise row according to
 * the login token and ctype in the shared Database.USER_MAP, and taps go through
 * ListTabClickListener to setTabSelection, which animates the row and opens a screen via
 * startIntent or startIntent2, falling back to LoginActivity for logged-out users.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.distribution.DistributionManagementActivity;
import com.belrerel.store.ui.activity.distribution.FranchiseManagementActivity;
import com.belrerel.store.ui.activity.distribution.TermsConditionsActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 个人中心列表栏目展示
 */
@SuppressLint({"NewApi", "InflateParams"})
public class ColumnViewPersonalCenterList extends LinearLayout {

    private Context context;
    private LinearLayout view_layout;
    // Both are reset at the start of each setPosition, so no style data carries over from a
    // previous column.
    private LinkedHashTreeMap<String, Object> styleMap = null;
    private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;

    // Item layout inflated by initView(Context, int); it stays set after the first setPosition
    // that reaches a mid value, whether or not it was attached.
    private View view_style_lay;
    // Only assigned for style 85; the default layout leaves these fields as they were.
    private RelativeLayout columnview_title;
    private TextView title;
    private LinearLayout item_lay, personal_distribution_lay, store_franchise_lay;
    private TextView line, personal_distribution, store_franchise;

    // Each constructor ends in the one-argument initView, leaving view_layout empty and visible
    // until setPosition adds an item.
    public ColumnViewPersonalCenterList(Context myCtx) {
        super(myCtx);
        this.context = myCtx;
        initView(myCtx);
    }

    public ColumnViewPersonalCenterList(Context myCtx, AttributeSet ats) {
        super(myCtx, ats);
        this.context = myCtx;
        initView(myCtx);
    }

    public ColumnViewPersonalCenterList(Context myCtx, AttributeSet attrs,
                                        int i) {
        super(myCtx, attrs, i);
        this.context = myCtx;
        initView(myCtx);
    }

    private void initView(Context mCtx) {
        LayoutInflater.from(mCtx).inflate(R.layout.column_layout, this);
        view_layout = (LinearLayout) findViewById(R.id.view_style_layout);
        view_layout.setVisibility(View.VISIBLE);
        // Clears whatever the container layout held, so the column starts empty.
        view_layout.removeAllViews();
    }

    // Inflates with a null root, so the item is not attached here; setPosition adds it to
    // view_layout only when the list is non-empty. Style 85 uses the variant with a title bar, and
    // any other number uses the plain list layout.
    private void initView(Context mCtx, int moudelType) {
        switch (moudelType) {
            case 85:
                view_style_lay = LayoutInflater.from(mCtx).inflate(R.layout.column_item_lay_personal_center_list_drp, null);
                columnview_title = (RelativeLayout) view_style_lay.findViewById(R.id.columnview_title);
                title = (TextView) view_style_lay.findViewById(R.id.title);
                break;

            default:
                view_style_lay = LayoutInflater.from(mCtx).inflate(R.layout.column_item_lay_personal_center_list, null);
                break;
        }
        item_lay = (LinearLayout) view_style_lay.findViewById(R.id.item_lay);
        personal_distribution_lay = (LinearLayout) view_style_lay.findViewById(R.id.personal_distribution_lay);
        store_franchise_lay = (LinearLayout) view_style_lay.findViewById(R.id.store_franchise_lay);
        personal_distribution = (TextView) view_style_lay.findViewById(R.id.personal_distribution);
        store_franchise = (TextView) view_style_lay.findViewById(R.id.store_franchise);
        line = (TextView) view_style_lay.findViewById(R.id.line);

    }

    // Carries a fixed row number: setPosition passes 1 for the distribution row and 2 for the
    // franchise row.
    class ListTabClickListener implements OnClickListener {
        private int tabId = 10000;
        private View targetView;

        public ListTabClickListener(int tabId, View targetView) {
            this.tabId = tabId;
            this.targetView = targetView;
        }

        @Override
        @Instrumented
        public void onClick(View view) {
            // Reports the click to the GrowingIO agent before handling it.
            VdsAgent.onClick(this, view);
            setTabSelection(tabId, targetView);
        }
    }

    /**
     * 显示选中的tab
     */
    private void setTabSelection(int index, View view) {
        // Rows use a 0.97 scale, gentler than the header's 0.9; numbers other than 1 and 2 do
        // nothing.
        switch (index) {
            case 1://微分销
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.97f);
                startIntent(DistributionManagementActivity.class);
                break;
            case 2://加盟店管理||店铺加盟（合作招募）
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.97f);
                startIntent2();
                break;
            default:
                break;
        }
    }

    /**
     * 首页栏目布局
     *
     * @param i 栏目序号（为0时无上边距）
     */
    public void setPosition(LinkedHashTreeMap<String, Object> styleJson, int i) {
        // Clearing first means repeated calls never stack items: only the item built in this call
        // can end up in view_layout.
        view_layout.removeAllViews();
        styleMap = null;
        styleLIST = null;

        if (styleJson != null && styleJson.size() != 0) {

            //获取样式信息
            if (styleJson.get("next") != null && !styleJson.get("next").equals("")) {
                styleMap = (LinkedHashTreeMap<String, Object>) styleJson.get("next");
            }//样式MAP

            //获取栏目信息
            String mname = "";
            // An empty or missing mname makes style 85 show the the_drp string as its title
            // instead.
            if (styleJson.get("mname") != null && !styleJson.get("mname").equals("")) {
                mname = styleJson.get("mname").toString();
            } //栏目名称（默认）

            if (styleMap != null && styleMap.size() != 0) {
                if (styleMap.get("centerList") != null && !styleMap.get("centerList").equals("")) {
                    styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("centerList");
                }
                if (styleMap.get("mid") != null && !styleMap.get("mid").equals("")) {
                    // For example, mid "85.0" parses to 85 and inflates the titled layout; a
                    // non-numeric mid throws NumberFormatException before any layout is built.
                    int style = (int) Float.parseFloat(styleMap.get("mid").toString());
                    // Must run before the switch and the field accesses below, which use the views
                    // this call inflates.
                    initView(context, style);
                    switch (style) {
                        case 85:
                            columnview_title.setVisibility(View.VISIBLE);
                            columnview_title.setBackgroundColor(Database.colorvalue_white);
                            if (mname != null && !mname.equals("")) {
                                title.setText(mname);
                            } else {
                                title.setText(getResources().getString(
                                        R.string.the_drp));
                            }
                            break;

                        default:

                            break;
                    }
                    // The item stays hidden unless the non-empty list check below passes.
                    item_lay.setVisibility(View.GONE);
                    item_lay.setBackgroundColor(Database.colorvalue_white);
                    if (styleLIST != null && styleLIST.size() != 0 && !styleLIST.equals("")) {
                        // The first column (i == 0) sits flush at the top; later ones get an 8 dp
                        // top margin converted to pixels by ServiceUtils.dip2px.
                        if (i == 0) {
                            ServiceUtils.setMargins(view_layout, 0, 0, 0, 0);
                        } else {
                            ServiceUtils.setMargins(view_layout, 0, ServiceUtils.dip2px(context, 8.0f), 0, 0);
                        }
                        view_layout.addView(view_style_lay);
                        item_lay.setVisibility(View.VISIBLE);

                        // Called after the item is attached so row visibility matches the current
                        // login state; the listeners are created anew on every call.
                        setSignOnDisplay();
                        personal_distribution_lay.setOnClickListener(new ListTabClickListener(1, personal_distribution_lay));
                        store_franchise_lay.setOnClickListener(new ListTabClickListener(2, store_franchise_lay));

                    }
                }
            }
        }
        this.invalidate();
    }

    /**
     * 显示登录用户分销与加盟店样式
     */
    public void setSignOnDisplay() {
        // Before any setPosition has built an item the row fields are null, so this guard avoids a
        // NullPointerException.
        if (view_style_lay == null) {
            return;
        }
        // There are three outcomes. ctype "4" shows only the franchise-management row, and ctype
        // "3" shows only the distribution row. Any other logged-in ctype, and every logged-out or
        // ctype-less user, gets only the store-franchise row.
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("") && Database.USER_MAP.get("ctype") != null && Database.USER_MAP.get("ctype").length() != 0) {
            if (Database.USER_MAP.get("ctype").equals("4")) {//加盟店(微分销不显示、加盟店管理要显示)
                personal_distribution_lay.setVisibility(View.GONE);
                store_franchise_lay.setVisibility(View.VISIBLE);
                store_franchise.setText(getResources().getString(R.string.management_store_franchise));
            } else {
                if (Database.USER_MAP.get("ctype").equals("3")) {//店员(微分销显示、店铺加盟/加盟店管理不显示)
                    personal_distribution_lay.setVisibility(View.VISIBLE);
                    store_franchise_lay.setVisibility(View.GONE);
                } else {//一般用户(微分销不显示、店铺加盟要显示)
                    personal_distribution_lay.setVisibility(View.GONE);
                    store_franchise_lay.setVisibility(View.VISIBLE);
                    store_franchise.setText(getResources().getString(R.string.store_franchise));
                }
            }
        } else {//未登录用户(微分销不显示、店铺加盟要显示)
            personal_distribution_lay.setVisibility(View.GONE);
            store_franchise_lay.setVisibility(View.VISIBLE);
            store_franchise.setText(getResources().getString(R.string.store_franchise));
        }
    }

    /**
     * 定义页面跳转
     */
    public void startIntent(Class<?> cls) {
        // A missing or empty token redirects to LoginActivity instead of cls, so the distribution
        // row never opens without a login.
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {//判断是否登录
            Intent intent = new Intent(context, cls);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

    public void startIntent2() {
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {//判断是否登录
            // Only ctype "4" reaches franchise management. Every other logged-in user, including
            // one with no ctype, gets TermsConditionsActivity, which matches the row text set by
            // setSignOnDisplay.
            if (Database.USER_MAP.get("ctype") != null && Database.USER_MAP.get("ctype").length() != 0 && Database.USER_MAP.get("ctype").equals("4")) {//加盟店
                Intent intent = new Intent(context, FranchiseManagementActivity.class);
                context.startActivity(intent);
            } else {//非加盟店用户跳转到店铺加盟页面
                Intent intent = new Intent(context, TermsConditionsActivity.class);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

}
