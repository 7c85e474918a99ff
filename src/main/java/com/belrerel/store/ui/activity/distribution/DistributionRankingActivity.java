/*
 * Shows a paged ranking list backed by the static Database.DistributionRanking_LIST, which
 * GetDistributionRankingListTask fills. The inner RankingAdapter renders each row's nick, its
 * commission and a 1-based rank. onCreate clears the list, sets start and requests the first page;
 * after that, bottom scrolling appends pages and pull-to-refresh reloads from offset 0. There is
 * no request sequence check, so every callback is applied to the views as it arrives.
 */
package com.belrerel.store.ui.activity.distribution;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import com.belrerel.store.network.task.GetDistributionRankingListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 代言排行榜
 *
 */
public class DistributionRankingActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout left_return_btn;
	private TextView title_name;
	
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private RankingAdapter adapter;
	private View view_loading,layout;
	private LinearLayout loading_lay;
	private TextView noGoods;
	/**
	 * start guards against overlapping requests. has_goods turns false on a non-1000 code or a
	 * failure and stays false until a later success, which stops bottom loads.
	 */
	private boolean start = false,has_goods = true;
	private RelativeLayout no_data_layout;
	
	private void InitView() {
		view_loading = this.getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView)view_loading.findViewById(R.id.noGoods);

		layout = this.findViewById(R.id.myorder_list);
		no_data_layout = (RelativeLayout) this.findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout)this.findViewById(R.id.left_return_btn);
		title_name = (TextView)this.findViewById(R.id.title_name);

        title_name.setText(getResources().getString(R.string.distribution_ranking));
		list_PullToRefreshView = (NewPullToRefreshView) this.findViewById(R.id.refresh_view);
        listview = (ListView) this.findViewById(R.id.list_view);

        // Only a footer is added, before any adapter is set; it carries the loading spinner and
        // the noGoods text.
        listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override 
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The next page begins at the current list size. The non-empty check keeps
					// this from firing before the first page has arrived.
					if(scrollState  == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount()-1)
						&& Database.DistributionRanking_LIST != null && Database.DistributionRanking_LIST.size() !=0){	//滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
						if(has_goods && !start){
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							getList(Database.DistributionRanking_LIST.size(), null, false);
						}
					}
			}
		});
		
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Refresh reloads offset 0 with isRefresh true; it is ignored while another load
				// holds start.
				if(!start){
					start = true;
					getList( 0, (ViewGroup)layout, true);
				}
			}
		});
		
		left_return_btn.setOnClickListener(this);
		
	}
	
	/**
	 * Sends the token, a page size of 20, the offset count and the common parameters, always with
	 * Interface35.
	 */
	public void getList(int count, ViewGroup layout, boolean isRefresh) {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("token", Database.USER_MAP.get("token"));
        map.put("num", 20);
        map.put("count", count);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface35);
        String parameters = JsonHelper.toJson(map);
		final GetDistributionRankingListTask task = new GetDistributionRankingListTask("", this, layout, parameters, isRefresh);
		task.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// Only code 1000 creates or notifies the adapter. With any other code the adapter
				// is left untouched, and noGoods or, on the first page, the no-data layout is
				// shown.
				if(task.code == 1000){
					if(Database.DistributionRanking_LIST.size() == 0){
						no_data_layout.setVisibility(View.VISIBLE);
					}else{
						no_data_layout.setVisibility(View.GONE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
				    if(adapter == null){
						adapter = new RankingAdapter(DistributionRankingActivity.this, Database.DistributionRanking_LIST);
						listview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else{
					has_goods = false;
	                noGoods.setVisibility(View.VISIBLE);
					if(count == 0){
						no_data_layout.setVisibility(View.VISIBLE);
						noGoods.setVisibility(View.GONE);
					}
				}

				loading_lay.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed() {
				Toast.makeText(DistributionRankingActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				if(count == 0){
					no_data_layout.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.GONE);
				has_goods = false;
				start = false;
			}
		});
        
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.distribution_ranking_list_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		// Clearing the shared list keeps rows from a previous visit out of the scroll check and
		// the new adapter.
		Database.DistributionRanking_LIST = null;
		InitView();
		// start is set before the first request so a pull or scroll during it cannot send a second
		// first-page request.
		start = true;
		getList( 0, (ViewGroup) layout,false);
	}

	/**
	 * Nothing reloads here; the list is fetched only once in onCreate, plus refreshes the user
	 * starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Renders rows of the shared ranking list, each a map read by the keys "nick" and
	 * "commission".
	 */
	class RankingAdapter extends BaseAdapter {
	    private ArrayList<LinkedHashTreeMap<String, Object>> rankings;
	    private LayoutInflater inflater = null;
	    private Context context;

	    public RankingAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> rankings) {
	        super();
	        this.context = context;
	        this.rankings = rankings;
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    @Override
	    public int getCount() {
	        // A null list yields zero rows instead of failing.
	        return rankings != null ? rankings.size() : 0;
	    }

	    @Override
	    public Object getItem(int position) {
	        return rankings.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        final RankingViewHolder holder;
	        if(convertView == null){
	            holder = new RankingViewHolder();
	            convertView = inflater.inflate(R.layout.distribution_ranking_item_lay, null);
	            holder.name = (TextView) convertView.findViewById(R.id.name);
	            holder.price = (TextView) convertView.findViewById(R.id.the_price);
	            holder.ranking = (TextView) convertView.findViewById(R.id.the_ranking);
	            convertView.setTag(holder);
	        }else{
	            holder = (RankingViewHolder) convertView.getTag();
	        }

	        // Rows are bound only when the list is non-empty; otherwise the recycled views keep
	        // whatever text they held.
	        if(rankings != null && rankings.size() != 0) {
	        	if(rankings.get(position).get("nick") != null && !rankings.get(position).get("nick").equals("")) {
	        		holder.name.setText(rankings.get(position).get("nick").toString());
	        	}else{
	        		holder.name.setText("");
	        	}
	        	// A null or empty commission shows as 0. Float.parseFloat throws on non-numeric
	        	// text. For example, "12.5" is shown as the currency symbol followed by
	        	// Constant.decimalFormat applied to 12.5.
	        	float commission = 0.0f;
	        	if(rankings.get(position).get("commission") != null && !rankings.get(position).get("commission").equals("")) {
	        		if(Float.parseFloat(rankings.get(position).get("commission").toString()) != 0.0f) {
	        			commission =  Float.parseFloat(rankings.get(position).get("commission").toString());
	        		}
	        	}
				holder.price.setText(context.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(commission));
	            // The rank is the 1-based position, so position 0 shows "1". The rank comes from
	            // list order alone, not from any field of the row.
	            holder.ranking.setText((position+1)+"");
	        }

	        return convertView;
	    }

	    class RankingViewHolder{
	        public TextView name, price, ranking;
	    }
	}

}
