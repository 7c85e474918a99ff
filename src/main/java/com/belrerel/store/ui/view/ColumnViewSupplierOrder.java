/*
 * A LinearLayout column for a supplier screen that shows either an order panel (mid 112) or a
 * goods panel (any other mid, built as 113). Both panels come from one layout with two counters.
 * setPosition rebuilds the panel, fills the counters and the toggle from Database through
 * setSignOnDisplay, and wires both counters through setTabSelection and startIntent. The
 * automatic-receipt toggle asks to set the opposite of Database.AUTOacceptOrder through a
 * PublicGetTask in AUTOacceptOrder. The flag changes only when the reply code is 1000; otherwise
 * the toggle is put back to match it. Database.USER_MAP supplies the counter values and the
 * request parameters.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperGoodsListActivity;
import com.belrerel.store.ui.activity.supplier.ShopkeeperSupplierMyOrderActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 供货商订单
 */
@SuppressLint({"NewApi", "InflateParams"})
public class ColumnViewSupplierOrder extends LinearLayout {

    // Container from column_layout; setPosition empties it before adding a freshly built panel.
    private LinearLayout view_layout;
    private View view_style_lay;
    private LinearLayout zg_mycenter_head;
    private RelativeLayout zg_lay_automatic_receipt;
    // Shown only on the order panel. Its checked state mirrors Database.AUTOacceptOrder once
    // setSignOnDisplay or a request callback has run.
    private ToggleButton mTogBtn_automatic_receipt;
    private TextView zg_tv_order;
    private LinearLayout zg_lay_today_order;
    // The two counters: on the order panel today's orders and unhandled orders, on the goods panel
    // all goods and failed shelf listings.
    private TextView zg_tv_today_order_num;
    private TextView zg_tv_today_order;
    private LinearLayout zg_lay_untreated_order;
    private TextView zg_tv_untreated_order_num;
    private TextView zg_tv_untreated_order;

    // Unlike the other column views, setPosition does not reset this, so it keeps the previous
    // "next" when new settings lack one.
    private LinkedHashTreeMap<String, Object> styleMap = null;
    private Context context;

    public ColumnViewSupplierOrder(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ColumnViewSupplierOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ColumnViewSupplierOrder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    // Inflates column_layout with this view as parent and empties the container; setPosition must
    // run before any panel field exists.
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.column_layout, this);
        view_layout = (LinearLayout) findViewById(R.id.view_style_layout);
        view_layout.setVisibility(View.VISIBLE);
        view_layout.removeAllViews();
    }

    // Mids 112 and 113 inflate the same layout and differ only in labels and in whether the toggle
    // row is shown. Each call builds a new panel, so listeners from an older panel do not carry
    // over.
    private void initView(Context context, int mid) {
        switch (mid) {
            case 112:
            case 113:
                view_style_lay = LayoutInflater.from(context).inflate(R.layout.column_lay_order_supplier, null);

                zg_mycenter_head = (LinearLayout) view_style_lay.findViewById(R.id.zg_mycenter_head);

                zg_lay_automatic_receipt = (RelativeLayout) view_style_lay.findViewById(R.id.zg_lay_automatic_receipt);
                mTogBtn_automatic_receipt = (ToggleButton) view_style_lay.findViewById(R.id.mTogBtn_automatic_receipt);

                zg_tv_order = (TextView) view_style_lay.findViewById(R.id.zg_tv_order);
                zg_lay_today_order = (LinearLayout) view_style_lay.findViewById(R.id.zg_lay_today_order);
                zg_tv_today_order_num = (TextView) view_style_lay.findViewById(R.id.zg_tv_today_order_num);
                zg_tv_today_order = (TextView) view_style_lay.findViewById(R.id.zg_tv_today_order);

                zg_lay_untreated_order = (LinearLayout) view_style_lay.findViewById(R.id.zg_lay_untreated_order);
                zg_tv_untreated_order_num = (TextView) view_style_lay.findViewById(R.id.zg_tv_untreated_order_num);
                zg_tv_untreated_order = (TextView) view_style_lay.findViewById(R.id.zg_tv_untreated_order);

                if (mid == 112) {
                    zg_lay_automatic_receipt.setVisibility(VISIBLE);
                    zg_tv_order.setText(getResources().getString(R.string.the_order));
                    zg_tv_today_order.setText(getResources().getString(R.string.today));
                    zg_tv_untreated_order.setText(getResources().getString(R.string.untreated));
                } else {
                    zg_lay_automatic_receipt.setVisibility(GONE);
                    zg_tv_order.setText(getResources().getString(R.string.the_goods));
                    zg_tv_today_order.setText(getResources().getString(R.string.the_all));
                    zg_tv_untreated_order.setText(getResources().getString(R.string.shelf_failure));
                }

                // Reads the flag at click time. When it is on, the handler asks to turn it off
                // with ordertype 2; when it is off, it asks to turn it on with ordertype 1. The
                // toggle has already flipped visually, and the callbacks restore it if the request
                // does not succeed.
                mTogBtn_automatic_receipt.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View arg0) {
                        VdsAgent.onClick(this, arg0);
                        //接单刷新网络
                        if (Database.AUTOacceptOrder) {
                            AUTOacceptOrder(false, 2);
                        } else {
                            AUTOacceptOrder(true, 1);
                        }

                    }
                });

                break;
        }
    }

    // Both tabs open the same screen for a given mid: the supplier order list for 112, the goods
    // list otherwise. Indexes other than 1 and 2 do nothing.
    private void setTabSelection(int index, View view, int mid) {
        switch (index) {
            case 1:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                if (mid == 112) {
                    startIntent(ShopkeeperSupplierMyOrderActivity.class);
                } else {
                    startIntent(ShopkeeperGoodsListActivity.class);
                }
                break;
            case 2:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                if (mid == 112) {
                    startIntent(ShopkeeperSupplierMyOrderActivity.class);
                } else {
                    startIntent(ShopkeeperGoodsListActivity.class);
                }
                break;
        }
    }

    // The panel shown depends only on the mid argument. The settings only need to carry a numeric
    // next.mid when present, since parseFloat throws on any other value.
    public void setPosition(LinkedHashTreeMap<String, Object> settings, int n, int mid) {
        view_layout.removeAllViews();
        if (null != settings && settings.size() != 0) {
            if (settings.get("next") != null
                    && !settings.get("next").equals("")) {
                styleMap = (LinkedHashTreeMap<String, Object>) settings
                        .get("next");
            }
            if (null != styleMap && styleMap.size() != 0) {
                if (styleMap.get("mid") != null
                        && !styleMap.get("mid").equals("")) {
                    int mmid = (int) Float
                            .parseFloat(styleMap.get("mid").toString());
                    switch (mmid) {
                        case 81:

                            break;
                    }
                }
            }
        }


        // Any mid other than 112 builds the goods panel.
        if (mid == 112) {
            initView(context, 112);
        } else {
            initView(context, 113);
        }
        view_layout.addView(view_style_lay);

        // Runs after initView because it writes to the fields that initView has just rebound to
        // the new panel.
        setSignOnDisplay(mid);

        zg_lay_today_order.setOnClickListener(new SupplierOrderTabClickListener(1, zg_lay_today_order, mid));
        zg_lay_untreated_order.setOnClickListener(new SupplierOrderTabClickListener(2, zg_lay_untreated_order, mid));
        this.invalidate();
    }

    // Can be called again to refresh from Database after USER_MAP changes, but only after
    // setPosition, since the fields are null before that. Each value is parsed as a double and
    // truncated, so a stored "5.0" shows as 5. A missing key leaves that counter's text unchanged.
    public void setSignOnDisplay(int mid) {
        if (Database.AUTOacceptOrder) {
            mTogBtn_automatic_receipt.setChecked(true);
        } else {
            mTogBtn_automatic_receipt.setChecked(false);
        }

        if (mid == 112) {
            //今日订单
            if (Database.USER_MAP != null && Database.USER_MAP.get("order_total") != null) {
                int order_total = (int) Double.valueOf((Database.USER_MAP.get("order_total"))).intValue();
                zg_tv_today_order_num.setText("" + order_total);
            }
            //未处理
            if (Database.USER_MAP != null && Database.USER_MAP.get("order_detail") != null) {
                int order_detail = (int) Double.valueOf((Database.USER_MAP.get("order_detail"))).intValue();
                zg_tv_untreated_order_num.setText("" + order_detail);
            }

        } else {
            if (Database.USER_MAP != null && Database.USER_MAP.get("good_total") != null) {
                int good_total = (int) Double.valueOf((Database.USER_MAP.get("good_total"))).intValue();
                zg_tv_today_order_num.setText("" + good_total);
            }
            if (Database.USER_MAP != null && Database.USER_MAP.get("good_detail") != null) {
                int good_detail = (int) Double.valueOf((Database.USER_MAP.get("good_detail"))).intValue();
                zg_tv_untreated_order_num.setText("" + good_detail);
            }
        }
    }

    // Carries the mid along with the tab so setTabSelection can pick the screen to open.
    class SupplierOrderTabClickListener implements OnClickListener {
        private int tabIndex = 10000;
        private View view;
        private int mid = 0;

        public SupplierOrderTabClickListener(int tabIndex, View v, int mid) {
            this.tabIndex = tabIndex;
            this.view = v;
            this.mid = mid;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            setTabSelection(tabIndex, view, mid);
        }
    }

    // Only checks that USER_MAP exists, not that it holds a token, and starts cls with no extras.
    public void startIntent(Class<?> cls) {
        if (Database.USER_MAP != null) {
            Intent intent = new Intent(context, cls);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 订单自动接单
     */
    private void AUTOacceptOrder(final boolean t, int type) {
        // t is the flag value to store on success, and type is the ordertype sent. The USER_MAP
        // "uid" value is sent under "token". The common request parameters are added afterwards,
        // so any same-named key from them replaces the earlier entry.
        Map<String, Object> params = new HashMap<>();
        if (Database.USER_MAP != null && Database.USER_MAP.get("uid") != null) {
            params.put("token", Database.USER_MAP.get("uid"));
        }
        if (Database.USER_MAP != null && Database.USER_MAP.get("status") != null) {
            params.put("status", Database.USER_MAP.get("status"));
        }
        params.put("ordertype", type);
        params.putAll(HttpRequest.getRequestParameters());
        params.put("interface", HttpURL.Interface_ordertype);
        String json = JsonHelper.toJson(params);
        // The panel root is passed as the task's ViewGroup argument. It is always built before a
        // click is possible, because the toggle lives inside it.
        final PublicGetTask task = new PublicGetTask("", context, (ViewGroup) view_style_lay, json);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only code 1000 counts as success; any other code keeps the flag, shows no
                // message and puts the toggle back to match the flag.
                if (task.code == 1000) {
                    if (t) {
                        Database.AUTOacceptOrder = true;
                        Toast toast = Toast.makeText(context, getResources().getString(R.string.ykqzdjd), Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    } else {
                        Database.AUTOacceptOrder = false;
                        Toast toast = Toast.makeText(context, getResources().getString(R.string.ygbzdjd), Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    }
                } else {
                    mTogBtn_automatic_receipt.setChecked(Database.AUTOacceptOrder);
                }
            }

            @Override
            public void onFailed() {
                mTogBtn_automatic_receipt.setChecked(Database.AUTOacceptOrder);
                Toast toast = Toast.makeText(context, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }
        });
    }
}
