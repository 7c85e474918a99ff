/*
 * Shows the logistics tracking for one order. onCreate reads the "oid" extra and binds the views,
 * and every onResume clears state and sends a logistics request through PublicGetMapTask with a
 * JSON body holding the oid, the common request parameters and the interface name. When the
 * response has code 1000, the tracking number and carrier name fill the header, and the
 * "logdetail" list feeds LogisticsAdapter, which draws each entry as one row of a vertical
 * timeline. An empty, error or failed response shows the no-data layout and hides the list.
 */
package com.belrerel.store.ui.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 物流追踪界面
 *
 */
public class OrderTrackingActivity extends BaseActivity implements View.OnClickListener {
    private View layout;
    private RelativeLayout no_data_layout;//无数据布局
    private TextView title_name;//标题
    private RelativeLayout left_return_btn;//返回键
    private TextView order_num;//运单号
    private TextView wayto_express;//快递名称
	private LogisticsAdapter goodsAdapter;//适配器
    private ListView list_view;//列表
	/**
	 * Stays empty unless the intent carries a non-empty "oid" extra, in which case the request is
	 * sent with that value; otherwise it is sent with "".
	 */
	private String oid="";//id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_tracking_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		//获取数据
		if(getIntent().getStringExtra("oid")!=null&&!getIntent().getStringExtra("oid").equals("")){
			oid=getIntent().getStringExtra("oid");
		}
        //初始化
        initview();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
            // Runs on every resume, so coming back to this screen reloads the tracking data.
            getData();
    }

    /**
	 * 获取数据
	 */
	private void getData() {
			// Clearing the adapter here means the response handler builds a new LogisticsAdapter
			// on the new list instead of notifying one that still holds the previous list.
			Database.GOODS_LIST=null;
			goodsAdapter=null;
			getList(oid,0,(ViewGroup)layout,false);
	}

	private void initview() {
        layout=findViewById(R.id.order_tracking_layout);
        no_data_layout= (RelativeLayout)findViewById(R.id.no_data_layout);
        left_return_btn= (RelativeLayout)findViewById(R.id.left_return_btn);
        title_name= (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.order_tracking));
		order_num= (TextView)findViewById(R.id.order_num);
		wayto_express= (TextView)findViewById(R.id.wayto_express);
		list_view= (ListView)findViewById(R.id.list_view);//列表

        left_return_btn.setOnClickListener(this);//返回监听
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before the button is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.8f);
                finish();
                break;
        }
    }
    /**
     * 获取列表
     * @param opt 订单id
     */
    public void getList(String opt,int page,final ViewGroup layout,boolean flag){
        // The task is given an empty url; the endpoint name travels in the JSON body as the
        // "interface" entry.
        String url="";
        HashMap<String,Object> map=new HashMap<String, Object>();
		map.put("oid", opt);
		// Order matters: a common parameter named "oid" would overwrite the one put above, while
		// "interface" is put last so it always keeps its value.
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface_getLogistics);
        String shopIds= JsonHelper.toJson(map);
        final PublicGetMapTask task=new PublicGetMapTask(url, OrderTrackingActivity.this,layout,shopIds);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Success needs code 1000 and a non-empty result map; anything else falls to the
                // error branch and shows the no-data layout.
                if (task.code==1000&&task.mapLIST!=null&&task.mapLIST.size()!=0) {// 返回数据ok
                    // If a key is missing or empty, its header field keeps whatever text it
                    // already had.
                    if (task.mapLIST.get("typenu")!=null&&!task.mapLIST.get("typenu").equals("")) {
						order_num.setText(task.mapLIST.get("typenu").toString());
                    }
					if (task.mapLIST.get("comname")!=null&&!task.mapLIST.get("comname").equals("")) {
						wayto_express.setText(task.mapLIST.get("comname").toString());
					}

                    ArrayList<LinkedHashTreeMap<String,Object>> list=null;
					if (task.mapLIST.get("logdetail")!=null&&!task.mapLIST.get("logdetail").equals("")) {
						// This unchecked cast assumes "logdetail" holds a list of
						// LinkedHashTreeMap entries; any other type throws ClassCastException
						// here.
						list= (ArrayList<LinkedHashTreeMap<String,Object>>)task.mapLIST.get("logdetail");
                    }
					// A null or empty list switches to the no-data layout, but an adapter is still
					// built below on that list, and its getCount returns 0 for null.
					if(list!=null&&list.size()!=0){
						no_data_layout.setVisibility(View.GONE);
						list_view.setVisibility(View.VISIBLE);
					}else{
						no_data_layout.setVisibility(View.VISIBLE);
						list_view.setVisibility(View.GONE);
					}

					// Because getData nulls the adapter before each request, this branch normally
					// builds the adapter; notifyDataSetChanged only runs if an adapter is already
					// set when a response arrives.
					if(goodsAdapter==null){
						goodsAdapter=new LogisticsAdapter(OrderTrackingActivity.this,list);
						list_view.setAdapter(goodsAdapter);
					}else{
						goodsAdapter.notifyDataSetChanged();
					}
                } else {// 返回数据error
					no_data_layout.setVisibility(View.VISIBLE);
					list_view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed() {
                // On failure a short failure toast is shown through VdsAgent and the no-data
                // layout replaces the list.
                Toast toast = Toast.makeText(OrderTrackingActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
				no_data_layout.setVisibility(View.VISIBLE);
				list_view.setVisibility(View.GONE);

            }
        });
    }

	/**
	 * The Logistics Adapter.
	 *
	 */
	class LogisticsAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		private ArrayList<LinkedHashTreeMap<String,Object>> items;// 列表数据
		/**
		 * Caches each row's child views and is stored as the row's tag, so a recycled row skips
		 * the findViewById lookups.
		 */
		class ViewHolder{
			public ImageView dotImage;
			public TextView lineView;
			public TextView line2View;
			public TextView contentView;
			public TextView timeView;

		}
		/**
		 * Keeps the caller's list by reference, so notifyDataSetChanged reflects changes made to
		 * that same list.
		 */
		public  LogisticsAdapter(Context context,ArrayList<LinkedHashTreeMap<String,Object>> list){
			this.context = context;
			this.items=list;
			inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return items!=null?items.size():0;
		}//返回数据总数

		public Object getItem(int position) {
			return items.get(position);
		}//返回数据项

		public long getItemId(int position) {
			return position;
		}//返回position

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.logistics_listview_item_child,null);
				holder.dotImage= (ImageView)convertView.findViewById(R.id.dot_image);
				holder.lineView= (TextView)convertView.findViewById(R.id.line);
				holder.line2View= (TextView)convertView.findViewById(R.id.line2);
				holder.contentView= (TextView)convertView.findViewById(R.id.the_content);
				holder.timeView= (TextView)convertView.findViewById(R.id.the_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// Row 0 hides its upper connector and uses the highlighted dot and the main2 text
			// colour, so the timeline starts at the first dot.
			if(position==0){
				holder.lineView.setVisibility(View.INVISIBLE);
				holder.dotImage.setImageResource(R.drawable.xd_dw_a);
				holder.contentView.setTextColor(Database.colorvalue_font_main2);
			}else {
				// Each branch sets every property the other branch changes, because a recycled row
				// keeps the previous row's visibility, image and colour.
				holder.lineView.setVisibility(View.VISIBLE);
				holder.dotImage.setImageResource(R.drawable.point_unfocused);
				holder.contentView.setTextColor(Database.colorvalue_font_main);
			}

			// The last row hides its lower connector. Example with 3 items: position 0 hides line,
			// position 2 hides line2, position 1 shows both; with 1 item both are hidden.
			if(position==items.size()-1){
				holder.line2View.setVisibility(View.INVISIBLE);
			}else {
				holder.line2View.setVisibility(View.VISIBLE);
			}

			if(items!=null&& !items.equals("") && items.size()!=0){
				// A missing or empty "time" or "context" is written as "", so a recycled row does
				// not show the previous entry's text.
				if (items.get(position).get("time")!=null&&!items.get(position).get("time").equals("")) {
					holder.timeView.setText(items.get(position).get("time").toString());
				} else {
					holder.timeView.setText("");
				}

				if (items.get(position).get("context")!=null&&!items.get(position).get("context").equals("")) {
					holder.contentView.setText(items.get(position).get("context").toString());
				} else {
					holder.contentView.setText("");
				}
			}

			return convertView;
		}
	}

}
