/*
 * Shows a two-tab paged list: status 1 lists products through ProductsListDistributionAdapter and
 * status 2 lists proceeds through MyProfitAdapter. Both tabs share the static
 * Database.Distribution_LIST, which GetDistributionListTask fills. onStart calls TextViewChanged,
 * which sets status and calls getData; getData resets paging, bumps requestSeq, clears the list
 * and adapters, then calls getList for offset 0. Scrolling to the bottom and pulling the header
 * also call getList. The start flag keeps these from overlapping, and the callbacks update the
 * empty-state views and the adapters.
 */
package com.belrerel.store.ui.activity.distribution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import com.belrerel.store.network.task.GetDistributionListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.adapter.MyProfitAdapter;
import com.belrerel.store.ui.adapter.ProductsListDistributionAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 代言管理 (我的分销商品)
 *
 */
public class DistributionManagementActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout left_return_btn;
	private TextView title_name, right_text_btn;
	private ImageView myqr_code;
	
	private RelativeLayout invis;
	
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private ProductsListDistributionAdapter PLDadapter;
	private MyProfitAdapter adapter;
	private View view_loading,layout,header,header_action;
	private LinearLayout loading_lay;
	private TextView noGoods;
	/**
	 * start is true while a load is in flight, and the scroll and pull handlers skip while it is
	 * set. has_goods turns false after a non-1000 code or a failure, which stops bottom loads
	 * until getData resets it.
	 */
	private boolean start = false,has_goods = true;
	private RelativeLayout no_data_layout;
	
	private RelativeLayout the_distribution_products_lay,the_proceeds_lay,the_distribution_products_lay2,the_proceeds_lay2;
	private TextView the_distribution_products_line,the_proceeds_line,
	 				 the_distribution_products_line2,the_proceeds_line2;
	
	/**
	 * Only the value 2 selects Interface30 and MyProfitAdapter; any other value takes the product
	 * path.
	 */
	private int status = 1;//默认为分销商品

	/**
	 * Incremented on each tab load; responses carrying an older value are ignored.
	 */
	private int requestSeq = 0;
	
	private void InitView() {
		view_loading = this.getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView)view_loading.findViewById(R.id.noGoods);
		// header holds the QR image. header_action is a second copy of the tab bar that scrolls
		// with the list, and invis is the pinned bar shown once the header has scrolled away.
		header = View.inflate(this, R.layout.shop_assistant_list_layout_header, null);
		myqr_code = (ImageView)header.findViewById(R.id.myqr_code);
		
		header_action = View.inflate(this, R.layout.shop_assistant_list_layout_header_action, null);
        the_distribution_products_lay2 = (RelativeLayout) header_action.findViewById(R.id.the_distribution_products_lay2);
        the_proceeds_lay2 = (RelativeLayout) header_action.findViewById(R.id.the_proceeds_lay2);
        the_distribution_products_line2 = (TextView) header_action.findViewById(R.id.the_distribution_products_line2);
        the_proceeds_line2 = (TextView) header_action.findViewById(R.id.the_proceeds_line2);
        
		layout = this.findViewById(R.id.myorder_list);
		no_data_layout = (RelativeLayout) this.findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout)this.findViewById(R.id.left_return_btn);
		title_name = (TextView)this.findViewById(R.id.title_name);
		right_text_btn =  (TextView)this.findViewById(R.id.right_text_btn);
		
		right_text_btn.setVisibility(View.VISIBLE);
		right_text_btn.setText(getResources().getString(R.string.distribution_records));
		title_name.setText(getResources().getString(R.string.management_distribution));
		
		invis = (RelativeLayout)this.findViewById(R.id.hidden_layout);
		the_distribution_products_lay = (RelativeLayout) this.findViewById(R.id.the_distribution_products_lay);
        the_proceeds_lay = (RelativeLayout) this.findViewById(R.id.the_proceeds_lay);
        the_distribution_products_line = (TextView) this.findViewById(R.id.the_distribution_products_line);
        the_proceeds_line = (TextView) this.findViewById(R.id.the_proceeds_line);
        
		list_PullToRefreshView = (NewPullToRefreshView) this.findViewById(R.id.refresh_view);
        listview = (ListView) this.findViewById(R.id.list_view);
		list_PullToRefreshView.setBackgroundColor(Database.colorvalue_background_main);
		
        the_distribution_products_line.setBackgroundColor(Database.colorvalue_default_maintone);
        the_proceeds_line.setBackgroundColor(Database.colorvalue_default_maintone);
        the_distribution_products_line2.setBackgroundColor(Database.colorvalue_default_maintone);
        the_proceeds_line2.setBackgroundColor(Database.colorvalue_default_maintone);

        // The QR image is generated only when USER_MAP has a non-empty "twocode".
        if(Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("twocode") != null && !Database.USER_MAP.get("twocode").equals("")){
            String twocode = Database.USER_MAP.get("twocode");
        	ServiceUtils.createImage(this, myqr_code, twocode);
        }

		// Both headers and the footer are added before any adapter is set in getList's callbacks;
		// older Android versions reject addHeaderView after setAdapter.
		listview.addHeaderView(header);
		listview.addHeaderView(header_action);
        listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override 
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Once the first header scrolls out, the pinned tab bar is shown and the list is
				// padded by its measured height so the bar does not cover rows.
				if (firstVisibleItem >= 1) {
					invis.setVisibility(View.VISIBLE);
					listview.setPadding(0, invis.getMeasuredHeight(), 0, 0);
				} else {
					listview.setPadding(0, 0, 0, 0);
					invis.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The next page starts at the current list size; for example, with 20 rows
					// loaded it requests count 20. A null layout and isRefresh false are passed
					// for these appended loads.
					if(scrollState  == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount()-1)
						&& Database.Distribution_LIST != null && Database.Distribution_LIST.size() !=0){	//滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
						if(has_goods && !start){
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							getList(status, Database.Distribution_LIST.size(), null, false);
						}
					}
			}
		});
		
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Pull-to-refresh reloads offset 0 for the current tab without bumping requestSeq,
				// so a bottom load already in flight for this tab is not discarded.
				if(!start){
					start = true;
					getList(status, 0, (ViewGroup)layout, true);
				}
			}
		});
		
		left_return_btn.setOnClickListener(this);
		right_text_btn.setOnClickListener(this);
		the_distribution_products_lay.setOnClickListener(this);
        the_proceeds_lay.setOnClickListener(this);
        the_distribution_products_lay2.setOnClickListener(this);
        the_proceeds_lay2.setOnClickListener(this);
		
	}
	
	/**
	 * Hides all four indicators, then shows the matching pair in both tab bars so the pinned bar
	 * and the in-list bar agree. Any type other than 1 or 2 only hides the indicators and loads
	 * nothing.
	 */
	private void TextViewChanged(int type){
		the_distribution_products_line.setVisibility(View.INVISIBLE);
        the_proceeds_line.setVisibility(View.INVISIBLE);
        the_distribution_products_line2.setVisibility(View.INVISIBLE);
        the_proceeds_line2.setVisibility(View.INVISIBLE);
		switch(type){
		case 1:
			the_distribution_products_line.setVisibility(View.VISIBLE);
            the_distribution_products_line2.setVisibility(View.VISIBLE);
            status = 1;
            getData(status);
			break;
		case 2:
			the_proceeds_line.setVisibility(View.VISIBLE);
            the_proceeds_line2.setVisibility(View.VISIBLE);
            status = 2;
            getData(status);
			break;
		}
	}
	
	/**
	 * Incrementing requestSeq makes any in-flight callback from the previous tab return early.
	 * Nulling both adapters forces the success callback to build a fresh adapter over the new list
	 * instead of notifying a stale one.
	 */
	private void getData(int status){
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		start = false;
		has_goods = true;
		requestSeq++;
		// The success callback calls Distribution_LIST.size(), so it depends on the task having
		// set the list again after it is cleared here.
		Database.Distribution_LIST = null;
		adapter = null;
		PLDadapter = null;
		getList(status, 0, (ViewGroup) layout,true);
	}
	
	/**
	 * Builds the JSON body from the token, a page size of 20, the offset count, the common request
	 * parameters and an interface chosen by status. The callbacks then update the shared views.
	 */
	public void getList(int status, int count, ViewGroup layout, boolean isRefresh) {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("token", Database.USER_MAP.get("token"));
        map.put("num", 20);
        map.put("count", count);
        // putAll runs after token, num and count, so a common parameter with the same key would
        // replace them. interface is put afterwards and always wins.
        map.putAll(HttpRequest.getRequestParameters());
		if(status == 2) {
			map.put("interface", HttpURL.Interface30);
		}else{
			map.put("interface", HttpURL.Interface29);
		}
        String parameters = JsonHelper.toJson(map);
		// The sequence is captured at send time; the callbacks drop the response when a tab switch
		// has advanced requestSeq since then.
		final int seq = requestSeq;
		final GetDistributionListTask task = new GetDistributionListTask("", this, layout, parameters, isRefresh);
		task.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				if(seq != requestSeq) return;
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// Code 1000 counts as success, and an empty list then shows the full no-data
				// layout. Any other code marks the end of paging: the footer's noGoods text
				// appears, unless this was the first page (count 0), where the no-data layout
				// replaces it.
				if(task.code == 1000){
					if(Database.Distribution_LIST.size() == 0){
						no_data_layout.setVisibility(View.VISIBLE);
					}else{
						no_data_layout.setVisibility(View.GONE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
				}else{
					has_goods = false;
	                noGoods.setVisibility(View.VISIBLE);
					if(count == 0){
						no_data_layout.setVisibility(View.VISIBLE);
						noGoods.setVisibility(View.GONE);
					}
				}

				// The first response after getData creates the adapter for the current status.
				// Later pages reuse it and only notify it of changes.
				if(status == 2){
					if(adapter == null){
						adapter = new MyProfitAdapter(DistributionManagementActivity.this, Database.Distribution_LIST);
						listview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else{
					if(PLDadapter == null){
						PLDadapter = new ProductsListDistributionAdapter(DistributionManagementActivity.this, Database.Distribution_LIST);
						listview.setAdapter(PLDadapter);
					}else{
						PLDadapter.notifyDataSetChanged();
					}
				}
				loading_lay.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed() {
				// On failure the no-data layout is shown even when earlier pages are on screen.
				// Paging stops until the next getData or pull refresh.
				if(seq != requestSeq) return;
				Toast.makeText(DistributionManagementActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				no_data_layout.setVisibility(View.VISIBLE);
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.GONE);
				has_goods = false;
				start = false;

                // A new adapter is built unconditionally here, so the list shows the current tab's
                // adapter type even when this first request failed.
                if(status == 2){
                    adapter = new MyProfitAdapter(DistributionManagementActivity.this, Database.Distribution_LIST);
                    listview.setAdapter(adapter);
                }else{
                	PLDadapter = new ProductsListDistributionAdapter(DistributionManagementActivity.this, Database.Distribution_LIST);
                    listview.setAdapter(PLDadapter);
                }

			}
		});
        
	}
	
	@Override
	public void onClick(View v) {
		// Both copies of each tab button route to the same TextViewChanged call, so either bar
		// switches the tab and reloads.
		switch(v.getId()){
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		case R.id.the_distribution_products_lay:
	        ServiceUtils.ButtonClickZoomInAnimation(the_distribution_products_lay, 0.95f);
	        TextViewChanged(1);
	        break;
	    case R.id.the_proceeds_lay:
	        ServiceUtils.ButtonClickZoomInAnimation(the_proceeds_lay, 0.95f);
	        TextViewChanged(2);
	        break;
	    case R.id.the_distribution_products_lay2:
	        ServiceUtils.ButtonClickZoomInAnimation(the_distribution_products_lay2, 0.95f);
	        TextViewChanged(1);
	        break;
	    case R.id.the_proceeds_lay2:
	        ServiceUtils.ButtonClickZoomInAnimation(the_proceeds_lay2, 0.95f);
	        TextViewChanged(2);
	        break;
	    case R.id.right_text_btn:
	    	ServiceUtils.ButtonClickZoomInAnimation(right_text_btn, 0.80f);
	    	// Opening the records screen requires a non-empty token; without one the login screen
	    	// is opened instead.
	    	if(Database.USER_MAP == null || Database.USER_MAP.equals("")
					|| (Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) ) {
				startActivity(new Intent(DistributionManagementActivity.this, LoginActivity.class));
			}else{
				startActivity(new Intent(DistributionManagementActivity.this, DistributionRecordsActivity.class));
			}
	    	break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_assistant_list_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		InitView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every time the screen becomes visible, including after onCreate and after returning from
		// the records or login screens, the current tab reloads from offset 0.
		if(status == 2){
			TextViewChanged(2);
		}else{
			TextViewChanged(1);
		}
	}

}
