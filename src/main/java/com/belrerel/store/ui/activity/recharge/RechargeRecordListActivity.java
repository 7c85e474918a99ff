/*
 * Shows a paged list of recharge records fetched from the server, with pull-to-refresh reloading
 * from the start and scrolling to the bottom loading the next page. onCreate takes an optional
 * "from" extra as the request's class_type, builds the views, then requests the first page.
 * getList posts a JSON request through PublicGetListTask, and its callback merges the returned
 * rows into listData, the list the adapter displays. The start flag stops the scroll and refresh
 * triggers from starting another request while one they started is pending, and has_goods stops
 * scroll paging after a failure or a non-1000 code.
 */
package com.belrerel.store.ui.activity.recharge;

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
import com.belrerel.store.ui.adapter.RechargeRecordListAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

public class RechargeRecordListActivity extends BaseActivity implements View.OnClickListener { // 充值记录列表
	
	private View layout, view_loading;
	private LinearLayout loading_lay;
	private TextView noGoods, title_name;
	private RelativeLayout no_data_layout, left_return_btn;
	private ListView listview;
	private RechargeRecordListAdapter adapter;
	private NewPullToRefreshView list_PullToRefreshView;
	
	/**
	 * start is true while a scroll or refresh request is pending. has_goods turns false on failure
	 * or a non-1000 code and back to true on a later 1000 response.
	 */
	private boolean start = false, has_goods = true;
	/**
	 * Stays null until the first non-empty page arrives. The adapter is built on this list object,
	 * and later pages are added to the same object so notifyDataSetChanged sees them.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> listData = null;
	private String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_layout_refresh_view);
		
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		
		listData = null;
		
		// A missing or empty extra leaves type as "", which is still sent as class_type.
		if((getIntent().getStringExtra("from") != null) && !getIntent().getStringExtra("from").equals("")){
			type = getIntent().getStringExtra("from");
		}
		
		InitView();
		
		// First page at offset 0. The layout is handed to the task, and with clear and append
		// false the callback only fills listData if it is still empty.
		getList(0, (ViewGroup)layout, false, false);
	}
	
	private void InitView(){
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		layout = findViewById(R.id.public_list);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.the_detailed));
		
		
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview  = (ListView) findViewById(R.id.list_view);
		// The footer holds the loading indicator and the noGoods text, and it counts toward
		// getCount on the scroll check.
		listview.addFooterView(view_loading);
    	listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (view.getLastVisiblePosition() == (view.getCount()-1))){
					if((listData != null) && (listData.size() != 0) && has_goods && !start){
						start = true;
						loading_lay.setVisibility(View.VISIBLE);

						// The offset is the number of rows already held. After one page of 20,
						// this asks for count 20, num 20, and the result is appended.
						getList(listData.size(), null, false, true);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});	
    	
    	list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if(!start){
					start = true;

					// With clear and append both true, a successful reply empties the existing
					// rows in place and refills them from offset 0.
					getList(0, (ViewGroup)layout, true, true);
				}
			}
		});
		
		left_return_btn.setOnClickListener(this);
	}
	
	public void getList(final int count, final ViewGroup group, final boolean clear, final boolean append){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		// num is the page size and count is the starting offset.
		map.put("num", 20);
		map.put("count", count);
		map.put("class_type", type);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface82);
		final String json = JsonHelper.toJson(map);
		
		  final PublicGetListTask task = new PublicGetListTask("", RechargeRecordListActivity.this, group, json);
		  task.execute(new TaskCallback[]{new TaskCallback() {
	  			@Override
				public void onFailed() {
	        	    Toast toast = Toast.makeText(RechargeRecordListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
	        	    VdsAgent.showToast(toast);
	        	    
	        	    list_PullToRefreshView.onHeaderRefreshComplete();
					if((listData == null) || (listData.size() == 0)){
						no_data_layout.setVisibility(View.VISIBLE);
					}
					loading_lay.setVisibility(View.GONE);
	        	    noGoods.setVisibility(View.GONE);
	        	    // A failure stops scroll paging, but resetting start lets a pull-to-refresh
	        	    // try again.
	        	    has_goods = false;
	        	    start = false;
				}
				
				@Override
				public void onSucceed() {
					list_PullToRefreshView.onHeaderRefreshComplete();
					start = false;
					
					if(task.code == 1000){ //请求成功
						// An empty page leaves listData untouched, yet has_goods is still set to
						// true below.
						if((task.PUBLIC_LIST != null) && (task.PUBLIC_LIST.size() != 0)){
							if((listData == null) || (listData.size() == 0)){
								listData = task.PUBLIC_LIST;
							}else{
								// When append is false, as on the initial load, rows already held
								// are kept and the new page is ignored.
								if(append){
									if(clear){
										// removeAll on itself empties the list without replacing
										// the object the adapter holds.
										if(listData != null) listData.removeAll(listData);
									}
									for(int i=0; i<task.PUBLIC_LIST.size(); i++){
										listData.add(task.PUBLIC_LIST.get(i));
									}
								}
							}
						}
						if((listData != null) && (listData.size() != 0)){
							no_data_layout.setVisibility(View.GONE);
							list_PullToRefreshView.setVisibility(View.VISIBLE);
						}else{
							no_data_layout.setVisibility(View.VISIBLE);
							list_PullToRefreshView.setVisibility(View.GONE);
						}
						has_goods = true;
						
						noGoods.setVisibility(View.GONE);
						if(adapter == null){
							adapter = new RechargeRecordListAdapter(RechargeRecordListActivity.this, listData);
							listview.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						has_goods = false;
						noGoods.setVisibility(View.VISIBLE);
						// Only a first-page response hides the list. For later pages, rows already
						// shown stay visible with the noGoods footer text.
						if(count == 0){
							no_data_layout.setVisibility(View.VISIBLE);
							list_PullToRefreshView.setVisibility(View.GONE);
						}
					}
					loading_lay.setVisibility(View.GONE);
				}
			}});
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.left_return_btn:
				// Plays the press animation on the back button, then closes the screen.
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
				finish();
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
