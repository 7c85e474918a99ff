/*
 * Shows a paged, pull-to-refresh list of articles for the category id ncid. onCreateView inflates
 * the layout and footer, initview wires the footer, scroll listener and refresh header, and then
 * getList loads the first page. Further pages are requested when scrolling stops on the footer,
 * and a header pull reloads from offset 0. The start flag blocks a new request while one is
 * running, and has_goods stops paging after a response without the 1000 code.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.adapter.NewsAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsTypeFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 文章列表
 */
@SuppressLint({"NewApi","InflateParams"})
@Instrumented
public class NewsTypeFragment extends Fragment {
	private Context context;
	private View view;
    private View view_loading;
    private RelativeLayout no_data_layout;
    private NewPullToRefreshView list_PullToRefreshView;
	private ListView new_type_listview;
	private NewsAdapter adapter;
	// Rows shown by the adapter. getList appends to or replaces it, and its size is the offset of
	// the next page.
	private ArrayList<LinkedHashTreeMap<String, Object>> newTypeList=null;
	private LinearLayout loading_lay;
	// start is true while a request is running; has_goods turns false once the server answers with
	// a non-1000 code.
	private boolean start=false,has_goods=true;
	private TextView noGoods;
	private String ncid="";

	private int screenWidth;

	private void initview(){
		// Reset so the first successful load binds a new adapter to the freshly inflated ListView.
		adapter=null;

		loading_lay=(LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods=(TextView) view_loading.findViewById(R.id.noGoods);

		no_data_layout=(RelativeLayout) view.findViewById(R.id.no_data_layout);
		list_PullToRefreshView=(NewPullToRefreshView) view.findViewById(R.id.refresh_view);

		new_type_listview=(ListView) view.findViewById(R.id.new_type_listview);
		new_type_listview.setPaddingRelative(ServiceUtils.dip2px(context,5), ServiceUtils.dip2px(context,7), ServiceUtils.dip2px(context,5), ServiceUtils.dip2px(context,5));
		new_type_listview.setDividerHeight(ServiceUtils.dip2px(context,5));
		// Footer holding the spinner and end text; it is the last row, which the scroll listener
		// checks.
		new_type_listview.addFooterView(view_loading);
		new_type_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 10 rows loaded, stopping on the footer requests count 10, the next
				// 10 items, which are appended because isMore is false.
				if((scrollState==SCROLL_STATE_IDLE) && (view.getLastVisiblePosition()==view.getCount()-1)){
					if ((newTypeList!=null)&&(newTypeList.size()!=0)&&(has_goods)&&(!start)) {
						start=true;
						loading_lay.setVisibility(View.VISIBLE);
						getList(ncid, newTypeList.size(), null, false,true);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Ignored while another request is in flight.
				if (!start) {
					start=true;
					// Offset 0 with isMore true makes the callback empty the list before adding
					// the fresh page.
					getList(ncid,0, view, true,true);
				}
			}
		});
	}

	public NewsTypeFragment() {
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * @return A new instance of fragment NewsTypeFragment.
	 */
	public static NewsTypeFragment newInstance(String result) {
		NewsTypeFragment fragment = new NewsTypeFragment();
		Bundle bundle=new Bundle();
		bundle.putString("ncid", result);
		fragment.setArguments(bundle);
		return fragment;
	}
  
	// Posts a request for 10 items from offset count in category newsid. On a 1000 code a
	// non-empty result becomes the list when none is held. Otherwise, if isFade, it is appended,
	// after the list is emptied first when isMore; with isFade false an existing list is left
	// unchanged. The view then switches between the list and the no-data layout, and the adapter
	// is created or notified.
	public void getList(String newsid,final int count,ViewGroup group,boolean isMore,boolean isFade){
		HashMap<String, Object> requestHttpURL=new HashMap<String, Object>();
		requestHttpURL.put("ncid", newsid);
		requestHttpURL.put("num", 10);
		requestHttpURL.put("count", count);
		requestHttpURL.putAll(HttpRequest.getRequestParameters());
		requestHttpURL.put("interface", HttpURL.Interface70);
		String jsonReq= JsonHelper.toJson(requestHttpURL);
		final PublicGetListTask task=new PublicGetListTask("",context,group,jsonReq);
		task.execute(new TaskCallback[]{new TaskCallback() {
			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				start=false;
				if(task.code==1000 ){
					if ((task.PUBLIC_LIST!=null)&&(task.PUBLIC_LIST.size()!=0)) {
						if ((newTypeList!=null)&&(newTypeList.size()!=0)) {
							if (isFade) {
								if (isMore) {
									if (newTypeList!=null) {
										// removeAll on itself empties the list in place, so the
										// adapter keeps working on the same list object.
										newTypeList.removeAll(newTypeList);
									}
								}
								for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
									newTypeList.add(task.PUBLIC_LIST.get(i));
								}
							}

						}else {
							newTypeList=task.PUBLIC_LIST;
						}

					}

					if ((newTypeList!=null)&&(newTypeList.size()!=0)) {

						no_data_layout.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}

					has_goods=true;
					noGoods.setVisibility(View.GONE);
					if (adapter==null) {
						adapter=new NewsAdapter(context, newTypeList, screenWidth);
						new_type_listview.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}else{
					// Only a first page switches to the no-data layout; a later page just marks
					// the end.
					if (count==0) {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods=false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}
			@Override
			public void onFailed() {
				Toast toast=Toast.makeText(context,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
				list_PullToRefreshView.onHeaderRefreshComplete();
				loading_lay.setVisibility(View.GONE);
				// A failed later page keeps has_goods, so the next scroll stop on the footer tries
				// again.
				if (count==0) {
					no_data_layout.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
					noGoods.setVisibility(View.VISIBLE);
					has_goods=false;
				}
				start=false;
			}
		}});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The Activity is stored because onCreateView casts context to Activity.
		this.context=getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if (bundle!=null) {
			ncid=bundle.getString("ncid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics outMetrics1 = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics1);
	    screenWidth = outMetrics1.widthPixels;

		// Cleared so the first getList call, which passes isFade false, takes the fetched page as
		// the list instead of merging.
		newTypeList=null;
		view=inflater.inflate(R.layout.fragment_news_type, null);
		view_loading=inflater.inflate(R.layout.loading_lay, null);
		initview();
		// The root view is passed as the group for the first load, while scroll paging passes
		// null.
		getList(ncid, 0,(ViewGroup) view,false,false);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * 切换时调用的方法
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

	/**
	 * 更新Arguments中的值
	 */
	public void updateArguments(String index){
		// Stores the new id in the field and in the arguments bundle, where onCreate reads it if
		// the fragment is recreated; nothing is reloaded here.
		this.ncid=index;
		Bundle bundle=getArguments();
		if (bundle!=null) {
			bundle.putString("ncid",ncid);
		}
	}

}
