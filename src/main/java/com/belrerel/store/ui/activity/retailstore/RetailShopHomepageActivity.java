/*
 * Shows one retail shop's homepage: a header with shop name, logo, goods count and ad banner, a
 * category picker, and a paged two-column goods grid. onCreate reads the shop id and calls
 * getShopsInfo; its success callback fills the header, builds both category views and only then
 * calls initGoodsListRecyclerView, which starts the first getGoodsList. The category picker has
 * two interchangeable views, a horizontal RecyclerView strip and a FlowLayout of chips, and both
 * read and write selected_shop_category_position, which getGoodsList turns into the fid it sends.
 * goodsList is shared by the network callbacks, which fill or replace it, and by
 * GoodsListRecyclerViewAdapter, which reads it on every bind.
 */
package com.belrerel.store.ui.activity.retailstore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.adapter.DoubleGoodsAdapter;
import com.belrerel.store.ui.view.FlowLayout;
import com.belrerel.store.ui.view.rlrecyclerview.RLRecyclerView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity holding all view references and list state for the screen, plus the two RecyclerView
 * adapters as inner classes so they can read and write its fields directly.
 */
public class RetailShopHomepageActivity extends AppCompatActivity{

    /**
     * 主布局
     */
    private CoordinatorLayout demo_material_loop_pager;         //coordinatorLayout


    /**
     * 店铺信息布局
     */
    private LinearLayout shop_info_linearlayout;                //shop_info_linearlayout
    private TextView title_name;                                //title_name
    private ImageView shop_avatar_im;                           //shop_avatar_im
    private TextView shop_name_tv;                              //shop_name_tv
    private TextView goods_num_tv;                              //goods_num_tv
    private ImageView shop_ads_im;                              //shop_ads_im
    /**
     * Set in onCreate from the "suid" intent extra and sent as "sid" in both requests;
     * getStringExtra returns null when the extra is absent.
     */
    private String sid = "";                                  //店铺标识
    private RelativeLayout left_return_btn;                     //left_return_btn：返回键
    /**
     * 商品种类列表
     */
    private LinearLayout shop_category_all_linearlayout;
    private ImageView shop_category_all_tv;
    private RecyclerView shop_category_recyclerview;
    /**
     * Index into shopCategoryListMap of the highlighted category, starting at the first one; both
     * category views compare against it when drawing, and getGoodsList reads the fid at this
     * index.
     */
    private int selected_shop_category_position = 0;
    private FlowLayout shop_category_flowlayout;
    private ShopCategoryAdapter shopCategoryAdapter;
    private LinearLayoutManager shop_category_layoutManager;
    /**
     * Replaced in getShopsInfo by the list object taken from the response; ShopCategoryAdapter
     * keeps whatever list reference it was built with.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> shopCategoryListMap = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Set to true by swipe-refresh and load-more before they call getGoodsList and cleared at the
     * start of both callbacks, so neither trigger starts a second request while one is pending;
     * category taps and the first load do not set it.
     */
    private boolean loading=false;

    /**
     * 商品列表
     */
    private RLRecyclerView goodsListRecyclerView;
    private SwipeRefreshLayout swiperefreshlayout;
    private DoubleGoodsAdapter goodsListViewAdapter;
    /**
     * Created by the first full reload that gets a response; the append path calls
     * notifyDataSetChanged on it and so expects that reload to have happened already.
     */
    public GoodsListRecyclerViewAdapter goodsListRecyclerViewAdapter;
    /**
     * The goods currently shown; callbacks may clear it, append to it or swap in a new list, and
     * the adapter always reads this field, so a swapped list is seen at the next notify.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> goodsList = new ArrayList<>();
    /**
     * Recomputed at the start of every getGoodsList from the selected category; "0" when there are
     * no categories or the selected one has no usable fid.
     */
    private String fid = "0";

    public RetailShopHomepageActivity() {
    }

    /**
     * The shop id must be read before getShopsInfo builds its request, and the header views must
     * be bound before the request because its callback writes straight into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retail_shop_homepage);

        demo_material_loop_pager=(CoordinatorLayout) findViewById(R.id.demo_material_loop_pager);

        //获取店铺标识
        sid = getIntent().getStringExtra("suid");

        //初始化店铺信息布局
        initShopInfolayout();

        //获取店铺信息and商品列表
        getShopsInfo();
    }

    /**
     * 初始化店铺信息布局
     */
    private void initShopInfolayout() {
        // Binds the header views; the back button closes the screen and tapping the shop info
        // block opens RetailShopDetailActivity with the id under the key "sid", not the incoming
        // "suid".
        left_return_btn=(RelativeLayout)findViewById(R.id.left_return_btn);
        shop_info_linearlayout=(LinearLayout)findViewById(R.id.shop_info_linearlayout);
        title_name = (TextView) findViewById(R.id.title_name);
        shop_avatar_im=(ImageView)findViewById(R.id.shop_avatar_im);
        shop_name_tv=(TextView)findViewById(R.id.shop_name_tv);
        goods_num_tv=(TextView)findViewById(R.id.goods_num_tv);
        shop_ads_im=(ImageView)findViewById(R.id.shop_ads_im);

        left_return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetailShopHomepageActivity.this.finish();
            }
        });

        shop_info_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //店铺详情
                Intent intent = new Intent(RetailShopHomepageActivity.this, RetailShopDetailActivity.class);
                intent.putExtra("sid",sid);
                startActivity(intent);
            }
        });
        // The title is made visible at once, but its text arrives only when setShopInfo runs in
        // the response callback.
        title_name.setVisibility(View.VISIBLE);
    }

    /**
     * 获取店铺信息
     */
    private void getShopsInfo(){
        // Request body is the shop id plus the shared request parameters; "interface" is put after
        // putAll so it wins over any "interface" key those parameters carry.
        HashMap map = new HashMap();
        map.put("sid",sid);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_Retail_retailIndex);
        final String tast_json = JsonHelper.toJson(map);

        // The task runs the request with a progress bar and leaves its result in task.code and
        // task.mapLIST for the callback to read.
        final PublicGetMapTask task = new PublicGetMapTask(Constant.SHOW_PROGRESSBAR, RetailShopHomepageActivity.this, null, tast_json);

        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only code 1000 fills the screen; for any other code, or onFailed, nothing is
                // built, so the category views and the goods grid are never set up.
                if (task.code == 1000) {
                    LinkedHashTreeMap<String, Object> mapLIST = task.mapLIST;
                    if(mapLIST!=null && !mapLIST.equals("")&&mapLIST.size()>0){
                        //店铺信息
                        if (mapLIST.get("user") != null && !mapLIST.get("user").equals("")) {
                            LinkedHashTreeMap<String, Object>shopInfoMap = (LinkedHashTreeMap<String, Object>)mapLIST.get("user");
                            setShopInfo(shopInfoMap);
                        }

                        //商品种类
                        if (mapLIST.get("category") != null && !mapLIST.get("category").equals("")) {
                            // Clearing first empties the previous list, which an existing
                            // ShopCategoryAdapter still points at; the field then refers to the
                            // response's own list and initShopCategoryLayout builds a fresh
                            // adapter over it.
                            if(shopCategoryListMap!=null){
                                shopCategoryListMap.clear();
                            }
                            shopCategoryListMap=(ArrayList<LinkedHashTreeMap<String, Object>>)mapLIST.get("category");
                            //初始化商品种类布局
                            initShopCategoryLayout();
                        }
                        //初始化商品列表
                        initGoodsListRecyclerView();

                        //商品数量
                        int sales_volume = 0;
                        // The count may arrive as a float string, so it is parsed as float and
                        // truncated: "12.0" shows 12, while a missing, empty or non-positive value
                        // shows 0; a non-numeric value makes Float.parseFloat throw.
                        if (mapLIST.get("good_count") != null && !mapLIST.get("good_count").equals("") && Float.parseFloat(mapLIST.get("good_count").toString()) > 0) {
                            sales_volume = (int) (Float.parseFloat(mapLIST.get("good_count").toString()));
                        }
                        goods_num_tv.setText(sales_volume+"");

                        //广告
                        if(mapLIST.get("adv")!=null&&!mapLIST.get("adv").equals("")){
                            LinkedHashTreeMap<String, Object>shopAdvMap = (LinkedHashTreeMap<String, Object>)mapLIST.get("adv");
                            if(shopAdvMap.get("src")!=null&&!shopAdvMap.get("src").equals("")){
                                shop_ads_im.setVisibility(View.VISIBLE);
                                ImageLoader.setPicture(shopAdvMap.get("src").toString(),shop_ads_im, ImageView.ScaleType.CENTER_CROP);//读取网络图片
                                // Final copy so the click listener can read the ad map after this
                                // callback returns.
                                final LinkedHashTreeMap<String, Object> itemRecAdver=shopAdvMap;
                                shop_ads_im.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each ad field falls back to an empty string or 0 when
                                        // missing; adjump is parsed as float then truncated, so
                                        // "2.0" becomes 2.
                                        String src = "";
                                        if (itemRecAdver.get("src") != null && !itemRecAdver.get("src").equals("")) {
                                            src = itemRecAdver.get("src").toString();
                                        }
                                        int adjump = 0;
                                        if (itemRecAdver.get("adjump") != null && !itemRecAdver.get("adjump").equals("")) {
                                            adjump = (int) Float.parseFloat(itemRecAdver.get("adjump").toString());
                                        }
                                        String link = "";
                                        if (itemRecAdver.get("link") != null && !itemRecAdver.get("link").equals("")) {
                                            link = itemRecAdver.get("link").toString();
                                        }
                                        String the_aid = "";
                                        if (itemRecAdver.get("aid") != null && !itemRecAdver.get("aid").equals("")) {
                                            the_aid = itemRecAdver.get("aid").toString();
                                        }
                                        String shop_id = "";
                                        if (itemRecAdver.get("sid") != null && !itemRecAdver.get("sid").equals("")) {
                                            shop_id = itemRecAdver.get("sid").toString();
                                        }

                                        // The jump happens only when the ad still has an image
                                        // source; the coordinator layout, link, ad id and shop id
                                        // are passed through unchanged.
                                        if (src != null && !src.equals("")) {
                                            AdverJumpUtils.ADJump(RetailShopHomepageActivity.this, adjump,link, demo_material_loop_pager,the_aid,shop_id);
                                        }
                                    }
                                });
                            }else{
                                shop_ads_im.setVisibility(View.GONE);
                            }
                        }else{
                            shop_ads_im.setVisibility(View.GONE);
                        }
                    }
                } else if (task.code == 1001) {

                }
            }

            @Override
            public void onFailed() {

            }
        });
    }


    /**
     * 设置店铺信息
     * @param shopInfoMap
     */
    private void setShopInfo(LinkedHashTreeMap<String, Object> shopInfoMap) {
        // Shop name goes to both the header and the title; an empty name clears both, while a
        // missing logo leaves whatever image the avatar already had.
        if(shopInfoMap!=null&&!shopInfoMap.equals("")&&shopInfoMap.size()>0){

            //店铺名称
            if(shopInfoMap.get("appname")!=null&&!shopInfoMap.get("appname").equals("")){
                shop_name_tv.setText(shopInfoMap.get("appname").toString());
                title_name.setText(shopInfoMap.get("appname").toString());
            }else{
                shop_name_tv.setText("");
                title_name.setText("");
            }

            //店铺头像
            if(shopInfoMap.get("logo")!=null&&!shopInfoMap.get("logo").equals("")){
                ImageLoader.setPicture(shopInfoMap.get("logo").toString(),shop_avatar_im, ImageView.ScaleType.CENTER_CROP);//读取网络图片
            }
        }
    }

    /**
     * 初始化商品种类布局
     */
    private boolean IS_HORIZONTAL=true;
    /**
     * Binds the category views, sets up the horizontal strip over the current shopCategoryListMap,
     * wires the expand toggle and builds the chip layout; it runs again on every successful
     * getShopsInfo.
     */
    private void initShopCategoryLayout() {
        //商品种类
        shop_category_all_linearlayout=(LinearLayout)findViewById(R.id.shop_category_all_linearlayout);
        shop_category_all_tv=(ImageView)findViewById(R.id.shop_category_all_tv);
        shop_category_recyclerview=(RecyclerView)findViewById(R.id.shop_category_recyclerview);
        shop_category_flowlayout=(FlowLayout)findViewById(R.id.shop_category_flowlayout);


        // Horizontal orientation makes the strip scroll sideways, one row of categories.
        shop_category_layoutManager = new LinearLayoutManager(this);
        //设置横向查看
        shop_category_layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shop_category_recyclerview.setLayoutManager(shop_category_layoutManager);

        // The adapter is given the list object the field points at right now, so it must be built
        // after the field has been replaced.
        shopCategoryAdapter=new ShopCategoryAdapter(RetailShopHomepageActivity.this,shopCategoryListMap);
        shop_category_recyclerview.setAdapter(shopCategoryAdapter);
        shop_category_recyclerview.setItemAnimator(new DefaultItemAnimator());


        // IS_HORIZONTAL true means the strip is showing: a tap hides it, shows all categories as
        // chips and turns the arrow 0 to 180 degrees; the next tap reverses all of that.
        shop_category_all_linearlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(IS_HORIZONTAL){
                    IS_HORIZONTAL=false;
                    animationIvOpen(shop_category_all_tv);
                    shop_category_recyclerview.setVisibility(View.GONE);
                    shop_category_flowlayout.setVisibility(View.VISIBLE);
                }else{
                    IS_HORIZONTAL=true;
                    animationIvClose(shop_category_all_tv);
                    shop_category_flowlayout.setVisibility(View.GONE);
                    shop_category_recyclerview.setVisibility(View.VISIBLE);
                }
            }
        });

        //初始化流式布局
        initShopCategoryFlowLayout();
    }

    /**
     * 初始化流式布局
     */
    private void initShopCategoryFlowLayout() {
        // Rebuilds every chip from scratch; it is called after each selection so the highlighted
        // chip follows selected_shop_category_position.
        final int shop_category_list_size=shopCategoryListMap.size();

        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Old chips are removed first so repeated calls do not stack duplicates.
        shop_category_flowlayout.removeAllViews();

        for (int i=0;i<shop_category_list_size;i++){
            // Inflated against the flow layout without attaching, so it gets that parent's layout
            // params, and is added explicitly further down.
            View topic_view = inflater.inflate(R.layout.shop_category_item_layout, shop_category_flowlayout, false);//加载布局
            TextView shop_category_name_tv=(TextView)topic_view.findViewById(R.id.shop_category_name_tv);

            //名称
            if(shopCategoryListMap.get(i).get("classify")!=null&&!shopCategoryListMap.get(i).get("classify").equals("")){
                shop_category_name_tv.setText(""+shopCategoryListMap.get(i).get("classify").toString());
                shop_category_name_tv.setVisibility(View.VISIBLE);
            }else{
                shop_category_name_tv.setText("");
                shop_category_name_tv.setVisibility(View.GONE);
            }

            // Final copy of the loop index for the click listener below.
            final int the_position=i;
            topic_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chip tap stores the selection, redraws the chips and the strip so both
                    // highlight the same category, then reloads goods from offset 0 as a full
                    // reload.
                    selected_shop_category_position=the_position;
                    //刷新流式布局
                    initShopCategoryFlowLayout();
                    shopCategoryAdapter.notifyDataSetChanged();
                    getGoodsList(0,null,true);
                }
            });

            // Selected chip: white text on the filled main-tone shape; the rest use main-tone text
            // on the outlined shape.
            if(selected_shop_category_position==i){
                shop_category_name_tv.setTextColor(getResources().getColor(R.color.white));
                shop_category_name_tv.setBackgroundResource(R.drawable.shape_main_tone_bg);
            }else{
                shop_category_name_tv.setTextColor(getResources().getColor(R.color.main_tone));
                shop_category_name_tv.setBackgroundResource(R.drawable.shape_main_tone_line2);
            }

            // Right and bottom padding of 10dp and 8dp, converted to pixels, gives the spacing
            // between chips in the flow.
            topic_view.setPadding(0, 0, ServiceUtils.dip2px(this,10), ServiceUtils.dip2px(this,8));// 各边距
            shop_category_flowlayout.addView(topic_view);


        }
    }

    /**
     * 初始化商品列表
     */
    private void initGoodsListRecyclerView() {
        // Sets up the grid with swipe-to-refresh for a full reload and load-more for appending,
        // then starts the first full reload.
        goodsListRecyclerView=(RLRecyclerView)findViewById(R.id.goodsListRecyclerView);
        swiperefreshlayout = (SwipeRefreshLayout)findViewById(R.id.swiperefreshlayout);
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if(loading==false){
                    loading=true;
                    getGoodsList(0,null,true);
                }
            }
        });

        // Two columns, so goods show in pairs.
        goodsListRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        goodsListRecyclerView.setMode("refresh_mode_loadmore");

        goodsListRecyclerView.setAutoRefresh(false);

        goodsListRecyclerView.setOnRLListener(new RLRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(loading==false){
                    loading=true;
                    if(goodsList!=null){
                        // The current item count is the offset for the next page: with 20 items
                        // shown the request sends count 20, and since num is always 10 the next
                        // page is expected to start after them.
                        getGoodsList(goodsList.size(),null, false);
                    }
                }
            }
        });

        // The first load does not set loading, so a refresh or load-more fired before it returns
        // can start another request.
        getGoodsList(0,null, true);
    }

    /**
     * 查询商品
     *
     * @param count
     * @param IMGbtn
     */
    public void getGoodsList(int count, final View IMGbtn, final boolean is_ShowDialog) {
        // is_ShowDialog selects the mode: true replaces the list and stops the swipe spinner,
        // false appends and ends the load-more footer; count is the offset the caller computed.
        if (shopCategoryListMap != null && shopCategoryListMap.size() > 0) {
            // Reads fid from the selected category each time, so a category tap changes the filter
            // on the next request.
            if (shopCategoryListMap.get(selected_shop_category_position).get("fid") != null && !shopCategoryListMap.get(selected_shop_category_position).get("fid").equals("")) {
                fid = shopCategoryListMap.get(selected_shop_category_position).get("fid").toString();
            }else{
                fid="0";
            }
        }else{
            fid="0";
        }

        HashMap map = new HashMap();
        // Page size is fixed at 10 and count carries the caller's offset, 0 for full reloads.
        map.put("num",10);
        map.put("count", count);
        map.put("sid", sid);
        if(fid!=null&&!fid.equals("")){
            map.put("fid", fid);
        }else{
            map.put("fid", "0");
        }
        map.putAll(HttpRequest.getRequestParameters());
        // Put after putAll for the same reason as in getShopsInfo, so this interface key is the
        // one sent.
        map.put("interface", HttpURL.Interface_Retail_retailGetGoodCategory);

        final String tast_json = JsonHelper.toJson(map);
        final PublicGetMapTask task = new PublicGetMapTask(Constant.SHOW_PROGRESSBAR, this, null, tast_json);

        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
               // Cleared first so that whichever branch follows, a later refresh or load-more can
               // start.
               loading=false;
                if (task.code == 1000) {
                    // On a full reload the old items are dropped before the new page is merged, so
                    // the result replaces rather than extends them.
                    if (is_ShowDialog == true && goodsList != null) {
                        goodsList.clear();
                    }
                    LinkedHashTreeMap<String, Object> mapLIST = task.mapLIST;
                    if (mapLIST != null && mapLIST.size() != 0) {

                        if (mapLIST.get("goods") != null && !mapLIST.get("goods").equals("")) {
                            ArrayList<LinkedHashTreeMap<String, Object>> goodsListArray = new ArrayList<>();
                            // If "goods" is not an ArrayList the cast throws ClassCastException,
                            // which is caught and treated as an empty page.
                            try{
                                goodsListArray = (ArrayList<LinkedHashTreeMap<String, Object>>) mapLIST.get("goods");
                            }catch (Exception e){
                                goodsListArray=new ArrayList<LinkedHashTreeMap<String, Object>>();
                            }
                            // An empty page leaves the list untouched; otherwise items are
                            // appended, or a new list is made when the current one is empty, so a
                            // full reload of 10 items ends with exactly those 10.
                            if (goodsListArray != null && goodsListArray.size() > 0) {
                                if (goodsList != null && goodsList.size() != 0) {
                                    if (is_ShowDialog == true) {
                                        if (goodsList != null) {
                                            goodsList.clear();
                                        }
                                    }
                                    goodsList.addAll(goodsListArray);
                                } else {
                                    goodsList = new ArrayList<LinkedHashTreeMap<String, Object>>();
                                    goodsList.addAll(goodsListArray);
                                }
                            }
                        }
                    }
                } else {
                    // On a code other than 1000, a full reload replaces the list with an empty
                    // one, while a failed append keeps what is already shown.
                    if(is_ShowDialog==true){
                        goodsList = null;
                        goodsList = new ArrayList<LinkedHashTreeMap<String, Object>>();
                    }
                }
                // The adapter is created on the first full reload and only notified afterwards;
                // the append path ends the RLRecyclerView load-more state and notifies the same
                // adapter.
                if (is_ShowDialog == true) {
                    if (goodsListRecyclerViewAdapter == null) {
                        goodsListRecyclerViewAdapter = new GoodsListRecyclerViewAdapter();
                        goodsListRecyclerView.setAdapter(goodsListRecyclerViewAdapter);
                    } else {
                        goodsListRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    swiperefreshlayout.setRefreshing(false);
                } else {
                    goodsListRecyclerView.onComplete();
                    goodsListRecyclerViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed() {
                // On failure a full reload stops the spinner and sets a new adapter, which still
                // reads the unchanged goodsList, so earlier items stay visible.
                loading=false;
                if (is_ShowDialog == true) {
                    swiperefreshlayout.setRefreshing(false);
                    goodsListRecyclerViewAdapter = null;
                    goodsListRecyclerViewAdapter = new GoodsListRecyclerViewAdapter();
                    goodsListRecyclerView.setAdapter(goodsListRecyclerViewAdapter);
                } else {
                    goodsListRecyclerView.onComplete();
                    goodsListRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 商品列表
     */
    public class GoodsListRecyclerViewAdapter extends RecyclerView.Adapter<GoodsListRecyclerViewAdapter.ViewHolder> {

        /**
         * Inflater from the activity, used in addGoods to build the promotion tag views.
         */
        private final LayoutInflater mInflater;

        public int width;
        public int sum_width;

        /**
         * Looks up each row's subviews once when a row is inflated, so binding a recycled row
         * avoids repeated findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            private final LinearLayout goods_item_layout;//particulars_layout
            private final RelativeLayout image_lay;
            private final ImageView goods_image;
            private final TextView goods_content;
            private final FlowLayout the_cutmarketing_flowlayout;
            private final LinearLayout price_layout;
            private final TextView price;
            private final TextView price_decimal_part;
            private final LinearLayout balance_layout;
            private final TextView the_add_sign;
            private final TextView the_balance;
            private final TextView old_price;
            private final TextView sales_volume;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                goods_item_layout= (LinearLayout) view.findViewById(R.id.goods_item_layout);
                image_lay= (RelativeLayout) view.findViewById(R.id.image_lay);
                goods_image = (ImageView) view.findViewById(R.id.goods_image);
                goods_content = (TextView) view.findViewById(R.id.goods_content);
                the_cutmarketing_flowlayout = (FlowLayout) view.findViewById(R.id.the_cutmarketing_flowlayout);
                price_layout = (LinearLayout) view.findViewById(R.id.price_layout);
                price = (TextView) view.findViewById(R.id.price);
                price_decimal_part = (TextView) view.findViewById(R.id.price_decimal_part);
                balance_layout = (LinearLayout) view.findViewById(R.id.balance_layout);
                the_add_sign = (TextView) view.findViewById(R.id.the_add_sign);
                the_balance = (TextView) view.findViewById(R.id.the_balance);
                old_price = (TextView) view.findViewById(R.id.old_price);
                sales_volume = (TextView) view.findViewById(R.id.sales_volume);
            }
        }

        public GoodsListRecyclerViewAdapter() {
            // Built from the activity context rather than a parent, since it is used for tag views
            // added by hand.
            mInflater = LayoutInflater.from(RetailShopHomepageActivity.this);


        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // All binding is done by addGoods with this row's views; the listener set below covers
            // the whole row, while addGoods sets a separate one on goods_item_layout.
            addGoods(position, holder.goods_item_layout, holder.goods_image, holder.goods_content, holder.price, holder.price_decimal_part, holder.old_price, holder.sales_volume,
                    holder.price_layout, holder.balance_layout, holder.the_add_sign, holder.the_balance, holder.the_cutmarketing_flowlayout);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(v.getContext(), "Item Clicked!", Toast.LENGTH_SHORT).show();

                }
            });
        }

        //创建新View，被RecyclerView的LayoutManager所调用
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated against the RecyclerView without attaching, so the grid supplies the layout
            // params.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.retail_shop_goods_item, parent, false);

            return new ViewHolder(view);
        }


        @Override
        public int getItemCount() {
            // Reads the outer field on each call, so replacing goodsList in a callback is
            // reflected at the next notify.
            return goodsList == null ? 0 : goodsList.size();
        }

        /**
         * 加载商品
         *
         * @param position
         * @param goods_item_layout
         * @param goods_images
         * @param goods_content
         * @param price
         */
        public void addGoods(final int position, LinearLayout goods_item_layout, ImageView goods_images, TextView goods_content, TextView price, TextView price_decimal_part,
                             final TextView old_price, TextView sales_volume, LinearLayout price_layout, LinearLayout balance_layout, TextView the_add_sign, TextView the_balance, FlowLayout the_cutmarketing_flowlayout) {
            // Fills one row from goodsList at this position: title, image, sales count, price
            // split into whole and decimal parts, stock, promotion tags and the tap that opens
            // details.
            if (goodsList != null && goodsList.size() != 0) {


                //标题
                if (goodsList.get(position).get("gname") != null && !goodsList.get(position).get("gname").equals("")) {
                    goods_content.setText(goodsList.get(position).get("gname").toString());
                }else{
                    goods_content.setText("");
                }
                // Even positions start with the tag area visible and odd ones hidden; the tag code
                // below shows it again whenever the item has tags, so position 1 with tags still
                // shows them.
                if (position % 2 == 0) {
                    the_cutmarketing_flowlayout.setVisibility(View.VISIBLE);
                }else{
                    the_cutmarketing_flowlayout.setVisibility(View.GONE);
                }
                String imgUrl="";
                if (goodsList.get(position).get("gimg") != null && !goodsList.get(position).get("gimg").equals("")) {
                    imgUrl = goodsList.get(position).get("gimg").toString();
                }
                ImageLoader.setPicture(imgUrl, goods_images, ImageView.ScaleType.CENTER_CROP);//读取网络图片

                //商品销量
                int sales_volume_shu = 0;
                if (goodsList.equals("2")) {//转售商品
                    if (goodsList.get(position).get("sharecount") != null && !goodsList.get(position).get("sharecount").equals("") && Float.parseFloat(goodsList.get(position).get("sharecount").toString()) != 0) {
                        sales_volume_shu = (int) (Float.parseFloat(goodsList.get(position).get("sharecount").toString()));
                    }
                    sales_volume.setText(String.format(getResources().getString(R.string.share_volume), sales_volume_shu));//的转售量
                } else {
                    // Sales may arrive as "35.0" and are truncated to 35; missing or zero gives 0,
                    // formatted into the sales_volume string.
                    if (goodsList.get(position).get("sales") != null && !goodsList.get(position).get("sales").equals("") && Float.parseFloat(goodsList.get(position).get("sales").toString()) != 0) {
                        sales_volume_shu = (int) (Float.parseFloat(goodsList.get(position).get("sales").toString()));
                    }
                    sales_volume.setText(String.format(getResources().getString(R.string.sales_volume), sales_volume_shu));//的销量
                }

                //优惠价格
                float dprice = 0;
                if (goodsList.get(position).get("dprice") != null && !goodsList.get(position).get("dprice").equals("") && Float.parseFloat(goodsList.get(position).get("dprice").toString()) != 0) {
                    dprice = (float) (Float.parseFloat(goodsList.get(position).get("dprice").toString()));
                }
                //原价格
                float prices = 0;
                if (goodsList.get(position).get("price") != null && !goodsList.get(position).get("price").equals("") && Float.parseFloat(goodsList.get(position).get("price").toString()) != 0) {
                    prices = (float) (Float.parseFloat(goodsList.get(position).get("price").toString()));
                }

                // The struck-through original price appears only when both a discount price and an
                // original price are non-zero. Without a discount price the original price is shown
                // as the main price: price 30 with no dprice shows 30.
                if (dprice != 0 && prices != 0) {
                    // The original price gets the currency symbol and the shared decimal format
                    // before it is struck through.
                    old_price.setVisibility(View.VISIBLE);

                    old_price.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(prices)); // 原價

                    // The strike-through flag is ORed in so the paint's other flags stay set.
                    old_price.getPaint().setFlags(old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
                } else {
                    old_price.setVisibility(View.GONE);
                    if (dprice == 0) {
                        dprice = prices;
                    }
                }
                // The shown price is split with floor: 19.9 puts "19" in price, and the part after
                // the dot comes from ServiceUtils.floatTakeDecimal applied to 19.9 and 19.
                int dprice_int = (int) Math.floor(dprice);//向下取整
                price.setText(dprice_int + "");
                price_decimal_part.setText("." + ServiceUtils.floatTakeDecimal(dprice, dprice_int));

                //商品库存
                int balance = 0;
                if (goodsList.get(position).get("balance") != null && !goodsList.get(position).get("balance").equals("") && Float.parseFloat(goodsList.get(position).get("balance").toString()) != 0) {
                    balance = (int) Float.parseFloat(goodsList.get(position).get("balance").toString());
                }
                // With stock the balance is shown, and the price with its plus sign only when the
                // price is above 0, so an item priced 0 with 50 in stock shows just the balance;
                // without stock only the price shows.
                if (balance > 0) {//有库存
                    balance_layout.setVisibility(View.VISIBLE);
                    if (dprice > 0) {
                        price_layout.setVisibility(View.VISIBLE);
                        the_add_sign.setVisibility(View.VISIBLE);
                    } else {
                        price_layout.setVisibility(View.GONE);
                        the_add_sign.setVisibility(View.GONE);
                    }
                    the_balance.setText("" + balance + "");
                } else {//没有库存
                    balance_layout.setVisibility(View.GONE);
                    price_layout.setVisibility(View.VISIBLE);
                }

                //促销标签
                the_cutmarketing_flowlayout.removeAllViews();
                if (goodsList.get(position).get("cutmarketing") != null && !goodsList.get(position).get("cutmarketing").equals("")) {
                    // Each tag is a map; tags without a marketing_name are skipped and add no
                    // view.
                    ArrayList<LinkedHashTreeMap<String, Object>> cutmarketingArrayList = (ArrayList<LinkedHashTreeMap<String, Object>>) goodsList.get(position).get("cutmarketing");
                    if (cutmarketingArrayList != null && cutmarketingArrayList.size() != 0) {
                        the_cutmarketing_flowlayout.setVisibility(View.VISIBLE);
                        the_cutmarketing_flowlayout.removeAllViews();
                        for (int i = 0; i < cutmarketingArrayList.size(); i++) {
                            if (cutmarketingArrayList.get(i).get("marketing_name") != null && !cutmarketingArrayList.get(i).get("marketing_name").equals("")) {
                                String marketing_name = cutmarketingArrayList.get(i).get("marketing_name").toString();

                                View topic_view = mInflater.inflate(R.layout.goods_sales_promotion_item_textview2, the_cutmarketing_flowlayout, false);//加载布局
                                TextView the_type = (TextView) topic_view.findViewById(R.id.the_type);
                                String marketing_type = "";
                                if (cutmarketingArrayList.get(i).get("marketing_type") != null && !cutmarketingArrayList.get(i).get("marketing_type").equals("")) {
                                    marketing_type = cutmarketingArrayList.get(i).get("marketing_type").toString();
                                }
                                // Tag background by marketing_type: "3" pink, "2" yellow, anything
                                // else, including missing, main tone.
                                if (marketing_type.equals("3")) {
                                    the_type.setBackgroundResource(R.drawable.gradient_ellipse_pink_background_bg);
                                } else if (marketing_type.equals("2")) {
                                    the_type.setBackgroundResource(R.drawable.gradient_ellipse_yellow_background_bg);
                                } else {
                                    the_type.setBackgroundResource(R.drawable.gradient_ellipse_maintone_background_bg);
                                }
                                the_type.setText(marketing_name);
                                the_cutmarketing_flowlayout.addView(topic_view);
                            }
                        }

                    }

                }


                // The tap plays a slight shrink on the row and opens GoodsDetailsActivity with the
                // goods id and empty "from" and "pid" extras; an item without gid only plays the
                // shrink.
                goods_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.98F);

                        // position is the one captured at bind time and is looked up in goodsList
                        // when the tap happens.
                        if (goodsList.get(position).get("gid") != null && !goodsList.get(position).get("gid").equals("")) {
                            Intent intent = new Intent(RetailShopHomepageActivity.this, GoodsDetailsActivity.class);
                            intent.putExtra("gid", goodsList.get(position).get("gid").toString());
                            intent.putExtra("from","");
                            intent.putExtra("pid","");//分享人ID
                            startActivity(intent);
                        }

                    }
                });
            }
        }

    }
    //商品种类适配器
    public class ShopCategoryAdapter extends RecyclerView.Adapter<ShopCategoryAdapter.ShopCategoryHolder>{
        /**
         * Holds the list reference given at construction and hides the activity field of the same
         * name, so after getShopsInfo swaps the field this adapter sees the new list only once a
         * new adapter is built.
         */
        private final ArrayList<LinkedHashTreeMap<String, Object>> shopCategoryListMap;
        private LayoutInflater inflater;

        public ShopCategoryAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> shopCategoryListMap) {
            //加载布局
            inflater = LayoutInflater.from(context);
            this.shopCategoryListMap = shopCategoryListMap;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the strip shows no items.
            return shopCategoryListMap==null ? 0 : shopCategoryListMap.size();
        }

        /**
         * Shows the category name, hides the label when the name is missing, and highlights the
         * label when this position is the selected one.
         */
        @Override
        public void onBindViewHolder(final ShopCategoryHolder holder, final int position) {

            //名称
            if(shopCategoryListMap.get(position).get("classify")!=null&&!shopCategoryListMap.get(position).get("classify").equals("")){
                holder.shopCategoryNameTv.setText(""+shopCategoryListMap.get(position).get("classify").toString());
                holder.shopCategoryNameTv.setVisibility(View.VISIBLE);
            }else{
                holder.shopCategoryNameTv.setText("");
                holder.shopCategoryNameTv.setVisibility(View.GONE);
            }

            // A tap takes the holder's current layout position as the selection, scrolls the strip
            // so the position captured at bind is at the start edge, then redraws the chips and
            // the strip and reloads goods from offset 0.
            holder.shopCategoryNameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selected_shop_category_position=holder.getLayoutPosition();

                    shop_category_layoutManager.scrollToPositionWithOffset(position, 0);
                    shop_category_layoutManager.setStackFromEnd(true);

                    //刷新流式布局
                    initShopCategoryFlowLayout();
                    shopCategoryAdapter.notifyDataSetChanged();
                    getGoodsList(0,null,true);
                }
            });

            // Same selected and unselected styling as the chips in the flow layout, so both views
            // match.
            if(selected_shop_category_position==position){
                holder.shopCategoryNameTv.setTextColor(getResources().getColor(R.color.white));
                holder.shopCategoryNameTv.setBackgroundResource(R.drawable.shape_main_tone_bg);
            }else{
                holder.shopCategoryNameTv.setTextColor(getResources().getColor(R.color.main_tone));
                holder.shopCategoryNameTv.setBackgroundResource(R.drawable.shape_main_tone_line2);
            }
        }
        @Override
        public ShopCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item root's layout attributes are not applied and
            // RecyclerView gives it default layout params.
            View view=inflater.inflate(R.layout.shop_category_item_layout, null);

            ShopCategoryHolder holder=new ShopCategoryHolder(view);

            return holder;
        }

        public class ShopCategoryHolder extends RecyclerView.ViewHolder {

            TextView shopCategoryNameTv;

            public ShopCategoryHolder(View itemView) {
                super(itemView);
                // Each strip item shows only the category name label.
                shopCategoryNameTv = (TextView) itemView.findViewById(R.id.shop_category_name_tv);
            }
        }
    }


    /**
     * 气泡滑动效果动画
     * @param mHiddenView 需要隐藏的view
     * @param i  起始高度
     */
    private int mHiddenViewMeasuredHeight=0;
    /**
     * Makes the view visible and grows its height from i up to mHiddenViewMeasuredHeight.
     */
    private void animateOpen(View mHiddenView,int i) {
        mHiddenView.setVisibility(View.VISIBLE);
        ValueAnimator animator = createDropAnimator(mHiddenView, i, mHiddenViewMeasuredHeight);
        animator.start();
    }
    /**
     * Shrinks the view from its current height down to i; when the animation ends it hides the
     * view and shows the category strip again.
     */
    private void animateClose(final View mHiddenView,int i) {
        int origHeight = mHiddenView.getHeight();
        ValueAnimator animator = createDropAnimator(mHiddenView, origHeight, i);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHiddenView.setVisibility(View.GONE);
                shop_category_recyclerview.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }
    /**
     * Animates an int from start to end and writes each value into the view's layout height;
     * setLayoutParams is called every frame so the new height is laid out, for example 0 to 120
     * pixels grows the view step by step.
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
    //图标向上转动
    private void animationIvClose(ImageView expandbtn) {
        //箭头向上转动
        RotateAnimation rotate = new RotateAnimation(180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Fill-after keeps the arrow at 0 degrees once the rotation ends instead of snapping back
        // to its starting angle, over 100 ms.
        rotate.setFillAfter(true);
        rotate.setDuration(100);
        expandbtn.startAnimation(rotate);
    }
    //图标向下转动
    private void animationIvOpen(ImageView expandbtn) {

        //箭头向下转动
        RotateAnimation rotate = new RotateAnimation(0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Fill-after keeps the arrow turned 180 degrees after this 100 ms rotation, until
        // animationIvClose turns it back.
        rotate.setFillAfter(true);
        rotate.setDuration(100);
        expandbtn.startAnimation(rotate);
    }
}
