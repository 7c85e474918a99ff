/*
 * Shows a list of point items whose rows are built locally by `getData`, choosing the set by the
 * "vp_index" argument. `newInstance` stores that index in the arguments, `onCreate` reads it back,
 * `onCreateView` inflates the layout and `initview` wires the views, and `onStart` calls `getData`
 * on each start. `getGoodsCommebtsList` is a separate network path: it merges fetched pages into
 * `goodsCommebtsList` and switches between the list, the empty layout and the footer messages. The
 * scroll and pull-to-refresh listeners only set the `start` flag and show the footer; they do not
 * call it. The `start` and `has_goods` flags are shared by the listeners and the request
 * callbacks.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
@Instrumented
public class FragmentIntegrals extends Fragment {
    
    private Context context;
    
    private View view_layout;
    
    private commentsAdapter adapter;
    
    private NewPullToRefreshView refresh_view;
    
    private ListView list_view;
    
    private LinearLayout loading_lay;
    
    private View title_layout;
    
    private RelativeLayout no_data_layout;
    
    private TextView no_data_titel;
    
    /**
     * Set when a load begins and cleared in both request callbacks, so a second load is not
     * started while one is running.
     */
    private boolean start = false;
    
    /**
     * Turned false by a non-1000 result code or a failed request, which stops the scroll listener
     * from starting more loads; a 1000 result sets it back to true.
     */
    private boolean has_goods = true;
    
    /**
     * Rows gathered from network results; `getData` and `onCreateView` reset it to null, which
     * keeps the scroll condition false until a request succeeds.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> goodsCommebtsList = null;
    
    private View view_loading;
    
    private TextView noGoods;
    
    /**
     * "0" and "1" select the two local row sets and the +/- display in the adapter; any other
     * value gives an empty list.
     */
    private String vp_index = "";
    
    /**
     * Resets paging state, scrolls to the top and replaces the adapter, then hides the footer
     * spinner.
     */
    private void getData(String vp_index){
        noGoods.setVisibility(View.GONE);
        list_view.setSelection(0);
        start = false;
        has_goods = true;
        goodsCommebtsList = null;
        adapter = null;
        
        // Row data is built here rather than fetched, so `goodsCommebtsList` stays null after this
        // method.
        ArrayList<LinkedHashTreeMap<String, Object>> itemslist = new ArrayList<>();
        if (vp_index.equals("0")) {
            // For "0" the six rows run i = 0..5, and "jf" is string concatenation, so the values
            // are "100" through "105".
            for (int i = 0; i < 6; i++) {
                LinkedHashTreeMap<String, Object> hashMap = new LinkedHashTreeMap<String, Object>();
                hashMap.put("name", "\u79ef\u5206\u5546\u54c1" + i);
                hashMap.put("jf", "10" + i);
                
                itemslist.add(hashMap);
            }
            
        } else if (vp_index.equals("1")) {
            // For "1" the order is reversed: j = 6 down to 1 gives "106" first and "101" last.
            for (int j = 6; j > 0; j--) {
                LinkedHashTreeMap<String, Object> hashMap = new LinkedHashTreeMap<String, Object>();
                hashMap.put("name", "\u79ef\u5206\u5546\u54c1" + j);
                hashMap.put("jf", "10" + j);
                itemslist.add(hashMap);
            }
        }
        
        // The adapter is backed by `itemslist`, not by `goodsCommebtsList`.
        adapter = new commentsAdapter(context, itemslist);
        list_view.setAdapter(adapter);
        
        loading_lay.setVisibility(View.GONE);
        
    }
    
    /**
     * Needs `view_layout` already inflated and `context` set in `onAttach`; the context must be an
     * Activity for the cast below.
     */
    private void initview(){
        
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The footer view owns both the loading spinner and the `noGoods` message, so both appear
        // below the last row.
        view_loading = inflater.inflate(R.layout.loading_lay, null);
        
        loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
        
        title_layout = view_layout.findViewById(R.id.title_layout);
        
        refresh_view = (NewPullToRefreshView) view_layout.findViewById(R.id.refresh_view);
        list_view = (ListView) view_layout.findViewById(R.id.list_view);
        
        no_data_layout = (RelativeLayout) view_layout.findViewById(R.id.no_data_layout);
        no_data_titel = (TextView) view_layout.findViewById(R.id.no_data_titel);
        
        title_layout.setVisibility(View.GONE);
        no_data_layout.setVisibility(View.GONE);
        
        no_data_titel.setText(getResources().getString(R.string.still_no_comments));
        
        list_view.setBackgroundResource(R.color.white);
        // The footer is added here, before `onStart` sets the adapter in `getData`, which keeps
        // the order older ListView versions require.
        list_view.addFooterView(view_loading);
        
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,int scrollState){
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                    // `getCount` on the ListView includes the footer, so this is true when the
                    // footer row is the last visible one.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // Starts a load only when rows already exist, more may come, and no load
                        // is running; it only marks the state and shows the spinner.
                        if ((goodsCommebtsList != null) && (goodsCommebtsList.size() != 0) && has_goods && !start) {
                            start = true;
                            loading_lay.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,
                    int totalItemCount){
                
            }
        });
        
        refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view){
                // Pull-to-refresh only marks a load as started; `start` is cleared again only by
                // the request callbacks.
                if (!start) {
                    start = true;
                }
            }
        });
        
    }
    
    /**
     * The index travels through the argument bundle so that `onCreate` can read it back.
     */
    public static FragmentIntegrals newInstance(String vp_index){
        FragmentIntegrals newFragment = new FragmentIntegrals();
        Bundle bundle = new Bundle();
        bundle.putString("vp_index", vp_index);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    
    /**
     * Requests one page of 10 rows starting at offset `cuont` for `gid`; `view` must be a
     * ViewGroup for the cast, `isJZ` enables appending, and `isPD` empties the list before
     * appending.
     */
    public void getGoodsCommebtsList(String gid,int cuont,View view,boolean isPD,boolean isJZ){
        
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("num", 10);
        hashMap.put("count", cuont);
        hashMap.put("gid", gid);
        
        // Added after num, count and gid, so shared parameters with the same keys overwrite them;
        // "interface" is put last and so always wins.
        hashMap.putAll(HttpRequest.getRequestParameters());
        
        hashMap.put("interface", HttpURL.Interface113);
        String mJSONURL = JsonHelper.toJson(hashMap);
        
        final PublicGetListTask task = new PublicGetListTask("", context, (ViewGroup) view, mJSONURL);
        task.execute(new TaskCallback() {
            
            @Override
            public void onSucceed(){
                // Ends the pull-to-refresh header and clears `start` whatever the result code.
                refresh_view.onHeaderRefreshComplete();
                start = false;
                if (task.code == 1000) {
                    
                    if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
                        // Merge rule: a non-empty list grows only when `isJZ` is set; an empty or
                        // null list simply takes the task's list.
                        if (goodsCommebtsList != null && goodsCommebtsList.size() != 0) {
                            if (isJZ) {// 追加数据
                                if (isPD && goodsCommebtsList != null) {
                                    // `removeAll` of the list itself empties it. For example, with
                                    // 10 rows held and 10 returned, `isPD` gives 10 rows and no
                                    // `isPD` gives 20.
                                    goodsCommebtsList.removeAll(goodsCommebtsList);
                                }
                                for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
                                    goodsCommebtsList.add(task.PUBLIC_LIST.get(i));
                                }
                            }
                        } else {
                            // This takes the task's list object itself, so later appends go into
                            // that same list.
                            goodsCommebtsList = task.PUBLIC_LIST;
                        }
                    }
                    
                    if ((goodsCommebtsList != null) && (goodsCommebtsList.size() != 0)) {
                        no_data_layout.setVisibility(View.GONE);
                        refresh_view.setVisibility(View.VISIBLE);
                    } else {
                        no_data_layout.setVisibility(View.VISIBLE);
                        refresh_view.setVisibility(View.GONE);
                        
                    }
                    
                    // A 1000 code re-enables paging even when the returned page was empty.
                    has_goods = true;
                    
                    noGoods.setVisibility(View.GONE);
                    
                    // A new adapter is made only when none exists; otherwise the existing one is
                    // told its data changed.
                    if (adapter == null) {
                        
                        adapter = new commentsAdapter(context, goodsCommebtsList);
                        list_view.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    
                } else {
                    // Any other code stops paging and shows the footer message.
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                    // On the first page (offset 0) the full empty layout replaces the list and the
                    // footer message is hidden again.
                    if (cuont == 0) {
                        
                        no_data_layout.setVisibility(View.VISIBLE);
                        refresh_view.setVisibility(View.GONE);
                        noGoods.setVisibility(View.GONE);
                        
                    }
                    
                }
                
                loading_lay.setVisibility(View.GONE);
            }
            
            @Override
            public void onFailed(){
                refresh_view.onHeaderRefreshComplete();
                // On failure the empty layout and the footer message are both shown, paging is
                // blocked, and `start` is cleared.
                no_data_layout.setVisibility(View.VISIBLE);
                refresh_view.setVisibility(View.GONE);
                
                loading_lay.setVisibility(View.GONE);
                
                noGoods.setVisibility(View.VISIBLE);
                
                has_goods = false;
                start = false;
            }
        });
    }
    
    @Override
    public void onAttach(Context activity){
        super.onAttach(activity);
        // Stores the host activity, which `initview` and the adapters use for inflating.
        this.context = getActivity();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            vp_index = bundle.getString("vp_index");
        }
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        
        // Cleared on each view creation so that a rebuilt view starts without old network rows.
        goodsCommebtsList = null;
        
        view_layout = inflater.inflate(R.layout.public_list_layout_refresh_view, null);
        
        initview();
        
        return view_layout;
    }
    
    @Override
    public void onStart(){
        super.onStart();
        
        // Rebuilds the local rows on every start, resetting scroll position and paging flags.
        getData(vp_index);
        
    }
    
    /**
     * Binds rows keyed "name" and "jf", and reads the fragment's `vp_index` at bind time to choose
     * sign and colour.
     */
    class commentsAdapter extends BaseAdapter {
        
        private ArrayList<LinkedHashTreeMap<String, Object>> items;
        
        private LayoutInflater inflater = null;
        
        public commentsAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> items1){
            this.items = items1;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount(){
            // A null list shows zero rows instead of failing.
            return items != null ? items.size() : 0;
        }
        
        @Override
        public Object getItem(int position){
            // Unlike `getCount`, this does not guard against a null list.
            return items.get(position);
        }
        
        @Override
        public long getItemId(int position){
            return position;
        }
        
        public class ViewHolder {
            
            public TextView tv_jfgoods_name;
            
            public TextView tv_jf_num, tv_item_jf_line;
            
        }
        
        @Override
        public View getView(final int position,View convertView,ViewGroup parent){
            
            ViewHolder holder = null;
            
            // Inflates and looks up views only for new rows; recycled rows reuse the holder stored
            // in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_item_list_integral, null);
                
                holder.tv_jfgoods_name = (TextView) convertView.findViewById(R.id.tv_jfgoods_name);
                holder.tv_jf_num = (TextView) convertView.findViewById(R.id.tv_jf_num);
                holder.tv_item_jf_line = (TextView) convertView.findViewById(R.id.tv_item_jf_line);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            String name = "";
            String jf = "";
            
            if (items != null && items.size() != 0) {
                // The divider under the last row is hidden; it is set both ways because the views
                // are recycled.
                if (position == (items.size() - 1)) {
                    holder.tv_item_jf_line.setVisibility(View.GONE);
                } else {
                    holder.tv_item_jf_line.setVisibility(View.VISIBLE);
                }
                
                // Missing or empty values are shown as an empty string.
                if (items.get(position).get("name") != null && !items.get(position).get("name").equals("")) {
                    name = items.get(position).get("name").toString();
                }
                
                holder.tv_jfgoods_name.setText(name);
                
                if (items.get(position).get("jf") != null && !items.get(position).get("jf").equals("")) {
                    jf = items.get(position).get("jf").toString();
                }
                
                // With "jf" = "105", index "0" shows "+105" in the main tone and "1" shows "-105"
                // in the auxiliary tone; any other index sets neither text nor colour.
                if (vp_index.equals("0")) {
                    holder.tv_jf_num.setText("+" + jf);
                    holder.tv_jf_num.setTextColor(getResources().getColor(R.color.main_tone));
                    
                } else if (vp_index.equals("1")) {
                    holder.tv_jf_num.setText("-" + jf);
                    holder.tv_jf_num.setTextColor(getResources().getColor(R.color.auxiliary_tone));
                }
                
            }
            
            return convertView;
        }
        
    }
    
    /**
     * Updates both the field and the argument bundle, so a later `onCreate` reads the new index;
     * the rows change only at the next `getData` call.
     */
    public void updateArguments(String result){
        vp_index = result;
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString("vp_index", result);
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards visibility and lifecycle changes to the GrowingIO agent, as the three overrides
        // below also do.
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
    
    @Override
    public void onResume(){
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }
    
    @Override
    public void onPause(){
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }
    
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }
}
