/*
 * Shows a pull-to-refresh list of bean recharge packages loaded from the server, and opens the
 * payment screen for the package the user picks. onCreate clears the shared Database.PUBLIC_LIST,
 * reads an optional "cid" extra and wires the views. onStart and each header pull call
 * getGoodsList, which sends the common request parameters plus Interface65 through
 * PublicGetListTask. A result code of 1000 binds the task's PUBLIC_LIST to a new
 * IRRecordListAdapter; any other code, or a failure, shows the empty-state view. The start flag
 * stops a pull from sending a second request while an earlier pull's request is pending.
 */
package com.belrerel.store.sdk.live.mediastreaming.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.PayWayActivity;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

public class BeanRechargeListActivity extends BaseActivity implements View.OnClickListener {

    private View view_panicbuying;
    private RelativeLayout left_return_btn;
    private TextView the_title;
    private RelativeLayout no_data;
    private ListView listview;
    private IRRecordListAdapter PBLAdapter;
    private NewPullToRefreshView list_PullToRefreshView;
    /**
     * True while a pull-triggered request is outstanding; both callbacks reset it so the next pull
     * can fire. onStart neither checks nor sets it.
     */
    private boolean start = false;

    /**
     * Passed unchanged as the "cid" extra to the payment screen; it is "" when the launching
     * intent has no cid or an empty one.
     */
    private String cid = "";

    private void InitView() {
        view_panicbuying = findViewById(R.id.home_panicbuying);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        the_title = (TextView) findViewById(R.id.the_title);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.list_PullToRefreshView);
        listview = (ListView) findViewById(R.id.goods_list);

        view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);

        the_title.setText(getResources().getString(R.string.qm_bean_recharge));

        left_return_btn.setOnClickListener(this);

        list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                // Ignores a pull while an earlier pull's request is still pending, so repeated
                // pulls do not stack requests.
                if (!start) {
                    start = true;
                    // Unlike onStart, this passes an empty message string and refresh true.
                    getGoodsList("", (ViewGroup) view_panicbuying, true);
                }
            }
        });
    }

    /**
     * str and view go to PublicGetListTask; refresh is not read here. Each successful call builds
     * a new adapter that replaces the old one.
     */
    public void getGoodsList(String str, ViewGroup view, boolean refresh) {
        HashMap hashMap = new HashMap();
        // The common parameters are copied first, so the "interface" key put afterwards overrides
        // any key of the same name.
        hashMap.putAll(HttpRequest.getRequestParameters());
        hashMap.put("interface", HttpURL.Interface65);
        String information = JsonHelper.toJson(hashMap);
        final PublicGetListTask task = new PublicGetListTask(str, BeanRechargeListActivity.this, view, information);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // The header is marked complete in both callbacks, including when the load came
                // from onStart.
                list_PullToRefreshView.onHeaderRefreshComplete();
                start = false;
                // Only code 1000 binds data. Any other code shows no_data over the list, but the
                // previous adapter stays attached to the list view.
                if (task.code == 1000) {
                    no_data.setVisibility(View.GONE);
                    PBLAdapter = new IRRecordListAdapter(BeanRechargeListActivity.this, task.PUBLIC_LIST);
                    listview.setAdapter(PBLAdapter);
                } else {
                    no_data.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed() {
                Toast toast = Toast.makeText(BeanRechargeListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                if (toast instanceof Toast) {
                    VdsAgent.showToast(toast);
                } else {
                    toast.show();
                }
                list_PullToRefreshView.onHeaderRefreshComplete();
                no_data.setVisibility(View.VISIBLE);
                start = false;
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiniu_bean_recharge_lay);
        ActivityUtils.setStatusBarBackgroundColor(BeanRechargeListActivity.this, Database.colorvalue_white);

        // Resets the app-wide list on entry; onDestroy resets it again on exit.
        Database.PUBLIC_LIST = null;

        // A null extra and an empty extra both leave cid as "".
        if (getIntent().getStringExtra("cid") != null && !getIntent().getStringExtra("cid").equals("")) {
            cid = getIntent().getStringExtra("cid");
        } else {
            cid = "";
        }

        InitView();
    }

    class IRRecordListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<LinkedHashTreeMap<String, Object>> items;
        private LayoutInflater inflater = null;

        public IRRecordListAdapter(Context mContext, ArrayList<LinkedHashTreeMap<String, Object>> itemList) {
            context = mContext;
            items = itemList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {//返回被适配的数据个数
            // A null list yields zero rows, so an adapter built from a null task list shows
            // nothing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {//获取数据集中与指定索引对应的数据项
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {//获取指定行对应的ID
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup arg2) {
            ViewHolder holder;
            // A holder is created once per inflated row and stored as the view tag, and recycled
            // rows reuse it. The click listener is replaced on each bind, so it always refers to
            // the current position.
            if (contentView == null) {
                holder = new ViewHolder();

                contentView = inflater.inflate(R.layout.qiniu_list_rechargerecord_item, null);

                holder.the_beans = (TextView) contentView.findViewById(R.id.the_beans);
                holder.the_price = (TextView) contentView.findViewById(R.id.the_price);
                holder.goto_recharge = (TextView) contentView.findViewById(R.id.goto_recharge);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }

            // The beans value is parsed as a float and truncated toward zero. For example, "120.0"
            // shows 120 and "99.9" shows 99. A missing or empty value shows 0, and a non-numeric
            // string throws NumberFormatException.
            int the_beans = (items != null && !items.equals("") && items.get(position).get("beans") != null
                    && !items.get(position).get("beans").equals("")) ? (int) Float.parseFloat(items.get(position).get("beans").toString()) : 0;
            holder.the_beans.setText(the_beans + "");

            // Only a positive money value is shown; a missing, empty, zero or negative value shows
            // 0. For example, "6" becomes 6.0, is formatted by Constant.decimalFormat and is
            // prefixed with the currency symbol.
            float the_price = (items != null && !items.equals("") && items.get(position).get("money") != null
                    && !items.get(position).get("money").equals("")
                    && Float.parseFloat(items.get(position).get("money").toString()) > 0)
                    ? (float) Float.parseFloat(items.get(position).get("money").toString()) : 0;

            holder.the_price.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(the_price));

            holder.goto_recharge.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.75f);
                    // The raw strings from the item are forwarded, not the parsed numbers. A
                    // package listed as 99 beans from "99.9" therefore sends "99.9".
                    if (items != null && items.size() != 0 && !items.equals("")) {
                        String beans = items.get(position).get("beans") != null
                                && !items.get(position).get("beans").equals("") ? items.get(position).get("beans").toString() : "";
                        String money = items.get(position).get("money") != null
                                && !items.get(position).get("money").equals("") ? items.get(position).get("money").toString() : "";
                        /**
                         * 跳转到充值付款页
                         * */
                        Intent PayWayIntent = new Intent(BeanRechargeListActivity.this, PayWayActivity.class);
                        // The money string goes out under the key "sum", and cid is the value read
                        // in onCreate.
                        PayWayIntent.putExtra("from", "2");
                        PayWayIntent.putExtra("beans", beans);
                        PayWayIntent.putExtra("sum", money);
                        PayWayIntent.putExtra("cid", cid);
                        startActivity(PayWayIntent);
                    }
                }
            });

            return contentView;
        }

        public class ViewHolder {
            public TextView the_beans;
            public TextView the_price;
            public TextView goto_recharge;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible again, such as on return from the payment
        // screen, so the list reloads with the please_later text and refresh false.
        getGoodsList(getResources().getString(R.string.please_later), (ViewGroup) view_panicbuying, false);
    }

    @Override
    protected void onDestroy() {
        // The shared list is cleared before the base class tears the activity down.
        Database.PUBLIC_LIST = null;
        super.onDestroy();
    }

}
