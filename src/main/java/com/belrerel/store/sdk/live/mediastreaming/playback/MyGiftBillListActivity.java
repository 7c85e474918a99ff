/*
 * Shows a paged list of the signed-in user's gift records, either gifts received or gifts given,
 * chosen by the "type" intent extra. onCreate clears the shared Database.PUBLIC_LIST, reads the
 * type and wires the views, and onStart then asks getAnchorGoodsList for the first page of 20.
 * Scrolling to the footer asks for the next page, and a pull-down asks for offset 0 again. Each
 * request runs a PublicGetListRefreshTask whose callback reads Database.PUBLIC_LIST to toggle the
 * empty view and feed IRRecordListAdapter. The scroll and refresh listeners check the start and
 * has_goods flags, so they don't begin a second load while one is running and they stop paging
 * after an unsuccessful response.
 */
package com.belrerel.store.sdk.live.mediastreaming.playback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListRefreshTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的账单
 *
 */
public class MyGiftBillListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private RelativeLayout left_return_btn, no_data;
    private LinearLayout loading_lay;
    private NewPullToRefreshView list_PullToRefreshView;
    private TextView the_title, noGoods;
    /**
     * Created on the first successful response and reused after that; later responses only call
     * notifyDataSetChanged.
     */
    private IRRecordListAdapter PBLAdapter;
    /**
     * view_loading_more is the footer row under the list; it holds the loading layout and the
     * noGoods text that shows when no more pages come.
     */
    private View view_loading_more, view_panicbuying;
    /**
     * True while a scroll or pull-down load is running; those listeners set it and both task
     * callbacks clear it.
     */
    private boolean start = false;
    /**
     * Cleared when a response isn't code 1000 or the request fails, which stops scroll paging
     * until a later success sets it again.
     */
    private boolean has_goods = true;
    private String type = "2"; //1为收到的礼物  2为赠送的

    //初始化界面
    private void InitView() {

        // Inflated without a parent so it can go to addFooterView below; the task callback toggles
        // its loading_lay and noGoods children.
        view_loading_more=getLayoutInflater().inflate(R.layout.loading_lay,null);
        loading_lay=(LinearLayout)view_loading_more.findViewById(R.id.loading_lay);
        noGoods=(TextView)view_loading_more.findViewById(R.id.noGoods);

        view_panicbuying = this.findViewById(R.id.home_panicbuying);

        left_return_btn=(RelativeLayout)findViewById(R.id.left_return_btn);
        the_title=(TextView)findViewById(R.id.the_title);
        no_data=(RelativeLayout)findViewById(R.id.no_data);
        list_PullToRefreshView=(NewPullToRefreshView)findViewById(R.id.list_PullToRefreshView);
        listview=(ListView)findViewById(R.id.goods_list);

        view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
        the_title.setText(this.getResources().getString(R.string.my_bill));
        left_return_btn.setOnClickListener(this);
        // Added here, before the callback sets the adapter; the footer counts in getCount, which
        // the scroll check below relies on.
        listview.addFooterView(view_loading_more);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // 滚动到底部时加载下一页
                if (arg1 == OnScrollListener.SCROLL_STATE_IDLE
                        && arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
                    // No paging happens until a first page has filled the shared list; its size
                    // becomes the offset of the next page, e.g. 20 after one page.
                    if(Database.PUBLIC_LIST!=null&&Database.PUBLIC_LIST.size()!=0){
                        if (has_goods&&!start) {
                            start = true;
                            loading_lay.setVisibility(View.VISIBLE);
                            getAnchorGoodsList(type, Database.PUBLIC_LIST.size(), "", null, true);
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });

        list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                // Skipped while another scroll or refresh load is running; otherwise reloads from
                // offset 0 and hands the page's root layout to the task.
                if (!start) {
                    start = true;
                    getAnchorGoodsList(type, 0, "", (ViewGroup) view_panicbuying, true);
                }
            }
        });

    }


    /**
     * Builds the request map from the token in Database.USER_MAP, page size num 20, offset count
     * and the common HttpRequest parameters, and picks Interface58 for type "1" and Interface59
     * otherwise. It then runs the map as JSON through PublicGetListRefreshTask, passing string,
     * layout and refresh on unchanged. The callback reads Database.PUBLIC_LIST afterwards to
     * update the adapter and the empty and footer views.
     */
    public void getAnchorGoodsList(String type, int count, String string, ViewGroup layout, boolean refresh) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", Database.USER_MAP.get("token"));
        map.put("num", 20);
        map.put("count",count);

        // Added after the paging keys, so a common parameter with the same key would replace them.
        map.putAll(HttpRequest.getRequestParameters());
        if(type.equals("1"))
            map.put("interface", HttpURL.Interface58);
        else
            map.put("interface", HttpURL.Interface59);

        final String iRPayRewardTask_json = JsonHelper.toJson(map);

        final PublicGetListRefreshTask task = new PublicGetListRefreshTask(string, this,
                layout, iRPayRewardTask_json, refresh);

        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Ends any pull-down animation and resets start first, so the next scroll or
                // refresh can load whatever the response held.
                list_PullToRefreshView.onHeaderRefreshComplete();
                start = false;
                if (task.code == 1000) {

                    // An empty shared list after a success hides the list and shows the no_data
                    // view instead.
                    if (Database.PUBLIC_LIST.size() == 0) {
                        no_data.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);
                    } else {
                        no_data.setVisibility(View.GONE);
                        list_PullToRefreshView.setVisibility(View.VISIBLE);
                    }

                    has_goods = true;
                    noGoods.setVisibility(View.GONE);
                    if (PBLAdapter == null) {
                        PBLAdapter = new IRRecordListAdapter(MyGiftBillListActivity.this, Database.PUBLIC_LIST, type);
                        listview.setAdapter(PBLAdapter);
                    } else
                        PBLAdapter.notifyDataSetChanged(); //更新数据
                } else {
                    // Only a failed first page (offset 0) swaps in the no_data view; on a later
                    // page the loaded rows stay and the footer shows noGoods.
                    if (count == 0) {
                        no_data.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);
                    }
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                }
                loading_lay.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                // Every failure, first page or later, shows a toast and hides the whole list
                // behind no_data, and paging stays off until a later success.
                Toast toast = Toast.makeText(MyGiftBillListActivity.this, MyGiftBillListActivity.this.getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                list_PullToRefreshView.onHeaderRefreshComplete();
                no_data.setVisibility(View.VISIBLE);
                start = false;
                has_goods = false;
                loading_lay.setVisibility(View.GONE);
                noGoods.setVisibility(View.VISIBLE);
                list_PullToRefreshView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Renders the record maps of one list, and listType chooses which person field and which title
     * string each row shows.
     */
    class IRRecordListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<LinkedHashTreeMap<String, Object>> items;
        private LayoutInflater inflater = null;
        private String listType;

        public IRRecordListAdapter(Context context,
                                   ArrayList<LinkedHashTreeMap<String, Object>> items, String listType) {
            super();
            this.context = context;
            // Keeps the given list reference rather than a copy, so notifyDataSetChanged shows
            // records added to that same list.
            this.items = items;
            this.listType = listType;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Null items give an empty list instead of an exception.
            return (items != null ? items.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, because the rows carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder view;
            // Rows are inflated once and their child views cached in a ViewHolder tag, which
            // recycled rows reuse.
            if (convertView == null) {
                view = new ViewHolder();
                convertView = inflater.inflate(R.layout.qiniu_mysiftbill_item, null);

                view.image_anchor = (RoundImageView) convertView.findViewById(R.id.image_anchor);
                view.image=(ImageView) convertView.findViewById(R.id.image);
                view.name_anchor=(TextView)convertView.findViewById(R.id.name_anchor);
                view.name=(TextView)convertView.findViewById(R.id.name);
                view.price=(TextView)convertView.findViewById(R.id.price);
                view.time=(TextView)convertView.findViewById(R.id.time);
                view.title=(TextView)convertView.findViewById(R.id.title);

                convertView.setTag(view);
            } else {
                view = (ViewHolder) convertView.getTag();
            }

            // Every branch below sets each view, an empty string included, so a recycled row never
            // keeps text from its previous record.
            if(listType.equals("1")){
                view.title.setText(MyGiftBillListActivity.this.getResources().getString(R.string.the_get));

                // For received gifts the sender's nick is shown; if it is missing the phone is
                // passed through ServiceUtils.dosubtext, and failing that the field is blank.
                if (items != null && !items.equals("") && items.get(position).get("nick") != null&& !items.get(position).get("nick").equals("")) {

                    view.name_anchor.setText(items.get(position).get("nick").toString());
                } else {
                    if (items != null && !items.equals("") && items.get(position).get("phone") != null&& !items.get(position).get("phone").equals("")) {
                        String phone= items.get(position).get("phone").toString();
                        view.name_anchor.setText(""+ServiceUtils.dosubtext(phone));
                    } else {
                        view.name_anchor.setText("");
                    }
                }
            }else{
                view.title.setText(MyGiftBillListActivity.this.getResources().getString(R.string.the_largess));
                // For given gifts the name field is shown instead.
                if (items != null && !items.equals("") && items.get(position).get("name") != null&& !items.get(position).get("name").equals("")) {
                    view.name_anchor.setText(items.get(position).get("name").toString());
                } else {
                    view.name_anchor.setText("");
                }
            }

            if (items != null && !items.equals("") && items.get(position).get("gname") != null&& !items.get(position).get("gname").equals("")) {
                    view.name.setText(items.get(position).get("gname").toString());
            } else {
                view.name.setText("");
            }

            if (items != null && !items.equals("") && items.get(position).get("gbeans") != null&& !items.get(position).get("gbeans").equals("")) {
                    // gbeans is parsed as a float and truncated, so "12.7" shows as 12 followed by
                    // the qm_bean text; a value that isn't numeric throws NumberFormatException.
                    int price_int=(int)Float.parseFloat(items.get(position).get("gbeans").toString());
                    view.price.setText(price_int+MyGiftBillListActivity.this.getResources().getString(R.string.qm_bean));
            } else {
                view.price.setText("");
            }

            //获取锚主头像
            String picture_head="";
            // picture_head stays empty when clogo is missing and is passed to ImageLoader as is.
            if (items != null && !items.equals("") && items.get(position).get("clogo") != null&& !items.get(position).get("clogo").equals("")) {
                picture_head=items.get(position).get("clogo").toString();
            }
            //设置头像
            ImageLoader.setPicture(picture_head, view.image_anchor,
                    ImageView.ScaleType.CENTER_CROP);

            //获取礼物图片
            String picture="";
            // The gift image follows the same rule with gimg, scaled with FIT_CENTER rather than
            // the avatar's CENTER_CROP.
            if (items != null && !items.equals("") && items.get(position).get("gimg") != null&& !items.get(position).get("gimg").equals("")) {
                picture=items.get(position).get("gimg").toString();
            }
            //设置图片
            ImageLoader.setPicture(picture, view.image,
                    ImageView.ScaleType.FIT_CENTER);

            if (items != null && !items.equals("") && items.get(position).get("addtime") != null&& !items.get(position).get("addtime").equals("")) {
                String time_string = items.get(position).get("addtime").toString();
                // addtime is formatted by DateUtil.timesOne and prefixed with the place_order_time
                // label.
                view.time.setText(MyGiftBillListActivity.this.getResources().getString(R.string.place_order_time)+ DateUtil.timesOne(time_string));
            } else {
                view.time.setText("");
            }

            return convertView;
        }
        /**
         * Child views of one row, looked up once at inflation and stored as the row's tag.
         */
        public class ViewHolder {

            public RoundImageView image_anchor;
            public ImageView  image;
            public TextView name_anchor, name, price, time, title;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiniu_bean_recharge_lay);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        // PUBLIC_LIST is static and shared with other screens; clearing it keeps an earlier
        // screen's records out of this list and out of the paging offset.
        Database.PUBLIC_LIST = null;

        // A missing or empty extra leaves the default "2".
        if(this.getIntent().getStringExtra("type")!=null&&!this.getIntent().getStringExtra("type").equals("")){
            type=this.getIntent().getStringExtra("type");
        }
        InitView();
    }

    @Override
    protected void onDestroy() {
        // Cleared again so this screen's records don't stay in the shared list after it closes.
        Database.PUBLIC_LIST = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so returning to the screen reloads the first page; unlike the
        // pull-down path it passes the please_later text and refresh false.
        getAnchorGoodsList(type, 0, this.getResources().getString(R.string.please_later), (ViewGroup) view_panicbuying, false);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to the VdsAgent SDK before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn:
                // Plays a zoom animation on the back button with factor 0.75, then closes the
                // activity.
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            default:
                break;
        }
    }
}
