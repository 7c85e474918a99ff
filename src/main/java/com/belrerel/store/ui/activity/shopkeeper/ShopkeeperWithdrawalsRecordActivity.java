/*
 * Shows a pull-to-refresh list of withdrawal records loaded from one server interface. onCreate
 * sets the layout, wires the views in InitView, then calls getList with both flags false for the
 * first load; pulling the header calls getList with both flags true. getList sends the user token
 * plus the shared request parameters as JSON through PublicGetListTask, and its callback merges
 * the returned rows into listData. It then switches between the list and the no-data layout,
 * creating the adapter on the first success and only notifying it afterwards.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.annotation.SuppressLint;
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
import com.belrerel.store.ui.adapter.ShopkeeperWithdrawalsRecordAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * 提现记录页面
 */
@SuppressLint("ResourceAsColor") 
public class ShopkeeperWithdrawalsRecordActivity extends BaseActivity  implements View.OnClickListener{

	private ListView listview;
	private TextView noGoods;	
	private View layout;																												//刷新加载数据时传给任务的父布局
	private View view_loading;	
	private LinearLayout loading_lay;	
	private RelativeLayout no_data_layout;
	private NewPullToRefreshView list_PullToRefreshView;

	private TextView title_name;																										//界面Title
	private RelativeLayout left_return_btn;	
	
	/**
	 * True while a header refresh request is in flight; both callbacks reset it, so a failed
	 * request does not block later pulls.
	 */
	private boolean start=false;
	private boolean has_goods=true;
	
	
	private ShopkeeperWithdrawalsRecordAdapter adapter;
	/**
	 * Stays null until a non-empty result arrives; it then becomes the task's own list, and later
	 * results are merged into that same object in place.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> listData=null; 

	@SuppressLint("InflateParams") 
	private void InitView() {
		// Inflated with no parent because it is added as the list footer; the callbacks toggle its
		// loading row and noGoods text.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay=(LinearLayout) view_loading.findViewById(R.id.loading_lay);	
		noGoods=(TextView) view_loading.findViewById(R.id.noGoods);				
		layout = findViewById(R.id.public_list);
		no_data_layout=(RelativeLayout) findViewById(R.id.no_data_layout);
		left_return_btn=(RelativeLayout) findViewById(R.id.left_return_btn);
		
		title_name = (TextView) findViewById(R.id.title_name);				
		title_name.setText(getResources().getString(R.string.the_detailed));
		
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview = (ListView) findViewById(R.id.list_view);
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					}
				}

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
			
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Ignores pulls made while a request is still running, so two refreshes never
				// overlap.
				if (!start) {
						start = true;
						getList(0, (ViewGroup) layout,true,true);
				}
			}
		});
		left_return_btn.setOnClickListener(this);
	}
	
	/**
	 * b clears the current rows before new ones are appended, and d allows merging into a listData
	 * that already has rows; with d false, a non-empty listData is left as it is. page is only
	 * checked for 0 when the response code is not 1000.
	 */
	public void getList(int page,ViewGroup layout,boolean b,boolean d){
		Map<String, Object> map=new HashMap<String, Object>(); 	
		map.put("token", Database.USER_MAP.get("token"));	
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface",HttpURL.Interface101);
		String json = JsonHelper.toJson(map);		
		
		final PublicGetListTask task=new PublicGetListTask("", this, layout, json); 
		task.execute(new TaskCallback[] { new TaskCallback(){

			@Override
			public void onFailed() {
				Toast.makeText(ShopkeeperWithdrawalsRecordActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();	
				
				no_data_layout.setVisibility(View.VISIBLE);
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.GONE);
				has_goods=false;									
				start = false;
			}

			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();				
				start = false;
				
				// Only 1000 counts as success; any other code shows the noGoods text, and on page
				// 0 also the no-data layout.
				if(task.code==1000){
					//一个请求，集合用同一个事件源来判断
					if (task.PUBLIC_LIST!=null&&task.PUBLIC_LIST.size()!=0) {
						if(listData!=null&&listData.size()!=0){
							if(d==true){
								if(b==true&&listData!=null){
									// Empties the list in place rather than replacing it, so the
									// object the adapter holds changes and notifyDataSetChanged
									// shows it. Example: a refresh with 3 old rows and 2 new rows
									// leaves 2 rows.
									listData.removeAll(listData);
								}			
								int length=task.PUBLIC_LIST.size();
								for (int i = 0; i < length; i++) {											
									listData.add(task.PUBLIC_LIST.get(i));									
								}
							}
						}else {
							// The first non-empty result adopts the task's list directly instead
							// of copying it.
							listData=task.PUBLIC_LIST;
						}
					}else if(d==true&&b==true&&listData!=null){
						listData.removeAll(listData);
					}
					if (listData!=null&&listData.size()!=0) {
						no_data_layout.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods=true;
					noGoods.setVisibility(View.GONE);						
					if (adapter == null) {
						adapter = new ShopkeeperWithdrawalsRecordAdapter(ShopkeeperWithdrawalsRecordActivity.this, listData);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}else {						
					has_goods=false;
					noGoods.setVisibility(View.VISIBLE);
					if (page==0) {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
				}																	
				// The footer's loading row is hidden after every success, whatever the code.
				loading_lay.setVisibility(View.GONE);								
			}
			
		}});		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_return_btn:     
				// Plays the press animation on the return button, then closes the page.
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85F);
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
		
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		
		// Reset so the first successful load adopts the task's list.
		listData=null;
		InitView();
		// First load with both flags false: only an empty listData is filled.
		getList(0,(ViewGroup) layout,false,false);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	
}
