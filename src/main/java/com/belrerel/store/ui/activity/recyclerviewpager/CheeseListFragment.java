/*
 * Shows a two-column staggered grid of goods loaded from the server in pages, with pull-to-refresh
 * and load-more on scroll. onCreate reads fid, sid and index from the arguments, onCreateView
 * inflates the layout and wires the refresh and scroll listeners, and onStart then calls lazyLoad
 * to request the first page. When a response comes back with code 1000, the returned "goods" maps
 * are merged into goodsList and a fresh adapter is installed over that list. The nested adapter
 * binds each map's keys to a card view and reads resources through the static context set in
 * onAttach.
 */
package com.belrerel.store.ui.activity.recyclerviewpager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.fragment.BaseFragment;
import com.belrerel.store.ui.view.FlowLayout;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheeseListFragment extends BaseFragment {
    /**
     * Set in onAttach to the host activity and read by the static adapter for inflation, resources
     * and starting the detail screen, so an adapter can only be built after some instance has
     * attached; each attach overwrites it.
     */
    private static Context context;
    private String fid,sid;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * index is parsed from the "index" argument string in onCreate, and is 0 when that string is
     * missing or empty.
     */
    private int index,mIndex;
    /**
     * loading keeps the scroll listener from sending a second load-more request while one is
     * pending; both task callbacks clear it, together with start.
     */
    private boolean loading=false,start=false;
    /**
     * Rows are maps keyed by the server's field names; the adapter built in setupRecyclerView
     * holds this same list object.
     */
    private ArrayList<LinkedHashTreeMap<String,Object>> goodsList=new ArrayList<>();
    private View fragment_cheese_list;
    /**
     * Set once the view is inflated, so onStart only requests data after the views used by the
     * callbacks exist.
     */
    private boolean  isPrepare ;
    private void initView(){
        swiperefreshlayout=fragment_cheese_list.findViewById(R.id.swiperefreshlayout);
        recyclerview=fragment_cheese_list.findViewById(R.id.recyclerview);
        swiperefreshlayout.setColorSchemeColors(0xffff0000, 0xff0000ff);
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for offset 0 with isRefresh true, so a non-empty page
                // replaces the current items instead of being appended.
                getGoodsList(0,fragment_cheese_list,true);
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This is the adapter's item count, so lastPosition - 1 is the position of the
                // last item.
                int lastPosition = staggeredGridLayoutManager.getItemCount();
                // With two spans this returns one last visible position per span, and the loop
                // keeps the larger; for example [8, 9] gives 9.
                int[] lastVisible = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                int lastVisiblePosition = -1;
                for (int p : lastVisible) {
                    lastVisiblePosition = Math.max(lastVisiblePosition, p);
                }
                // Loads more only while scrolling down, with no request pending, once the last
                // item is visible; with 10 items and last visible position 9, a request with count
                // 10 is sent.
                if (!loading && dy > 0 && lastVisiblePosition >= lastPosition - 1){
                    loading = true;
                    swiperefreshlayout.setRefreshing(true);
                    // The current list size is sent as the offset, so the next page continues
                    // after the items already held.
                    getGoodsList(goodsList.size(), fragment_cheese_list, false);
                }
            }
        });
    }
    /**
     * Only "index" is stored here; fid and sid stay null unless the caller adds them to the
     * arguments, in which case fid is sent as "0" and sid is put into the request as null.
     */
    public static CheeseListFragment newInstance(String index) {
        CheeseListFragment fragment = new CheeseListFragment();
        Bundle args = new Bundle();
        args.putString("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after every code-1000 response, replacing the layout manager and adapter each time; the
     * scroll listener reads the staggeredGridLayoutManager field assigned here.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        staggeredGridLayoutManager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(new GoodsListRecyclerViewAdapter(goodsList));
    }
    /**
     * Builds a request with a page size of 10 under "num" and the offset under "count", serializes
     * it to JSON and runs it through PublicGetMapTask with Container cast to ViewGroup; isRefresh
     * decides whether existing items are dropped when the page arrives.
     */
    public void getGoodsList(final int count, final View Container, final boolean isRefresh){
        Map<String,Object>map=new HashMap<String, Object>();
        map.put("num",10);
        map.put("count",count);
        map.put("sid",sid);
        // A null or empty fid is sent as "0".
        if (fid!=null&&!fid.equals("")){
            map.put("fid",fid);
        }else{
            map.put("fid","0");
        }
        // Added after the paging keys, so any key of the same name in the common parameters
        // overwrites them; "interface" is put last and so always keeps this value.
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface",HttpURL.Interface_Retail_retailGetGoodCategory);
        String json=JsonHelper.toJson(map);
        final PublicGetMapTask task=new PublicGetMapTask("",getActivity(),(ViewGroup) Container,json);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Both flags are reset before the result code is checked, so a later scroll can
                // start another load whatever the outcome.
                start = false;
                loading = false;
                // Only code 1000 changes the list and rebuilds the adapter; any other code just
                // stops the spinner.
                if (task.code==1000) {
                    LinkedHashTreeMap<String,Object>mapLIST=task.mapLIST;
                    if (mapLIST!=null&&mapLIST.size()!=0){
                        if (mapLIST.get("goods")!=null&&!mapLIST.get("goods").equals("")){
                            ArrayList<LinkedHashTreeMap<String, Object>>array = null;
                            try {
                                // If "goods" is not an ArrayList the cast throws, the catch
                                // substitutes an empty list, and nothing is added.
                                array = (ArrayList<LinkedHashTreeMap<String, Object>>) mapLIST.get("goods");
                            }catch (Exception e){
                                array=new ArrayList<>();
                            }
                            // An empty page leaves goodsList unchanged, so a refresh that returns
                            // no goods keeps the items already shown.
                            if (array!=null&&array.size()>0){
                                // With items already held, a refresh clears them before appending
                                // and a load-more appends; with none, a new list is created, and
                                // the adapter built next wraps that new list.
                                if (goodsList!=null&&goodsList.size()!=0){
                                    if (isRefresh&&goodsList!=null){
                                        goodsList.clear();
                                    }
                                    goodsList.addAll(array);
                                }else{
                                    goodsList=new ArrayList<>();
                                    goodsList.addAll(array);
                                }
                            }
                        }
                    }
                    // Called even when no goods came back, so every code-1000 response installs a
                    // new adapter instead of notifying the existing one.
                    setupRecyclerView(recyclerview);
                }
                swiperefreshlayout.setRefreshing(false);
            }

            @Override
            public void onFailed() {
                start = false;
                loading = false;
                swiperefreshlayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        getGoodsList(0, fragment_cheese_list,true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the activity, not the context argument, into the static field used by the
        // adapter.
        CheeseListFragment.context=getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fid=bundle.getString("fid");
            sid=bundle.getString("sid");
            String from=bundle.getString("index");
            // A non-empty "index" must be a decimal integer string, or Integer.valueOf throws
            // NumberFormatException.
            if (from!=null&&!from.equals("")){
                index=Integer.valueOf(from);
            }else{
                index=0;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_ attributes of the layout's root element are not
        // applied.
        fragment_cheese_list= inflater.inflate(R.layout.fragment_cheese_list, null);
        initView();
        isPrepare = true;
        return fragment_cheese_list;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState!=null){
            outState.putString("fid",fid);
            outState.putString("sid",sid);
            outState.putInt("index",index);
        }
    }

    @Override
    public void onStart() {
        // Because this runs on every start once the view exists, returning to the fragment
        // re-fetches page 0 and replaces the loaded items.
        super.onStart();
        //判断是否已经准备好
        if(isPrepare){
            //调用懒加载方法
            lazyLoad();
        }
    }
    /**
     * Binds each goods map to a retail_shop_goods_item card; it keeps the list reference it is
     * given, so items added to that list appear on the next bind.
     */
    public static class  GoodsListRecyclerViewAdapter
            extends RecyclerView.Adapter<GoodsListRecyclerViewAdapter.ViewHolder> {
        private final LayoutInflater mInflater;
        private final ArrayList<LinkedHashTreeMap<String,Object>> itemsList;
        /**
         * Last measured image box width and its rounded value, written by the pre-draw listener;
         * the fields are shared by every row.
         */
        public int width;
        public int sum_width;

        public GoodsListRecyclerViewAdapter( ArrayList<LinkedHashTreeMap<String,Object>> items ) {
            this.itemsList = items;
            // Reads the static context, so construction needs an attached fragment first.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Fills one card from the map at position; numeric fields are parsed with Float.parseFloat
         * from their string form, so non-numeric text throws NumberFormatException, while missing,
         * empty or zero values leave 0.
         */
        public void addGoods(final int position, LinearLayout goods_item_layout, final ImageView goods_image, TextView goods_content,
                             TextView price, TextView price_decimal_part, TextView old_price, TextView sales_volume,
                             LinearLayout price_layout, LinearLayout balance_layout, TextView the_add_sign, TextView the_balance,
                             FlowLayout the_cutmarketing_flowlayout){
            if (itemsList!=null&&itemsList.size()!=0){
                if (itemsList.get(position).get("gname")!=null&&!itemsList.get(position).get("gname").equals("")){
                    goods_content.setText(itemsList.get(position).get("gname").toString());
                }else{
                    goods_content.setText("");
                }
                // Even positions show the promotion box and odd ones hide it before its children
                // are cleared; the cutmarketing block below shows it again whenever tags exist, so
                // an even position with no tags shows an empty box.
                if (position%2==0){
                    the_cutmarketing_flowlayout.setVisibility(View.VISIBLE);
                }else{
                    the_cutmarketing_flowlayout.setVisibility(View.GONE);
                }
                the_cutmarketing_flowlayout.removeAllViews();
                String gimg="";
                if (itemsList.get(position).get("gimg")!=null&&!itemsList.get(position).get("gimg").equals("")){
                    gimg=itemsList.get(position).get("gimg").toString();
                }
                // A missing image passes the empty string to ImageLoader.
                ImageLoader.setPicture(gimg,goods_image, ImageView.ScaleType.CENTER_CROP);
                if (itemsList.equals("2")){
                    int sales=0;
                    if (itemsList.get(position).get("sharecount")!=null&&!itemsList.get(position).get("sharecount").equals("")){
                        if (Float.parseFloat(itemsList.get(position).get("sharecount").toString())!=0){
                            sales= (int) Float.parseFloat(itemsList.get(position).get("sharecount").toString());
                        }
                    }
                    sales_volume.setText(String.format(CheeseListFragment.context.getResources().getString(R.string.share_volume),sales));
                }else{
                    int sales=0;
                    if (itemsList.get(position).get("sales")!=null&&!itemsList.get(position).get("sales").equals("")){
                        if (Float.parseFloat(itemsList.get(position).get("sales").toString())!=0){
                            // Sales are truncated toward zero; "12.7" shows as 12.
                            sales= (int) Float.parseFloat(itemsList.get(position).get("sales").toString());
                        }
                    }
                    sales_volume.setText(String.format(CheeseListFragment.context.getResources().getString(R.string.sales_volume),sales));
                }
                float old_prices=0.00F;
                if (itemsList.get(position).get("dprice")!=null&&!itemsList.get(position).get("dprice").equals("")){
                    if (Float.parseFloat(itemsList.get(position).get("dprice").toString())!=0){
                        old_prices=Float.parseFloat(itemsList.get(position).get("dprice").toString());
                    }
                }
                float priceValue=0.00F;
                if (itemsList.get(position).get("price")!=null&&!itemsList.get(position).get("price").equals("")){
                    if (Float.parseFloat(itemsList.get(position).get("price").toString())!=0){
                        priceValue=Float.parseFloat(itemsList.get(position).get("price").toString());
                    }
                }

                // When both dprice and price are non-zero, the struck-through label shows price
                // and the large label shows dprice; otherwise the struck label is hidden and the
                // large label shows price.
                if (old_prices!=0&&priceValue!=0){
                    old_price.setVisibility(View.VISIBLE);
                    old_price.setText(context.getResources().getString(R.string.currency_symbol)+ Constant.decimalFormat.format(priceValue));
                    // The strike-through flag is ORed into the paint's existing flags.
                    old_price.getPaint().setFlags(old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }else{
                    old_price.setVisibility(View.GONE);
                    old_prices=priceValue;
                }
                // The integer part comes from floor, for example 79.9 gives 79, and the digits
                // after the point come from ServiceUtils.floatTakeDecimal given the full value and
                // that integer part.
                int price_integer_part =(int)Math.floor(old_prices);
                price.setText(price_integer_part + "");
                price_decimal_part.setText("."+ ServiceUtils.floatTakeDecimal(old_prices,price_integer_part));
                int balances=0;
                if (itemsList.get(position).get("balance")!=null&&!itemsList.get(position).get("balance").equals("")){
                    if (Float.parseFloat(itemsList.get(position).get("balance").toString())!=0){
                        balances= (int) Float.parseFloat(itemsList.get(position).get("balance").toString());
                    }
                }
                // With a positive balance the balance box shows, and the price and "+" show only
                // when the price is above 0, so a balance-only item shows just the balance;
                // without a balance the price shows and the "+" visibility is left as it was.
                if (balances>0){
                    balance_layout.setVisibility(View.VISIBLE);
                    if (old_prices>0){
                        price_layout.setVisibility(View.VISIBLE);
                        the_add_sign.setVisibility(View.VISIBLE);
                    }else{
                        price_layout.setVisibility(View.GONE);
                        the_add_sign.setVisibility(View.GONE);
                    }
                    the_balance.setText(balances+"");
                }else{
                    balance_layout.setVisibility(View.GONE);
                    price_layout.setVisibility(View.VISIBLE);
                }
                //处理促销活动文字
                if (itemsList.get(position).get("cutmarketing")!=null&&!itemsList.get(position).get("cutmarketing").equals("")){
                    // cutmarketing is read as a list of maps; entries with no marketing_name add
                    // no tag.
                    ArrayList<LinkedHashTreeMap<String,Object>> cutmarketingList= (ArrayList<LinkedHashTreeMap<String, Object>>) itemsList.get(position).get("cutmarketing");
                    if (cutmarketingList!=null&&cutmarketingList.size()!=0){
                        the_cutmarketing_flowlayout.setVisibility(View.VISIBLE);
                        the_cutmarketing_flowlayout.removeAllViews();
                        for (int i = 0; i <cutmarketingList.size() ; i++) {
                            if (cutmarketingList.get(i).get("marketing_name")!=null&&!cutmarketingList.get(i).get("marketing_name").equals("")){
                                String value=cutmarketingList.get(i).get("marketing_name").toString();
                                View tb=mInflater.inflate(R.layout.goods_sales_promotion_item_textview2,the_cutmarketing_flowlayout,false);
                                TextView the_type=tb.findViewById(R.id.the_type);
                                String type="";
                                if (cutmarketingList.get(i).get("marketing_type")!=null&&!cutmarketingList.get(i).get("marketing_type").equals("")){
                                    type=cutmarketingList.get(i).get("marketing_type").toString();
                                }
                                // marketing_type "3" gets the pink background, "2" the yellow one
                                // and anything else, including a missing type, the main-tone one.
                                if(type.equals("3")){
                                    the_type.setBackgroundResource(R.drawable.gradient_ellipse_pink_background_bg);
                                }else if(type.equals("2")){
                                    the_type.setBackgroundResource(R.drawable.gradient_ellipse_yellow_background_bg);
                                }else{
                                    the_type.setBackgroundResource(R.drawable.gradient_ellipse_maintone_background_bg);
                                }
                                the_type.setText(value);
                                the_cutmarketing_flowlayout.addView(tb);
                            }
                        }
                    }
                }
                // The listener captures the position at bind time and opens the detail screen with
                // gid and empty "from" and "pid" extras; with no gid only the click animation
                // runs.
                goods_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.98F);
                        if (itemsList.get(position).get("gid")!=null&&!itemsList.get(position).get("gid").equals("")){
                            Intent intent = new Intent(context, GoodsDetailsActivity.class);
                            intent.putExtra("gid",itemsList.get(position).get("gid").toString());
                            intent.putExtra("from","");
                            intent.putExtra("pid","");
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }

        public static final int TYPE_ITEM = 1;
        public static final int TYPE_FOOTER = 2;

        @Override
        public int getItemCount() {
            return itemsList == null ? 0:itemsList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The last position reports TYPE_FOOTER and all others TYPE_ITEM, so with 10 items
            // position 9 is the footer; onCreateViewHolder ignores viewType, so every row uses the
            // same layout.
            return (position+1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final RelativeLayout image_lay = holder.image_lay;
            // Runs once per bind: the listener removes itself and sets the image box height to its
            // measured width, with a floor of 150 dp, so the box is square once it is wider than
            // 150 dp; returning true lets the frame draw.
            image_lay.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    image_lay.getViewTreeObserver().removeOnPreDrawListener(this);
                    width = image_lay.getMeasuredWidth();
                    // width is already an int, so adding 0.5 and casting back leaves it unchanged.
                    sum_width = (int) (width + 0.5f);
                    // 150 dp in pixels, rounded; at a density of 3 this is 450 px.
                    int l= Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, CheeseListFragment.context.getResources().getDisplayMetrics()));
                    // The cast requires image_lay's parent to be a LinearLayout.
                    LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)image_lay.getLayoutParams();
                    if (sum_width<l){
                        params.height=l;
                    }else{
                        params.height=sum_width;
                    }
                    image_lay.setLayoutParams(params);
                    return true;
                }
            });
            addGoods(position,holder.goods_item_layout,holder.goods_image, holder.goods_content,
                    holder.price,holder.price_decimal_part,holder.old_price,holder.sales_volume,
                    holder.price_layout,holder.balance_layout,holder.the_add_sign,holder.the_balance,
                    holder.the_cutmarketing_flowlayout);
            // The row root shows a short toast when clicked, passed through VdsAgent.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Toast toast = Toast.makeText(v.getContext(), "Item Clicked!", Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            });
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 加载
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.retail_shop_goods_item, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * Looks up each child view once, when the holder is created, so binding does not search
         * the view tree again.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final LinearLayout goods_item_layout;
            public final RelativeLayout image_lay;
            public final ImageView goods_image;
            public final TextView goods_content;
            public final TextView price,price_decimal_part;
            public final TextView old_price,sales_volume;
            public final LinearLayout price_layout,balance_layout;
            public final TextView the_add_sign,the_balance;
            public final FlowLayout the_cutmarketing_flowlayout;
            public ViewHolder(View Item) {
                super(Item);
                mView = Item;
                goods_item_layout=Item.findViewById(R.id.goods_item_layout);
                image_lay=Item.findViewById(R.id.image_lay);
                goods_image = (ImageView) Item.findViewById(R.id.goods_image);
                goods_content = (TextView) Item.findViewById(R.id.goods_content);
                the_cutmarketing_flowlayout= Item.findViewById(R.id.the_cutmarketing_flowlayout);
                price_layout= (LinearLayout) Item.findViewById(R.id.price_layout);
                price = (TextView) Item.findViewById(R.id.price);
                price_decimal_part = (TextView) Item.findViewById(R.id.price_decimal_part);
                balance_layout= (LinearLayout) Item.findViewById(R.id.balance_layout);
                the_add_sign = (TextView) Item.findViewById(R.id.the_add_sign);
                the_balance = (TextView) Item.findViewById(R.id.the_balance);
                old_price=Item.findViewById(R.id.old_price);
                sales_volume=Item.findViewById(R.id.sales_volume);
            }
        }

        class SimpleViewHolder extends RecyclerView.ViewHolder {
            public SimpleViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
