/*
 * Shows the product part of a goods detail page: it fetches one product by gid and pid and fills
 * an image pager with dots, name, description, prices, balance, presale label, sales count,
 * minimum quantity, a flash-sale countdown, a shop row, a promotion list, spec text and a detail
 * web view. Arguments arrive through newInstance or updateArguments and are read back in onCreate.
 * onCreateView builds the views and sets their default visibilities, and each onStart calls
 * getGoodsDetail with the stored gid and pid. The success callback writes the server map into the
 * views and stores values that other members read later: picList for the image viewer, suid for
 * the shop jump, selected_pid for the message to the host handler, and start_time and end_time for
 * the countdown. The countdown handler reschedules itself every second until the stopThread flag
 * is set, either after the end time has passed or in onDestroy.
 */
package com.belrerel.store.ui.activity.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.StartEarlyTimeCounterUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.ImagePagerActivity;
import com.belrerel.store.ui.adapter.CutmarketingItemAdapter;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store.ui.view.loadmore.PullUpToLoadMore;
import com.belrerel.store.ui.view.textwatcher.RotateTextView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情页 -- 商品内容
 *
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
@Instrumented
public class FragmentTypeGoods extends Fragment implements View.OnClickListener {
    // Set in onAttach from getActivity(); onCreateView casts it to Activity to reach the window
    // manager, and it is also the context for new views, toasts, the promotion adapter and the
    // image viewer intent.
    private Context context;
    // Root view inflated in onCreateView; initview finds every child through it, and the promotion
    // adapter receives it as well.
    private View view;
    /**
     * 屏幕宽度
     */
    private int screenWidth = 0;
    private ImageView the_nohave_image;
    // Pull-up container between the basic info and the web detail; its scroll listener swaps the
    // hint text and toggles return_to_top, and onClick scrolls it back to the top.
    private PullUpToLoadMore ptlm;
    // The host's handler, passed to newInstance and again to updateArguments.
    private Handler handler;// 更改属性
    private ViewPager adViewPager;
    // 点点点布局
    private ViewGroup group;
    // Flash-sale start and end in seconds since the epoch, parsed from the server's start and end
    // values; handler_time compares end_time with System.currentTimeMillis() / 1000, so both must
    // be in seconds.
    public long start_time = 0;
    public long end_time = 0;
    // Countdown views handed to StartEarlyTimeCounterUtil on every tick; initview hides
    // start_early_day and day_tv at the start.
    private TextView start_early_status, start_early_day, day_tv, start_early_hour, start_early_minute, start_early_second;
    // 商品名称
    private TextView goods_name;
    // 商品介绍
    private TextView goods_content;
    // 价格
    private TextView price_text;
    // 价格小数点
    private TextView price_decimal_part;
    // 原价
    private TextView original_price;
    // 商品属性
    private TextView shop_attributes;
    private RelativeLayout shop_attributes_lay;
    // 显示详情--上拉加载更多
    private TextView view_details;
    // 返回顶部
    private Button return_to_top;
    // 图文详情的WebView
    private ColumnViewGoodsDetailsWebview column_webview;
    // 价格布局
    private LinearLayout the_price_layout, price_layout, balance_layout;
    // the_add_sign sits between price and balance and is shown only when a balance and a positive
    // selling price both exist.
    private TextView the_add_sign, the_balance;
    // 限时抢购
    private RelativeLayout the_price_layout_2;
    private LinearLayout price_layout_2, balance_layout_2;
    // Second price row inside the_price_layout_2, shown while a flash sale is running;
    // getGoodsDetail fills it with the same numbers as the normal row.
    private TextView price_2, price_decimal_part_2, original_price_2, sales_volume, the_add_sign_2, the_balance_2;
    // 最低购买数量
    private TextView the_minmount_tv;
    // 预售
    private RotateTextView money_price;
    // 商户信息
    private RelativeLayout the_shop_lay;
    private ImageView shop_img;
    private TextView shop_name;
    // Image URLs from the last successful fetch; the pager's click listener reads this field when
    // it fires, so ImagePagerActivity always gets the newest list.
    private ArrayList<String> picList = null;
    // One ImageView per URL, rebuilt by initPageAdapter; initCirclePoint sizes its dot array from
    // this list, so dots and pages stay the same length.
    private List<View> pageViews = null;
    // Indicator dots whose index matches the page index; PageChangeListener marks the selected one
    // as focused.
    private ImageView[] imageViews = null;
    private ImageView imageView2;
    // Recreated on every picture update and set on adViewPager by initViewPager.
    private PageViewAdapter adapter;
    // Product id sent with each detail request; set by onCreate from the arguments or by
    // updateArguments.
    private String gid = "";
    // Spec id sent as pid; empty means no spec chosen. After a fetch it takes the server's maid
    // value, and onClick passes it to the host when the attribute row is tapped.
    private String selected_pid = ""; //默认不选中
    /**
     * 营销活动
     */
    private RelativeLayout the_sales_promotion_layout;
    private ListViewForScrollView sales_promotion_listview;
    // 用于点击跳到店铺首页
    private String suid = "";
    // 分享介绍
    private String mShareContent = "";
    // Share text and picture: mShareContent takes the product name and mSharePicurl the first
    // image URL, both set in the fetch callback before the promotion adapter receives them.
    private String mSharePicurl = "";

    // Public no-argument constructor so the framework can recreate the fragment; gid and pid then
    // come back through onCreate.
    public FragmentTypeGoods() {

    }

    // Stores gid and pid in the arguments bundle so onCreate can read them back when the system
    // recreates the fragment. The handler is not in the bundle; the host passes it again through
    // updateArguments.
    public static FragmentTypeGoods newInstance(String gid, String pid, Handler handler) {
        FragmentTypeGoods newFrag = new FragmentTypeGoods();
        // A fragment rebuilt by the system starts with a null handler until updateArguments runs;
        // onClick checks for null and skips the message in that case.
        newFrag.handler = handler;
        // 建立Bundle对象，把gid和pid传给Fragment
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        bundle.putString("pid", pid);
        newFrag.setArguments(bundle);
        return newFrag;
    }

    // Changes the product shown by an existing instance. The fields take effect at the next
    // getGoodsDetail, which onStart calls, and the copy in the bundle keeps them for onCreate if
    // the fragment is recreated; without a bundle only the fields change.
    public void updateArguments(String gid, String pid, Handler han) {
        this.handler = han;
        this.gid = gid;
        this.selected_pid = pid;
        Bundle args = getArguments();
        if (args != null) {
            args.putString("gid", gid);
            args.putString("pid", pid);
        }
    }

    // Forwards the visibility change to VdsAgent after the framework has handled it;
    // setUserVisibleHint below does the same for the user-visible hint.
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    // Stores the hosting activity instead of the passed Context, because onCreateView casts
    // context to Activity.
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    // Restores gid and pid from the arguments written by newInstance or updateArguments; without
    // arguments the empty-string defaults stay.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            gid = args.getString("gid");
            // 规格文案，则是选中了的
            selected_pid = args.getString("pid");
        }
    }

    // Measures the screen width before initview, which uses it to make the image pager as tall as
    // it is wide: on a 1080-pixel-wide screen the pager is 1080 by 1080. The layout is inflated
    // with a null parent, so the root's XML layout params are not applied.
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获得窗口管理器
        WindowManager wm = ((Activity) context).getWindowManager();
        //创建一个显示参数的对象
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);
        // 得到屏幕宽高
        screenWidth = outMetrics.widthPixels; // 屏幕宽（像素，如：3200px）
        view = inflater.inflate(R.layout.goods_details_layout3, null);
        initview();
        return view;
    }

    // Fetches the product each time the fragment starts, so returning to it, or changing gid and
    // pid through updateArguments, reloads the data; an empty url and a null group are passed on
    // to PublicGetMapTask.
    @Override
    public void onStart() {
        super.onStart();
        // 获取商品详情
        getGoodsDetail(gid, selected_pid, "", null);
    }

    // Finds every child view and sets the state shown before data arrives: normal price row
    // visible; flash-sale row, balance, struck-through price, shop row, promotion list, no-image
    // placeholder, presale label and minimum-quantity text hidden. getGoodsDetail later switches
    // these per response.
    private void initview() {
        the_nohave_image = (ImageView) view.findViewById(R.id.the_nohave_image);
        //商品图片
        adViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        group = (ViewGroup) view.findViewById(R.id.viewGroup);
        //基本信息
        // 名称
        goods_name = (TextView) view.findViewById(R.id.goods_name);
        // 介绍
        goods_content = (TextView) view.findViewById(R.id.goods_content);
        // 优惠价
        price_text = (TextView) view.findViewById(R.id.price);
        price_decimal_part = (TextView) view.findViewById(R.id.price_decimal_part);
        // 原价
        original_price = (TextView) view.findViewById(R.id.original_price);
        // 商品属性
        shop_attributes_lay = (RelativeLayout) view.findViewById(R.id.shop_attributes_lay);
        shop_attributes = (TextView) view.findViewById(R.id.shop_attributes);
        // 上拉加载更多
        ptlm = (PullUpToLoadMore) view.findViewById(R.id.ptlm);
        view_details = (TextView) view.findViewById(R.id.view_details);
        // 返回顶部
        return_to_top = (Button) view.findViewById(R.id.return_to_top);
        // 图文详情的WebView
        column_webview = (ColumnViewGoodsDetailsWebview) view.findViewById(R.id.column_webview);
        // 最低购买数量
        the_minmount_tv = (TextView) view.findViewById(R.id.the_minmount_tv);
        the_minmount_tv.setVisibility(View.GONE);
        // 价格布局
        the_price_layout = (LinearLayout) view.findViewById(R.id.the_price_layout);
        price_layout = (LinearLayout) view.findViewById(R.id.price_layout);
        balance_layout = (LinearLayout) view.findViewById(R.id.balance_layout);
        the_add_sign = (TextView) view.findViewById(R.id.the_add_sign);
        the_balance = (TextView) view.findViewById(R.id.the_balance);
        the_price_layout.setVisibility(View.VISIBLE);
        price_layout.setVisibility(View.VISIBLE);
        balance_layout.setVisibility(View.GONE);
        original_price.setVisibility(View.GONE);
        // 限时抢购
        the_price_layout_2 = (RelativeLayout) view.findViewById(R.id.the_price_layout_2);
        price_layout_2 = (LinearLayout) view.findViewById(R.id.price_layout_2);
        balance_layout_2 = (LinearLayout) view.findViewById(R.id.balance_layout_2);
        price_2 = (TextView) view.findViewById(R.id.price_2);
        price_decimal_part_2 = (TextView) view.findViewById(R.id.price_decimal_part_2);
        original_price_2 = (TextView) view.findViewById(R.id.original_price_2);
        sales_volume = (TextView) view.findViewById(R.id.sales_volume);
        the_add_sign_2 = (TextView) view.findViewById(R.id.the_add_sign_2);
        the_balance_2 = (TextView) view.findViewById(R.id.the_balance_2);
        start_early_status = (TextView) view.findViewById(R.id.start_early_status);
        start_early_day = (TextView) view.findViewById(R.id.start_early_day);
        day_tv = (TextView) view.findViewById(R.id.day_tv);
        start_early_hour = (TextView) view.findViewById(R.id.start_early_hour);
        start_early_minute = (TextView) view.findViewById(R.id.start_early_minute);
        start_early_second = (TextView) view.findViewById(R.id.start_early_second);
        the_price_layout_2.setVisibility(View.GONE);
        price_layout_2.setVisibility(View.VISIBLE);
        balance_layout_2.setVisibility(View.GONE);
        original_price_2.setVisibility(View.GONE);
        start_early_day.setVisibility(View.GONE);
        day_tv.setVisibility(View.GONE);
        // 商铺信息
        the_shop_lay = (RelativeLayout) view.findViewById(R.id.the_shop_lay);
        shop_img = (ImageView) view.findViewById(R.id.shop_img);
        shop_name = (TextView) view.findViewById(R.id.shop_name);
        the_shop_lay.setVisibility(View.GONE);
        // 营销活动
        the_sales_promotion_layout = (RelativeLayout) view.findViewById(R.id.the_sales_promotion_layout);
        sales_promotion_listview = (ListViewForScrollView) view.findViewById(R.id.sales_promotion_listview);
        // 营销活动
        the_sales_promotion_layout.setVisibility(View.GONE);
        // The pager height is set to screenWidth, so this must run after onCreateView has measured
        // the screen; the cast requires the pager's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adViewPager.getLayoutParams();
        // 设置高度
        layoutParams.height = screenWidth;
        adViewPager.setLayoutParams(layoutParams);
        the_nohave_image.setVisibility(View.GONE);
        money_price = (RotateTextView) view.findViewById(R.id.money_price);
        money_price.setVisibility(View.GONE);

        // 添加滑动监听
        ptlm.setPullUpScrollListener(new PullUpToLoadMore.PullUpScrollListener() {
            @Override
            public void onScrollToBottom() {
                view_details.setText(getResources().getString(R.string.drop_view_commodity));
                ServiceUtils.setDrawable(view_details, context, R.drawable.spxq_gbtwxq2x, null);
                // 显示返回顶部的按钮
                return_to_top.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollToTop() {
                view_details.setText(getResources().getString(R.string.pull_view_details));
                ServiceUtils.setDrawable(view_details, context, R.drawable.spxq_slcktwxq2x, null);
                // 隐藏返回顶部的按钮
                return_to_top.setVisibility(View.GONE);
            }
        });
        // All three rows go to onClick, which tells them apart by view id.
        shop_attributes_lay.setOnClickListener(this);
        return_to_top.setOnClickListener(this);
        the_shop_lay.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.return_to_top:// 返回顶部
                // 回到顶部
                if (ptlm != null) {
                    ptlm.scrollToTop();
                }
                break;
            // Hands the tap to the host handler as message what = 1 carrying selected_pid under
            // the key pid; with no handler the row only animates.
            case R.id.shop_attributes_lay:
                ServiceUtils.ButtonClickZoomInAnimation(shop_attributes_lay, 0.98f);
                if (handler != null) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("pid", selected_pid);
                    msg.setData(b);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                break;
            case R.id.the_shop_lay: // 店铺首页
                ServiceUtils.ButtonClickZoomInAnimation(the_shop_lay, 0.98f);
                // Opens the shop page only for a non-empty shop uid that differs from
                // Constant.UID, the same test getGoodsDetail uses to show this row.
                if (suid != null && !suid.equals("") && !String.valueOf(Constant.UID).equals(suid)) {
                    AdverJumpUtils.getShopFrontPageJumpUtils(context, suid);
                }

                break;
        }
    }

    /**
     * 设置页面监听
     *
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state reported by the pager through onPageScrollStateChanged.
         */
        int scrollState;

        /**
         * Marks dot i focused and every other dot unfocused; relies on imageViews holding one
         * entry per page, as initCirclePoint builds it.
         */
        @Override
        public void onPageSelected(int i) {
            for (int j = 0; j < imageViews.length; j++) {
                imageViews[(i)].setBackgroundResource(R.drawable.point_focused);
                if (i != j) {
                    imageViews[j].setBackgroundResource(R.drawable.point_unfocused);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position == imageViews.length - 1) {
                if (position != 0) {
                    if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {

                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }

    /**
     * 填充ViewPager的数据适配器
     *
     */
    private final class PageViewAdapter extends PagerAdapter {
        /**
         * Page views are built in advance by initPageAdapter; the adapter only attaches and
         * detaches them.
         */
        private List<View> pageViews = null;

        public PageViewAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        /**
         * Removes the same prebuilt view that instantiateItem added, so it can be added again when
         * the page comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * Adds the prebuilt view and returns that view itself as the page key, which is why
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            // Each tap opens ImagePagerActivity with the whole current picList and the source tag
            // GD, as long as picList holds at least one URL.
            pageViews.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ServiceUtils.ButtonClickZoomInAnimation(pageViews.get(position), 0.98f);
                    if (picList != null && picList.size() != 0 && !picList.equals("")) {
                        // 点开图片查看大图
                        Intent imagePager = new Intent();
                        imagePager.setClass(context, ImagePagerActivity.class);
                        // 传类别等信息
                        imagePager.putExtra("from", "GD");
                        imagePager.putExtra("pictureList", picList);
                        startActivity(imagePager);
                    }
                }
            });
            return pageViews.get(position);
        }

        /**
         * True only for the view that instantiateItem returned as the key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    // Builds one FIT_CENTER ImageView per URL and starts each load through ImageLoader; an empty
    // list gives an adapter with zero pages. Views are not reused between calls.
    private void initPageAdapter(ArrayList<String> list) {
        // 将ViewPager需要展示的数据转化成View的列表
        if (pageViews != null) {
            pageViews = null;
        }
        pageViews = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 加载图片
            ImageLoader.setPicture(list.get(i), iv, ImageView.ScaleType.FIT_CENTER);
            pageViews.add(iv);
        }
        adapter = new PageViewAdapter(pageViews);
    }

    // Rebuilds the dot row to match pageViews, so it must run after initPageAdapter; the old dots
    // are removed first so repeated fetches do not stack rows. Each dot is 10 by 10 pixels with 5
    // pixels on each side, and the first starts focused to match page 0.
    @SuppressLint("NewApi")
    private void initCirclePoint() {
        // 将ViewPager底下点点转化成ImageView列表，便于之后的加载页面的效果滑动
        if (group != null) {
            group.removeAllViews();
        }
        if (imageViews != null) {
            imageViews = null;
        }
        imageViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            imageView2 = new ImageView(context);

            // 设置点点点间隔
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
            lp.setMargins(5, 0, 5, 0);
            imageView2.setLayoutParams(lp);
            imageViews[i] = imageView2;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.point_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
            }
            // 将点点点的布局加入到这个ViewPager的底局
            group.addView(imageViews[i]);
        }
    }

    /**
     * 设置滚动的ViewPager
     *
     * @param picList 滚动显示的ViewPager的页面数据资源
     */
    private synchronized void initViewPager(ArrayList<String> picList) {
        // Order matters: pages first, then dots sized from them, then the new adapter and a fresh
        // page listener that moves the focused dot.
        initPageAdapter(picList);
        // 元圈点
        initCirclePoint();
        // 展示滚动的ViewPager内容
        adViewPager.setAdapter(adapter);
        adViewPager.setOnPageChangeListener(new PageChangeListener());
    }

    // 定时刷新处理
    private boolean stopThread = false;
    // Drives the flash-sale countdown on the main thread: message 1 is one tick, message 2 ends
    // the chain by setting stopThread.
    private Handler handler_time = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 刷新时间
                case 1:
                    if (!stopThread) {
                        // Queues the next tick before checking the end time, so while the flag is
                        // clear one tick is always pending about a second ahead.
                        handler_time.sendEmptyMessageDelayed(1, 1000);
                        // 活动未开始只剩 抢购中 已结束
                        String the_start_have = getResources().getString(R.string.the_start_have);
                        String the_end_only = getResources().getString(R.string.the_end_only);
                        String ended = getResources().getString(R.string.ended);
                        // Ends the countdown once the clock is more than 5 seconds past end_time:
                        // with end_time 1000, the tick at 1006 sends message 2, and the tick
                        // already queued for 1007 then finds the flag set and queues nothing more.
                        if (System.currentTimeMillis() / 1000 > end_time + 5) {
                            handler_time.sendEmptyMessage(2);
                        } else {
                            // Passes start_time, end_time, the three status strings and the
                            // countdown views to StartEarlyTimeCounterUtil for this tick.
                            StartEarlyTimeCounterUtil.setTimeCounter(context, 1000, start_time, end_time, start_early_status, the_start_have, the_end_only, ended, null, "", "", "", null, start_early_day, day_tv, start_early_hour, start_early_minute, start_early_second);
                        }
                    }
                    break;
                // onDestroy sets the same flag directly; no code in this class sets stopThread
                // back to false, so a message 1 sent after that point does nothing.
                case 2:
                    stopThread = true;
                    break;
            }
        }
    };

    /**
     * 获取商品详情
     *
     * @param gid 商品ID
     * @param pid 属性ID
     */
    public void getGoodsDetail(String gid, String pid, final String url, ViewGroup group) {
        // Request body: gid and pid, then the shared parameters from
        // HttpRequest.getRequestParameters, then the interface name, all serialized to JSON;
        // putAll runs after gid and pid, so a shared key of the same name would replace them.
        Map<String, String> goodsmap = new HashMap<>();
        // 商品ID
        goodsmap.put("gid", gid);
        // 如果传默认，则可获取默认的属性值，否则就是选中特定的属性值 传递属性ID
        goodsmap.put("pid", pid);
        goodsmap.putAll(HttpRequest.getRequestParameters());
        // Put last so it wins over any interface key in the shared parameters.
        goodsmap.put("interface", HttpURL.Interface6);
        String json = JsonHelper.toJson(goodsmap);
        // task is final so the callback can read its code and mapLIST once the request completes.
        final PublicGetMapTask task = new PublicGetMapTask(url, context, group, json);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Only code 1000 with a non-empty mapLIST counts as success; anything else shows
                // the failure toast. Every field below is optional: a missing or empty value
                // either leaves its view unchanged or falls back to a default.
                if (task.code == 1000 && task.mapLIST != null && !task.mapLIST.equals("") && task.mapLIST.size() != 0) {
                    // 商品图片
                    if (task.mapLIST.get("picList") != null && !task.mapLIST.get("picList").equals("")) {
                        // The cast expects picList as a list of strings. A single picture hides
                        // the dot row and two or more show it; an absent or empty list shows the
                        // no-image placeholder instead.
                        picList = (ArrayList<String>) task.mapLIST.get("picList");
                        if (picList != null && picList.size() != 0) {
                            // 如果服务器有返回商品图片，隐藏加载失败的图片
                            the_nohave_image.setVisibility(View.GONE);
                            // The first URL becomes the share picture that the promotion adapter
                            // receives below.
                            if (picList.get(0) != null && !picList.get(0).equals("")) {
                                mSharePicurl = picList.get(0);
                            }
                            // 判断是否显示group
                            if (picList.size() > 1) {
                                FragmentTypeGoods.this.group.setVisibility(View.VISIBLE);
                            } else {
                                FragmentTypeGoods.this.group.setVisibility(View.GONE);
                            }
                            // 填充ViewPager
                            initViewPager(picList);
                        } else {
                            the_nohave_image.setVisibility(View.VISIBLE);
                        }
                    } else {
                        the_nohave_image.setVisibility(View.VISIBLE);
                    }
                    // 商品名称
                    if (task.mapLIST.get("gname") != null && !task.mapLIST.get("gname").equals("")) {
                        goods_name.setText(task.mapLIST.get("gname").toString());
                        // 分享标题
                        mShareContent = task.mapLIST.get("gname").toString();
                    }
                    // 商品简介
                    if (task.mapLIST.get("desc") != null && !task.mapLIST.get("desc").equals("")) {
                        goods_content.setText(task.mapLIST.get("desc").toString());
                    }
                    // 原价
                    float the_new_price = 0;
                    // price and dprice must parse as floats, and zero is treated like absent;
                    // price is kept in the_new_price and dprice in the_original_price.
                    if (task.mapLIST.get("price") != null && !task.mapLIST.get("price").equals("") && Float.parseFloat(task.mapLIST.get("price").toString()) != 0) {
                        the_new_price = Float.parseFloat(task.mapLIST.get("price").toString());
                    }
                    // 优惠价
                    float the_original_price = 0;
                    if (task.mapLIST.get("dprice") != null && !task.mapLIST.get("dprice").equals("") && Float.parseFloat(task.mapLIST.get("dprice").toString()) != 0) {
                        the_original_price = Float.parseFloat(task.mapLIST.get("dprice").toString());
                    }
                    // With both values set, price is shown struck through in both price rows and
                    // dprice is the selling price. If dprice is zero the selling price falls back
                    // to price and nothing is struck through; if only price is zero, dprice is
                    // shown alone.
                    if (the_original_price != 0 && the_new_price != 0) {
                        // 原价
                        original_price.setVisibility(View.VISIBLE);
                        original_price.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(the_new_price));
                        original_price.getPaint().setFlags(original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        original_price_2.setVisibility(View.VISIBLE);
                        original_price_2.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(the_new_price));
                        original_price_2.getPaint().setFlags(original_price_2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else if (the_original_price == 0) {
                        the_original_price = the_new_price;
                    }
                    // 优惠价
                    int the_price = (int) Math.floor(the_original_price);
                    price_text.setText("" + the_price);
                    price_decimal_part.setText("." + ServiceUtils.floatTakeDecimal(the_original_price, the_price));
                    // 商户信息的优惠价，目前用于限时抢购
                    price_2.setText("" + the_price);
                    price_decimal_part_2.setText("." + ServiceUtils.floatTakeDecimal(the_original_price, the_price));
                    // 结余
                    int the_balance_tv = 0;
                    // Balance is parsed as a float and truncated, so 300.9 shows as 300; any value
                    // below 1 becomes 0 or less and keeps the balance rows hidden.
                    if (task.mapLIST.get("balance") != null && !task.mapLIST.get("balance").equals("") && Float.parseFloat(task.mapLIST.get("balance").toString()) != 0) {
                        // 结余
                        the_balance_tv = (int) Float.parseFloat(task.mapLIST.get("balance").toString());
                    }
                    if (the_balance_tv > 0) {
                        // 结余
                        balance_layout.setVisibility(View.VISIBLE);
                        // 商户信息的优惠价，目前用于限时抢购
                        balance_layout_2.setVisibility(View.VISIBLE);
                        // A balance with a zero selling price hides the price and plus sign, so
                        // only the balance shows; when both exist, price, plus sign and balance
                        // appear together.
                        if (the_original_price > 0) {
                            price_layout.setVisibility(View.VISIBLE);
                            the_add_sign.setVisibility(View.VISIBLE);
                            // 商户信息的优惠价，目前用于限时抢购
                            price_layout_2.setVisibility(View.VISIBLE);
                            the_add_sign_2.setVisibility(View.VISIBLE);
                        } else {
                            price_layout.setVisibility(View.GONE);
                            the_add_sign.setVisibility(View.GONE);
                            // 商户信息的优惠价，目前用于限时抢购
                            price_layout_2.setVisibility(View.GONE);
                            the_add_sign_2.setVisibility(View.GONE);
                        }
                        // 结余
                        the_balance.setText("" + the_balance_tv);
                        // 商户信息的优惠价，目前用于限时抢购
                        the_balance_2.setText("" + the_balance_tv);
                    } else {
                        // 结余
                        balance_layout.setVisibility(View.GONE);
                        // 商户信息的优惠价，目前用于限时抢购
                        balance_layout_2.setVisibility(View.GONE);
                    }
                    // 预售
                    float the_money_price = 0;
                    // A positive money_price shows the presale label on two lines: a title string,
                    // then the currency symbol and the amount formatted by Constant.decimalFormat.
                    if (task.mapLIST.get("money_price") != null && !task.mapLIST.get("money_price").equals("") && Float.parseFloat(task.mapLIST.get("money_price").toString()) != 0) {
                        the_money_price = Float.parseFloat(task.mapLIST.get("money_price").toString());
                    }
                    if (the_money_price > 0) {
                        money_price.setVisibility(View.VISIBLE);
                        money_price.setText(context.getResources().getString(R.string.the_money_price) + "\n" + context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(the_money_price));
                    } else {
                        money_price.setVisibility(View.GONE);
                    }
                    // 销量
                    int sales = 0;
                    // Only positive sales count; the value is truncated and put into the
                    // sales_volume2 format, which gets 0 when the field is absent.
                    if (task.mapLIST.get("sales") != null && !task.mapLIST.get("sales").equals("") && Float.parseFloat(task.mapLIST.get("sales").toString()) > 0) {
                        sales = (int) Float.parseFloat(task.mapLIST.get("sales").toString());
                    }
                    // 商户信息的优惠价，目前用于限时抢购
                    sales_volume.setText(String.format(context.getResources().getString(R.string.sales_volume2), sales));

                    // 最低购买数量
                    int minmount = 1;
                    // Defaults to 1, and the hint appears only for 2 or more, so an absent,
                    // non-positive or unit minimum keeps it hidden; 2.7 truncates to 2 and shows,
                    // while 1.5 truncates to 1 and stays hidden.
                    if (task.mapLIST.get("minmount") != null && !task.mapLIST.get("minmount").equals("") && Float.parseFloat(task.mapLIST.get("minmount").toString()) > 0) {
                        // 最低购买数量
                        minmount = (int) Float.parseFloat((task.mapLIST.get("minmount")).toString());
                    }
                    if (minmount > 1) {
                        the_minmount_tv.setVisibility(View.VISIBLE);
                        the_minmount_tv.setText(String.format(getResources().getString(R.string.the_minmount), minmount));
                    } else {
                        the_minmount_tv.setVisibility(View.GONE);
                    }
                    // 开始时间
                    if (task.mapLIST.get("start") != null && !task.mapLIST.get("start").equals("") && task.mapLIST.get("end") != null && !task.mapLIST.get("end").equals("")) {
                        // 开始时间
                        String start_time_tv = task.mapLIST.get("start").toString().replace(" ", "");
                        // Spaces are stripped before Long.parseLong, so both values must be whole
                        // numbers of seconds.
                        start_time = Long.parseLong(start_time_tv);
                        // 结束时间
                        String end_time_tv = task.mapLIST.get("end").toString().replace(" ", "");
                        end_time = Long.parseLong(end_time_tv);
                        long mCurrentTime = System.currentTimeMillis() / 1000;
                        // Flash-sale mode needs non-zero times, end after start and the clock
                        // before end, so a sale that has not begun also qualifies. For start 100
                        // and end 200, a clock of 50 or 150 shows the second price row and starts
                        // the ticks; 250 shows the normal row.
                        if (start_time != 0 && end_time != 0 && end_time > start_time && mCurrentTime < end_time) {
                            the_price_layout.setVisibility(View.GONE);
                            the_price_layout_2.setVisibility(View.VISIBLE);
                            // Each qualifying fetch sends one tick message, which starts the
                            // one-second chain in handler_time.
                            handler_time.sendEmptyMessage(1);
                        } else {
                            the_price_layout.setVisibility(View.VISIBLE);
                            the_price_layout_2.setVisibility(View.GONE);
                        }

                    } else {
                        // Without both times the normal price row is shown and no tick is sent.
                        the_price_layout.setVisibility(View.VISIBLE);
                        the_price_layout_2.setVisibility(View.GONE);
                    }
                    // 商铺信息
                    if (task.mapLIST.get("shop") != null && !task.mapLIST.get("shop").equals("")) {
                        // The cast expects the shop object as a Gson LinkedHashTreeMap of string
                        // keys.
                        @SuppressWarnings("unchecked")
                        LinkedHashTreeMap<String, Object> shop_MapLIST = (LinkedHashTreeMap<String, Object>) task.mapLIST.get("shop");
                        if (shop_MapLIST != null && shop_MapLIST.size() != 0) {
                            // 商铺ID
                            if (shop_MapLIST.get("uid") != null && !shop_MapLIST.get("uid").equals("")) {
                                // suid is kept for onClick, and the shop row appears only when it
                                // differs from Constant.UID. When uid is missing the row hides,
                                // but suid keeps any value from an earlier fetch.
                                suid = shop_MapLIST.get("uid").toString();
                                if (!String.valueOf(Constant.UID).equals(suid)) {
                                    the_shop_lay.setVisibility(View.VISIBLE);
                                } else {
                                    the_shop_lay.setVisibility(View.GONE);
                                }
                            } else {
                                the_shop_lay.setVisibility(View.GONE);
                            }
                            // 商铺名称
                            if (shop_MapLIST.get("appname") != null && !shop_MapLIST.get("appname").equals("")) {
                                String shopname = shop_MapLIST.get("appname").toString();
                                shop_name.setText("" + shopname);
                            }
                            // 商铺logo
                            String imgUrl = "";
                            // Without a logo, an empty URL is still passed to ImageLoader for
                            // shop_img.
                            if (shop_MapLIST.get("logo") != null && !shop_MapLIST.get("logo").equals("")) {
                                imgUrl = shop_MapLIST.get("logo").toString();
                            }
                            // 加载图片
                            ImageLoader.setPicture(imgUrl, shop_img, ImageView.ScaleType.FIT_CENTER);
                        } else {
                            // 隐藏商铺布局
                            the_shop_lay.setVisibility(View.GONE);
                        }
                    } else {
                        // 隐藏商铺布局
                        the_shop_lay.setVisibility(View.GONE);
                    }
                    // 营销活动
                    if (task.mapLIST.get("cutmarketing") != null && !task.mapLIST.get("cutmarketing").equals("")) {
                        @SuppressWarnings("unchecked")
                        ArrayList<LinkedHashTreeMap<String, Object>> cutmarketingList = (ArrayList<LinkedHashTreeMap<String, Object>>) task.mapLIST.get("cutmarketing");
                        // The adapter receives gid, mShareContent and mSharePicurl, which this
                        // callback set earlier from gname and picList, so those blocks must stay
                        // above this one. ServiceUtils.setListViewHeightBasedOnChildren is then
                        // applied to the list inside the scrolling page.
                        if (cutmarketingList != null && cutmarketingList.size() != 0) {
                            // 显示营销活动布局
                            the_sales_promotion_layout.setVisibility(View.VISIBLE);
                            // 加载营销活动并进行分享
                            CutmarketingItemAdapter cutmarketing = new CutmarketingItemAdapter(context, view, cutmarketingList, gid, mShareContent, mSharePicurl, "2");
                            sales_promotion_listview.setAdapter(cutmarketing);
                            ServiceUtils.setListViewHeightBasedOnChildren(sales_promotion_listview);
                        } else {
                            // 隐藏营销活动布局
                            the_sales_promotion_layout.setVisibility(View.GONE);
                        }

                    } else {
                        // 隐藏营销活动布局
                        the_sales_promotion_layout.setVisibility(View.GONE);
                    }
                    // 规格文案
                    if (task.mapLIST.get("maid") != null && !task.mapLIST.get("maid").equals("")) {
                        // The server's spec id replaces selected_pid, so the next attribute tap
                        // and the next onStart fetch both use it.
                        selected_pid = task.mapLIST.get("maid").toString();
                    }
                    // 商品属性
                    if (task.mapLIST.get("mval") != null && !task.mapLIST.get("mval").equals("")) {
                        String sAttributes = task.mapLIST.get("mval").toString();
                        // Spec values arrive separated by | and are shown joined by a full-width
                        // comma, so a|b becomes a，b.
                        shop_attributes.setText(sAttributes.replace("|", "，"));
                    }
                    // 图文详情WebView
                    if (task.mapLIST.get("getdir") != null && !task.mapLIST.get("getdir").equals("")) {
                        String getdir = task.mapLIST.get("getdir").toString();
                        // Only a non-empty getdir reaches the detail web view, with false as the
                        // second argument.
                        column_webview.setPosition(getdir, false);
                    }
                } else {
                    // The failure text is handed to VdsAgent.showToast; onFailed below does the
                    // same when the request itself fails.
                    Toast toast = Toast.makeText(context, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }

            @Override
            public void onFailed() {
                Toast toast = Toast.makeText(context, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    // Reports the pause to VdsAgent before the framework pause, then pauses the detail web view.
    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        if (column_webview != null) {
            column_webview.setOnPause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the web view and sets stopThread, so the tick already queued in handler_time
        // finds the flag set and queues no more ticks.
        super.onDestroy();
        if (column_webview != null) {
            column_webview.setOnDestroy();
        }
        stopThread = true;
    }

}
