/*
 * A LinearLayout column that, once setPosition is given settings, places a panel of four
 * shopkeeper entries in its container and routes each tap to ShopkeeperFunctionActivity with a
 * status string from "1" to "4". The constructors inflate column_layout and empty its
 * view_style_layout container. setPosition reads settings["next"]["mid"], builds the panel through
 * initView(context, 92), sets the top margin from n, and then attaches a
 * ShopkeeperTabClickListener to each entry. A tap goes through setTabSelection, which plays a
 * press animation and calls startIntent. startIntent opens the login screen instead when
 * Database.USER_MAP holds no non-empty token.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperFunctionActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@SuppressLint("NewApi")
public class ColumnViewShopkeeperFunction extends LinearLayout {

    /**
     * Container from column_layout that receives the panel; setPosition empties it on each call.
     */
    private LinearLayout view_layout;
    /**
     * Root of the inflated panel. It stays null until a setPosition call finds a non-empty mid,
     * and setPosition sets listeners only once it is non-null.
     */
    private View view_style_lay;
    private LinearLayout mycenter_head;
    private LinearLayout the_purchase_lay;
    private ImageView the_purchase;
    private TextView purchase;
    private LinearLayout the_continued_cost_lay;
    private ImageView the_continued_cost;
    private TextView continued_cost;
    private LinearLayout the_has_use_lay;
    private ImageView the_has_use;
    private TextView has_use;
    private LinearLayout the_overdue_lay;
    private ImageView the_overdue;
    private TextView overdue;


    /**
     * The "next" sub-map of the latest settings; setPosition resets it to null before reading.
     */
    private LinkedHashTreeMap<String, Object> styleMap = null;
    /**
     * Kept for inflating, dp conversion and starting activities from the click handlers.
     */
    private Context context;

    public ColumnViewShopkeeperFunction(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ColumnViewShopkeeperFunction(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ColumnViewShopkeeperFunction(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /**
     * Inflates column_layout with this view as parent, so its children become children of this
     * column. The container is then emptied, so a new view shows nothing until setPosition adds
     * the panel.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.column_layout,
                this);
        view_layout = (LinearLayout) findViewById(R.id.view_style_layout);
        view_layout.setVisibility(View.VISIBLE);
        view_layout.removeAllViews();
    }

    /**
     * Inflates the panel with no parent so that setPosition can add it to view_layout itself. Each
     * call builds a new panel and rebinds every entry field to it. Any mid other than 92 leaves
     * all fields as they were.
     */
    private void initView(Context context, int mid) {
        switch (mid) {
            case 92:
                view_style_lay = LayoutInflater.from(context).inflate(
                        R.layout.column_lay_shopkeeper_function, null);
                mycenter_head = (LinearLayout) view_style_lay.findViewById(R.id.mycenter_head);

                the_purchase_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_purchase_lay);
                the_purchase = (ImageView) view_style_lay.findViewById(R.id.the_purchase);
                purchase = (TextView) view_style_lay.findViewById(R.id.purchase);

                the_has_use_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_has_use_lay);
                the_has_use = (ImageView) view_style_lay.findViewById(R.id.the_has_use);
                has_use = (TextView) view_style_lay.findViewById(R.id.has_use);

                the_continued_cost_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_continued_cost_lay);
                the_continued_cost = (ImageView) view_style_lay.findViewById(R.id.the_continued_cost);
                continued_cost = (TextView) view_style_lay.findViewById(R.id.continued_cost);

                the_overdue_lay = (LinearLayout) view_style_lay.findViewById(R.id.the_overdue_lay);
                the_overdue = (ImageView) view_style_lay.findViewById(R.id.the_overdue);
                overdue = (TextView) view_style_lay.findViewById(R.id.overdue);

                break;
        }
    }

    /**
     * Indexes 1 to 4 become status "1" to "4", in the order the listeners are set in setPosition:
     * purchase, has_use, continued_cost, overdue. Any other index does nothing. The given view is
     * the tapped entry, scaled to 0.9 for the press animation.
     */
    private void setTabSelection(int index, View view) {
        switch (index) {
            case 1:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent("1", ShopkeeperFunctionActivity.class);
                break;
            case 2:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent("2", ShopkeeperFunctionActivity.class);
                break;
            case 3:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent("3", ShopkeeperFunctionActivity.class);
                break;
            case 4:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent("4", ShopkeeperFunctionActivity.class);
                break;
        }
    }

    /**
     * Emptying the container first keeps repeated calls from stacking copies of the tab layout.
     */
    public void setPosition(LinkedHashTreeMap<String, Object> settings, int n) {
        view_layout.removeAllViews();
        styleMap = null;
        // Null or empty settings skip building, so only the null check on view_style_lay below
        // decides whether listeners are set.
        if (null != settings && settings.size() != 0) {
            if (settings.get("next") != null
                    && !settings.get("next").equals("")) {
                styleMap = (LinkedHashTreeMap<String, Object>) settings
                        .get("next");
            }
            if (null != styleMap && styleMap.size() != 0) {
                if (styleMap.get("mid") != null
                        && !styleMap.get("mid").equals("")) {
                    // mid must be numeric; every value shows the same layout
                    Float.parseFloat(styleMap.get("mid").toString());
                    // Always builds the mid-92 panel, the only one initView handles.
                    initView(context, 92);
                    mycenter_head.setBackgroundColor(Database.colorvalue_white);

                    // For n = 0 or 1 the container sits flush. From n = 2 upward it gets an 8 dp
                    // top margin, which dip2px converts to pixels for the screen density.
                    if (n < 2) {
                        ServiceUtils.setMargins(view_layout, 0,
                                0, 0, 0);
                    } else {
                        ServiceUtils.setMargins(view_layout, 0,
                                ServiceUtils.dip2px(context, 8), 0,
                                0);
                    }
                    view_layout.addView(view_style_lay);
                }
            }
        }

        // Returns before wiring listeners when no panel has been built yet, because the entry
        // fields would still be null.
        if (view_style_lay == null) {
            return;
        }
        the_purchase_lay.setOnClickListener(new ShopkeeperTabClickListener(
                1, the_purchase_lay));
        the_has_use_lay.setOnClickListener(new ShopkeeperTabClickListener(
                2, the_has_use_lay));
        the_continued_cost_lay.setOnClickListener(new ShopkeeperTabClickListener(
                3, the_continued_cost_lay));
        the_overdue_lay.setOnClickListener(new ShopkeeperTabClickListener(
                4, the_overdue_lay));
        this.invalidate();
    }

    /**
     * Stores the tab index and the entry to animate; the constructor always replaces the default
     * index.
     */
    class ShopkeeperTabClickListener implements OnClickListener {
        private int tabIndex = 10000;
        private View view;

        public ShopkeeperTabClickListener(int tabIndex, View v) {
            this.tabIndex = tabIndex;
            this.view = v;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            setTabSelection(tabIndex, view);
        }
    }

    /**
     * Opens cls only when USER_MAP exists and has a non-empty "token". Otherwise it opens
     * LoginActivity with no extras, so the requested status is not passed on.
     */
    public void startIntent(String status, Class<?> cls) {
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
            Intent intent = new Intent(context, cls);
            intent.putExtra("status", status);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

}
