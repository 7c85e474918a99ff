/*
 * Builds a home-page header widget that shows a paged ad banner with dot indicators above a store
 * logo, store name and booking button. setPosition reads a nested map (the "next" entry holding
 * "advList", "chain", "mid" and "ratio"), fills the store views, sizes the pager and calls
 * initViewPager. That call rebuilds the pages and dots through getViewPagerData and, when there
 * are at least two ads, starts a Timer that advances the shared atomicInteger every 3 seconds and
 * posts it to viewHandler. PageChangeListener writes swiped positions back into the same counter
 * and repaints the dots. Detaching cancels the timer, and reattaching rebuilds from the last ad
 * list.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaiduMapsActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Desc:列广告位 -- 首页头部广告页控件    <br>
 */
@SuppressLint("NewApi")
public class ColumnViewHomeHead extends LinearLayout {
    private ViewGroup group;
    private ImageView imageView2;
    private ImageView[] imageViews;
    private ImageView logo_layout;//门店logo
    private TextView store_name;//门店名称
    private Button place_order_btn;//预订按钮
    private ViewPager viewpager_imag;
    private View view_layout;
    private Context context;
    private ImagePagerAdapter adapter;
    private List<View> pageViews = null;
    private Timer timer = null;
    /**
     * Index of the page currently shown. It is shared by the timer thread, which advances it, and
     * the UI thread, which resets it on swipes and rebuilds.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    /**
     * Gates the timer task. It is set true only once the adapter and dots exist, so the task never
     * indexes an empty imageViews array.
     */
    private boolean isContinue = false;
    /**
     * True only when a detach cancelled a running timer, so onAttachedToWindow restarts
     * auto-scrolling only where it was active before.
     */
    private boolean timerStopped = false;
    private LinkedHashTreeMap<String, Object> styleMap = null;//next中map
    /**
     * These three fields are replaced only when the incoming map has the matching key, so an
     * update missing a key keeps the earlier value.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;//广告信息advList信息
    private LinkedHashTreeMap<String, Object> chainMap = null;//连锁店信息

    public ColumnViewHomeHead(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ColumnViewHomeHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ColumnViewHomeHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /**
     * 设置图片对应序列
     */
    private void atomicOption() {
        // Wraps the index back to the first page after the last one. With 3 dots, going from 2
        // gives 3, which is greater than 2, so 3 is reduced by 3 to 0.
        atomicInteger.incrementAndGet();
        if (atomicInteger.get() > imageViews.length - 1) {
            atomicInteger.getAndAdd(-imageViews.length);
        }
    }

    /**
     * 初始化圆点
     */
    private void initCirclePoint() {
        if ( group != null ) {
            group.removeAllViews();
        }
        if ( imageViews != null ) {
            imageViews = null;
        }
        // One dot per page, so the pages must be built first; the length of this array is also the
        // wrap bound in atomicOption.
        imageViews = new ImageView[pageViews.size()];
        for (int pointI = 0; pointI < pageViews.size(); pointI++) {
            imageView2 = new ImageView(context);
            // The size is in raw pixels, as LayoutParams takes pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.setMargins(5, 0, 5, 0);
            imageView2.setLayoutParams(params);
            imageViews[pointI] = imageView2;
            // The first dot starts focused, which matches getViewPagerData resetting the index to
            // 0.
            if (pointI == 0) {
                imageViews[pointI].setBackgroundResource(R.drawable.point_focused);
            } else {
                imageViews[pointI].setBackgroundResource(R.drawable.point_unfocused);
            }
            group.addView(imageViews[pointI]);
        }
    }

    /**
     * 初始化广告适配器
     */
    private void initPageAdapter(ArrayList<LinkedHashTreeMap<String, Object>> list) {
        if ( pageViews != null ) {
            pageViews = null;
        }
        pageViews = new ArrayList<View>();
        ImageView view;
        for (int i = 0; i < list.size(); i++) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A null or empty "src" becomes an empty path, so every ad still gets a page and page
            // positions stay aligned with list indices.
            String imgPath = list.get(i).get("src") != null && !list.get(i).get("src").equals("") ? list.get(i).get("src").toString() : "";
            ImageLoader.setPicture(imgPath, view, ImageView.ScaleType.CENTER_CROP);
            pageViews.add(view);
        }
        // The adapter keeps this same list of views, so pages are reused rather than recreated
        // when swiped back.
        adapter = new ImagePagerAdapter(pageViews);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.column_lay_home_head, this);
        view_layout = findViewById(R.id.home_headlan_viewpager);
        viewpager_imag = (ViewPager) findViewById(R.id.viewpager_imag);
        group = (ViewGroup) findViewById(R.id.viewGroup_imag);
        logo_layout = (ImageView) findViewById(R.id.logo_layout);
        store_name = (TextView) findViewById(R.id.store_name);
        place_order_btn = (Button) findViewById(R.id.place_order_btn);
    }

    /**
     * 初始化ViewPager
     */
    private synchronized void initViewPager(ArrayList<LinkedHashTreeMap<String, Object>> list) {
        // Pages and dots are rebuilt before the timer is replaced. It is synchronized with the
        // attach and detach callbacks, so a restart and a cancel cannot interleave.
        getViewPagerData(list);
        // Cancels any previous timer so that repeated calls to setPosition never leave two tasks
        // advancing the page.
        if ( timer != null ) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        timerStopped = false;
        // A single ad gets no timer, so it stays still.
        if ( list.size() > 1 ) {
            // A daemon timer thread, so it does not keep the process alive on its own.
            timer = new Timer(true);
            // The task runs on the Timer's background thread, so it only posts the page index
            // through viewHandler, which changes the page on the thread that built this view. It
            // advances first and sends the new index, so the first move comes 3 seconds in.
            timer.schedule(new TimerTask() {
                public void run() {
                    if ( isContinue ) {
                        atomicOption();
                        viewHandler.sendEmptyMessage(atomicInteger.get());
                    }
                }
            }, 3000, 3000);
        }
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // timerStopped is set only when a timer was actually running; a one-ad banner is therefore
        // not rebuilt on reattach.
        if ( timer != null ) {
            timer.cancel();
            timer = null;
            timerStopped = true;
        }
        // Drops page changes already queued by the timer, so none reach the pager after it leaves
        // the window.
        viewHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ( timerStopped && styleLIST != null ) {
            initViewPager(styleLIST);
        }
    }

    /**
     * The steps run in a set order: pages, then dots (sized from the pages), then the adapter,
     * then the index reset, and only then is the timer task allowed to run.
     */
    public void getViewPagerData(ArrayList<LinkedHashTreeMap<String, Object>> list) {
        initPageAdapter(list);
        initCirclePoint();
        viewpager_imag.setAdapter(adapter);
        atomicInteger.set(0);
        viewpager_imag.setOnPageChangeListener(new PageChangeListener());// 设置一个监听器，当ViewPager中的页面改变时调用
        isContinue = true;
    }

    /**
     * 接收数据,设置广告位置
     *
     * @param data      广告数据
     * @param defHeight 宽度除数,大于0时高度为宽度除以该值
     */
    public void setPosition(LinkedHashTreeMap<String, Object> data, int width, int defHeight, int flag) {
        // Dots start hidden and are shown later only when there are at least two ads.
        group.setVisibility(View.GONE);
        // Default banner height is half the width, for example 720 wide gives 360.
        int height = width * 1 / 2;//初始化广告高度
        if ( data != null && data.size() != 0 ) {
            if ( data.get("next") != null && !data.get("next").equals("") ) {
                styleMap = (LinkedHashTreeMap<String, Object>) data.get("next");
            }
            if ( styleMap != null && styleMap.size() != 0 ) {
                if ( styleMap.get("advList") != null && !styleMap.get("advList").equals("") ) {
                    styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("advList");
                }
                if ( styleMap.get("chain") != null && !styleMap.get("chain").equals("") ) {
                    chainMap = (LinkedHashTreeMap<String, Object>) styleMap.get("chain");
                }
                if ( chainMap != null && chainMap.size() > 0 ) {
                    if ( chainMap.get("appname") != null && !chainMap.get("appname").equals("") ) {
                        store_name.setText(chainMap.get("appname").toString());
                    }
                    String imgPathlogo = chainMap.get("logo") != null && !chainMap.get("logo").equals("") ? chainMap.get("logo").toString() : "";
                    ImageLoader.setPicture(imgPathlogo, logo_layout, ImageView.ScaleType.CENTER_CROP);
                    // uid is read from chainMap when the button is clicked, so it reflects the
                    // latest chain data rather than the data present when the listener was set.
                    place_order_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            ServiceUtils.ButtonClickZoomInAnimation(v, 0.85f);
                            String uid = (chainMap.get("uid") != null && !chainMap.get("uid").equals(""))?chainMap.get("uid").toString():"";
                            // Opens the map screen with "from" set to "2" and the chain's uid, or
                            // an empty uid when the chain has none.
                            Intent intent = new Intent(context, BaiduMapsActivity.class);
                            intent.putExtra("from", "2");
                            intent.putExtra("uid", uid);
                            context.startActivity(intent);
                        }
                    });
                }
                // Without a "mid" entry none of the pager sizing or setup below runs; only the
                // store views are updated.
                if ( styleMap.get("mid") != null && !styleMap.get("mid").equals("") ) {
                    // Parsed through Float, so numeric text such as "44.0" is accepted before it
                    // is cut to an int.
                    int mid = (int) Float.parseFloat(styleMap.get("mid").toString());
                    // Mode 44 hides the store row and makes the banner taller than it is wide. For
                    // example, 720 wide gives 720*4/3 = 960.
                    if ( mid == 44 ) {//隐藏门店信息,将小窗口调大
                        logo_layout.setVisibility(View.GONE);
                        store_name.setVisibility(View.GONE);
                        place_order_btn.setVisibility(View.GONE);
                        height = width * 4 / 3;
                    } else {
                        logo_layout.setVisibility(View.VISIBLE);
                        store_name.setVisibility(View.VISIBLE);
                        place_order_btn.setVisibility(View.VISIBLE);
                        // A positive defHeight divides the width, for example 720/3 = 240; zero or
                        // a negative value keeps the half-width default.
                        if ( defHeight > 0 ) {
                            height = width * 1 / defHeight;
                        }
                    }
                    if ( styleMap.get("ratio") != null && !styleMap.get("ratio").equals("") ) {
                        String ratio = styleMap.get("ratio").toString();
                        // A positive result from the ratio overrides both heights above; zero or a
                        // negative result leaves them unchanged.
                        if ( ServiceUtils.interceptCharacter(width, ratio) > 0 ) {
                            height = ServiceUtils.interceptCharacter(width, ratio);
                        }
                    }
                    if ( styleLIST != null && styleLIST.size() > 0 ) {
                        // The cast requires the pager's parent in the inflated layout to be a
                        // RelativeLayout.
                        RelativeLayout.LayoutParams theParams = (RelativeLayout.LayoutParams) viewpager_imag.getLayoutParams();
                        theParams.height = height;
                        viewpager_imag.setLayoutParams(theParams);
                        // A flag of 0 sets no top margin; any other value adds an 8dp top gap.
                        if ( flag == 0 ) {
                            ServiceUtils.setMargins(viewpager_imag, 0, 0, 0, 0);
                        } else {
                            ServiceUtils.setMargins(viewpager_imag, 0, ServiceUtils.dip2px(context, 8), 0, 0);
                        }
                        if ( styleLIST.size() > 1 ) {
                            group.setVisibility(View.VISIBLE);
                        }
                        // The same list that builds the pages is kept in styleLIST, which the page
                        // click handler indexes by page position.
                        initViewPager(styleLIST);
                        ColumnViewHomeHead.this.invalidate();
                    }
                }
            }
        }
    }

    /**
     * 自动复位,实现广告循环滚动
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the page index sent by the timer task. The Handler is bound to the
            // thread that built the view, so the page changes there.
            viewpager_imag.setCurrentItem(msg.what);// 切换当前显示的图片
            super.handleMessage(msg);
        }
    };

    /**
     * 当ViewPager中页面的状态发生改变时调用
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        //滚动状态：正在拖动、滚动停止、设置item时
        int scrollState;

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Stored for onPageScrolled, where 1 is the ViewPager dragging state.
            scrollState = arg0;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            /**
             * 此方法在页面滚动时触发,其中position为当前滑动所在页
             * positionOffset 为滑动百分比
             * positionOffsetPixels 为滑动的像素值
             */
            if ( position == imageViews.length - 1 && position != 0 && scrollState == 1 ) {
            }
        }

        /**
         * Writing the selected page into the counter makes the next timer tick continue from a
         * swiped page instead of jumping back to the old index.
         */
        @Override
        public void onPageSelected(int arg0) {
            // 设置图片滚动指示器背景
            atomicInteger.getAndSet(arg0);
            // The selected dot is set focused on every pass and each other dot is set unfocused,
            // leaving exactly one focused dot.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setBackgroundResource(R.drawable.point_focused);
                if ( arg0 != i ) {
                    imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
                }
            }
        }
    }

    /**
     * 填充ViewPager的页面适配器
     */
    private final class ImagePagerAdapter extends PagerAdapter {
        private List<View> views = null;

        public ImagePagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Removes the page's view from the pager; the view stays in the list so instantiateItem
         * can add it again later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * The view is added at child index 0 and is also returned as the page key, which lets
         * isViewFromObject match pages by identity.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // A new click listener is set each time the page is added, replacing the old one on
            // the same view.
            views.get(position).setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ServiceUtils.ButtonClickZoomInAnimation(views.get(position), 0.98f);
                    // Ad fields are read from styleLIST when the click happens. Missing fields
                    // fall back to 0 for adjump and to empty strings for link, aid and sid.
                    if ( styleLIST != null && styleLIST.size() != 0 ) {
                        int adjump = 0;
                        if ( styleLIST.get(position).get("adjump") != null && !styleLIST.get(position).get("adjump").equals("") ) {
                            adjump = (int) Float.parseFloat(styleLIST.get(position).get("adjump").toString());
                        }
                        String link = "";
                        if ( styleLIST.get(position).get("link") != null && !styleLIST.get(position).get("link").equals("") ) {
                            link = styleLIST.get(position).get("link").toString();
                        }
                        String aid = "";
                        if ( styleLIST.get(position).get("aid") != null && !styleLIST.get(position).get("aid").equals("") ) {
                            aid = styleLIST.get(position).get("aid").toString();
                        }
                        String sid = "";
                        if ( styleLIST.get(position).get("sid") != null && !styleLIST.get(position).get("sid").equals("") ) {
                            sid = styleLIST.get(position).get("sid").toString();
                        }
                        // The header layout view is passed along with the ad data so the jump
                        // helper has a view to work with.
                        AdverJumpUtils.ADJump(context, adjump, link, view_layout, aid, sid);
                    }
                }
            });
            return views.get(position);
        }

        /**
         * Page keys are the views themselves, so identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

}
