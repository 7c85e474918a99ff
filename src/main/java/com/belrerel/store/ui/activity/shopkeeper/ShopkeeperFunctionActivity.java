/*
 * Shows a pull-to-refresh list of shopkeeper functions filtered by a status code from the
 * launching intent, which defaults to "1". onCreate reads the status and builds the views.
 * onResume resets the list state through getData. getOrderList posts one request whose callback
 * merges the returned rows into functionList and switches between the list and the empty layout.
 * The start flag blocks a second pull refresh while one is pending, and the adapter is created on
 * the first successful load after each reset, then only notified of changes to the same list.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.adapter.ShopkeeperFunctionAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 掌柜的购买功能与已有功能（公用）
 */
public class ShopkeeperFunctionActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout left_return_btn,no_data_layout;
    private  NewPullToRefreshView list_PullToRefreshView;
    private ListView listview;
    private TextView title_name;
    private LinearLayout loading_lay;
    private ShopkeeperFunctionAdapter adapter;
    private View view_loading,layout;
    private TextView noGoods;
    /**
     * True while a pull-down refresh request is pending; both callbacks set it back to false so
     * the next pull can start a request.
     */
    private boolean start=false;
    private boolean has_goods=true;
    /**
     * Rows currently shown; null after a reset, so the next non-empty response is adopted as this
     * list object itself.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> functionList=null;
    private String status="1";//1:购买的，2:已购买的，3:持续收费的，4:过期作废的

    //初始化页面
    private void InitView(){
        view_loading=getLayoutInflater().inflate(R.layout.loading_lay, null);
        loading_lay=(LinearLayout)view_loading.findViewById(R.id.loading_lay);
        noGoods=(TextView)view_loading.findViewById(R.id.noGoods);
        layout=findViewById(R.id.public_list);
        no_data_layout=(RelativeLayout)findViewById(R.id.no_data_layout);
        left_return_btn=(RelativeLayout)findViewById(R.id.left_return_btn);
        title_name=(TextView)findViewById(R.id.title_name);
        // Any status other than "2", "3" or "4", including the default "1", falls through to the
        // purchase title.
        if(status.equals("2")){
            title_name.setText(getResources().getString(R.string.has_use_function));
        } else if(status.equals("3")){
            title_name.setText(getResources().getString(R.string.continued_cost_function));
        } else if(status.equals("4")){
            title_name.setText(getResources().getString(R.string.overdue_function));
        } else{
            title_name.setText(getResources().getString(R.string.purchase_function));
        }
        list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
        listview = (ListView) findViewById(R.id.list_view);

        list_PullToRefreshView.setBackgroundColor(Database.colorvalue_background_main);
        // The loading footer stays attached; each response hides its loading_lay section.
        listview.addFooterView(view_loading);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

            }
        });
        //刷新监听
        list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                // Page 0 with have and refresh both true, so the callback empties the current rows
                // and refills them from the response.
                if(!start){
                    start=true;
                    getOrderList(status,0,(ViewGroup)layout,true,true);
                }
            }
        });
        left_return_btn.setOnClickListener(this);
    }

    /**
     * Clears the view state, flag, list and adapter so that the next response is taken as a fresh
     * list. With have and refresh false, only the empty-list branch of the merge can apply, which
     * adopts the result directly.
     */
    private void getData(String type) {
        noGoods.setVisibility(View.GONE);
        listview.setSelection(0);
        start=false;
        has_goods=true;
        functionList=null;
        adapter=null;
        getOrderList(type,0,(ViewGroup)layout,false,false);
    }

    /*
    根据状态进行网络请求(type:所传状态，page:翻页数,group:提示语的父容器,have:是否刷新,refresh:是否添加数据)
     */
    public void getOrderList(final String type, final int page, ViewGroup group, final boolean have, final boolean refresh) {
        // The request carries the login token, the status as "type", the shared request parameters
        // and the interface id; page is not sent and is read only in the error branch.
        HashMap<String,Object> param=new HashMap<String,Object>();
        param.put("token", Database.USER_MAP.get("token"));
        param.put("type", type);
        param.putAll(HttpRequest.getRequestParameters());
        param.put("interface", HttpURL.Interface91);
        final String json=JsonHelper.toJson(param);
        final PublicGetListTask task=new  PublicGetListTask("", this, group, json);
        task.execute(new TaskCallback() {
            public void onSucceed() {
                list_PullToRefreshView.onHeaderRefreshComplete();
                start=false;
                if(task.code==1000){
                    if(task.PUBLIC_LIST!=null&&task.PUBLIC_LIST.size()!=0){
                        // Example: after getData the list is null, so a response of 5 rows becomes
                        // the list. On a pull refresh with 4 rows shown and 6 returned, the list
                        // is emptied and refilled with the 6. With refresh false and rows already
                        // shown, new rows are not added.
                        if(functionList==null||functionList.size()==0){
                            functionList=task.PUBLIC_LIST;
                        }else{
                            if(refresh){
                                if(have){
                                    if(functionList!=null)
                                        functionList.removeAll(functionList);
                                }
                                for(int i=0;i<task.PUBLIC_LIST.size();i++){
                                    functionList.add(task.PUBLIC_LIST.get(i));
                                }
                            }
                        }
                    }else if(refresh&&have&&functionList!=null){
                        functionList.clear();
                    }
                    if(functionList==null||functionList.size()==0){
                        no_data_layout.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);
                    }else {
                        no_data_layout.setVisibility(View.GONE);
                        list_PullToRefreshView.setVisibility(View.VISIBLE);
                    }
                    has_goods=true;
                    noGoods.setVisibility(View.GONE);
                    // The adapter is built over functionList on the first success after getData;
                    // later successes change that same list and only call notifyDataSetChanged.
                    if(adapter==null){
                        adapter=new ShopkeeperFunctionAdapter(ShopkeeperFunctionActivity.this, functionList,type);
                        listview.setAdapter(adapter);
                    }
                    else{
                        adapter.notifyDataSetChanged();
                    }
                }
                else{
                    // For page 0 a non-1000 code replaces the whole list area with no_data_layout
                    // and hides the noGoods text; for other pages noGoods stays visible under the
                    // existing rows.
                    has_goods=false;
                    noGoods.setVisibility(View.VISIBLE);
                    if(page==0){
                        no_data_layout.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);
                        noGoods.setVisibility(View.GONE);
                    }
                }
                loading_lay.setVisibility(View.GONE);
            }

            // A request failure shows the toast and the empty layout whatever rows were already
            // loaded, and clears start so the user can pull again.
            public void onFailed() {
                Toast.makeText(ShopkeeperFunctionActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                list_PullToRefreshView.onHeaderRefreshComplete();
                no_data_layout.setVisibility(View.VISIBLE);
                list_PullToRefreshView.setVisibility(View.GONE);
                loading_lay.setVisibility(View.GONE);
                noGoods.setVisibility(View.VISIBLE);
                has_goods=false;
                start=false;
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.85f);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_list_layout_refresh_view);
        ActivityUtils.setStatusBarBackgroundColor(this,Database.colorvalue_white);
        // The status extra is used only when it is present and non-empty; otherwise status stays
        // "1".
        if (getIntent().getStringExtra("status") != null && !getIntent().getStringExtra("status").equals("")) {
            status=getIntent().getStringExtra("status");
        }
            InitView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading happens here rather than in onCreate, so the list is rebuilt from scratch each
        // time the screen returns to the foreground.
        getData(status);

    }
}
