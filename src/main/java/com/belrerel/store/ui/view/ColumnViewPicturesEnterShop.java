/*
 * Shows a strip of pictures in a ViewPager, with a row of dot indicators, an optional welcome
 * title and automatic page turning. setPosition reads the column's next map, shows the title from
 * its chain map and sizes the pager. When advList has items, it calls initViewPager, which builds
 * the pages and dots through getViewPagerData and then schedules a Timer. Timer ticks advance the
 * shared atomicInteger and post its value to viewHandler, which moves the pager;
 * PageChangeListener writes the selected page back into the same counter and recolours the dots.
 * Detaching cancels the timer, and reattaching rebuilds the pager from the stored styleLIST.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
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

@SuppressLint(value = {"NewApi", "HandlerLeak"})
public class ColumnViewPicturesEnterShop extends LinearLayout {

    private Context context;
    private ViewGroup group;
    private ViewPager viewpager_imag;
    private ImageView imageView2;
    // One dot per page, in page order. Its length is the page count that atomicOption wraps the
    // counter against, and it is null until initCirclePoint first runs.
    private ImageView[] imageViews;
    private PictureAdapter adapter;
    private List<View> pageViews = null;
    private Timer timer = null;
    // Index of the page the auto-scroll moves from. It is written by the Timer thread in
    // atomicOption and by the UI thread in onPageSelected.
    private AtomicInteger atomicInteger = new AtomicInteger(0);// 自定义的计数器
    // Gate for timer ticks. It is set true at the end of getViewPagerData and is not set false
    // anywhere in this class.
    private boolean isContinue = false;
    private LinkedHashTreeMap<String,Object> styleMap = null;
    private ArrayList<LinkedHashTreeMap<String,Object>> styleLIST = null;
    private LinkedHashTreeMap<String,Object> chainMap = null;
    private TextView the_title;
    // Set only when a detach cancelled a running timer, so onAttachedToWindow rebuilds only views
    // that were auto-scrolling.
    private boolean timerStoppedOnDetach = false;

    public ColumnViewPicturesEnterShop(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ColumnViewPicturesEnterShop(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ColumnViewPicturesEnterShop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /*************************************************************************************
     * ********请求Handler
     **
     * *****************************************************************************************/
    @SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Handler() with no Looper argument binds to the thread that constructs the view, so
            // the page change posted from the Timer thread runs there; msg.what carries the target
            // page index.
            viewpager_imag.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };
    /**
     * 原子性++.
     **/
    private void atomicOption() {
        // The local copy keeps the null check and the length use on the same array, even if
        // initCirclePoint replaces the field meanwhile.
        ImageView[] dots = imageViews;
        if (dots == null) {
            return;
        }
        atomicInteger.incrementAndGet();
        // 如果图片已经滚到最后一个，atomicInteger重置为0.
        if (atomicInteger.get() > dots.length - 1) {
            // Wraps past the last page: with 3 dots, 2 becomes 3, and subtracting 3 gives 0.
            atomicInteger.getAndAdd(-dots.length);
        }
    }
    /*********************
     * 设置图片圆点圈
     * ******************
     */
    private void initCirclePoint() {
        // Clears dots from a previous list so the dot count matches the new pages.
        if (group != null)
            group.removeAllViews();

        if (imageViews != null)
            imageViews = null;

        // 创建一个ImageView数组
        imageViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            imageView2 = new ImageView(context);

            // 设置图片的宽高（也可以控制设置点的大小）
            LayoutParams layoutParams = new LayoutParams(10, 10);
            // 设置图片之间的间隔
            layoutParams.setMargins(5, 0, 5, 0);

            imageView2.setLayoutParams(layoutParams);
            imageViews[i] = imageView2;

            // Matches the pager, which starts on item 0 after setAdapter, and the counter, which
            // is reset to 0.
            if (i == 0) {
                // 默认选中第一张图片
                imageViews[i].setBackgroundResource(R.drawable.point_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
            }
            group.addView(imageViews[i]);
        }
    }

    /*********************
     * 初始化适配器
     * ******************
     */
    private void initPageAdapter(ArrayList<LinkedHashTreeMap<String,Object>> styleLIST) {
        if (pageViews != null)
            pageViews = null;
        // Builds one CENTER_CROP ImageView per advList entry, keeping list order.
        pageViews = new ArrayList<>();
        for (int i = 0; i < styleLIST.size(); i++) {
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String imgUrl = "";
            // An entry whose src is missing or empty still gets a page, and an empty URL is handed
            // to ImageLoader.
            if(styleLIST.get(i).get("src")!=null && !styleLIST.get(i).get("src").equals("")){
                imgUrl = styleLIST.get(i).get("src").toString();
            }
            ImageLoader.setPicture(imgUrl,img, ImageView.ScaleType.CENTER_CROP);
            pageViews.add(img);
        }
        // 填充ViewPager的数据适配器
        adapter = new PictureAdapter(pageViews);
    }

    
    
    /**
     * 初始化控件
     */
    private void initView(Context context) {
        // 加载xml中的布局
        LayoutInflater.from(context).inflate(
                R.layout.column_item_lay_pictures, this);
        viewpager_imag = (ViewPager) findViewById(R.id.pictures_column_page);// 广告滚动页
        group = (ViewGroup) findViewById(R.id.viewGroup_imag);// 顶部广告滚动页小圆点
        the_title = (TextView) findViewById(R.id.the_title);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the whole pager, reloading images rather than only the timer. This happens only
        // when a detach stopped a timer and data is stored.
        if (timerStoppedOnDetach && styleLIST != null) {
            timerStoppedOnDetach = false;
            initViewPager(styleLIST);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Uses the same monitor as the synchronized initViewPager, so a detach cannot interleave
        // with a timer being replaced.
        synchronized (this) {
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
                timerStoppedOnDetach = true;
            }
        }
        super.onDetachedFromWindow();
    }
    /**
     * 定时器
     */
    private synchronized void initViewPager(ArrayList<LinkedHashTreeMap<String,Object>> styleLIST) {
        // Pages, dots and the counter are rebuilt before the old timer is cancelled, all under
        // this object's lock.
        getViewPagerData(styleLIST);
        // 设置定时任务
        if (timer != null) {
            // 清除随即任务，释放内存
            timer.purge();
            timer.cancel();
            timer = null;
        }
        // A single picture gets no timer and never auto-scrolls; an empty list gets none either.
        if(styleLIST.size()>1){
            // A daemon timer thread, so it does not by itself keep the process running.
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks do nothing until getViewPagerData has set isContinue. The counter is
                    // advanced before it is sent. With 3 pages the ticks send 1, 2, 0, and so on,
                    // so the first move comes after 3 seconds.
                    if (isContinue) {
                        atomicOption();
                        viewHandler.sendEmptyMessage(atomicInteger.get());
                    }
                }
            }, 3000, 3000);
        }
    }
    // Public and unsynchronized, but also reached from initViewPager under the lock. The counter
    // is reset after setAdapter, and isContinue is set last, so ticks act only once pages, dots
    // and the listener are in place.
    public void getViewPagerData(ArrayList<LinkedHashTreeMap<String,Object>> styleLIST) {
        initPageAdapter(styleLIST);
        initCirclePoint();
        viewpager_imag.setAdapter(adapter);
        atomicInteger.set(0);
        viewpager_imag.setOnPageChangeListener(new PageChangeListener());

        isContinue = true;
    }

    // Each call first hides the pager, dots and title and clears the three maps, so a call with
    // empty data leaves the column blank. The running timer is not touched here; it is replaced
    // only when initViewPager runs again or the view detaches.
    public void setPosition(LinkedHashTreeMap<String,Object> styleMap, int columnWidth, int stretch, int margin) {
        viewpager_imag.setVisibility(View.GONE);
        group.setVisibility(View.GONE);
        the_title.setVisibility(View.GONE);
        this.styleMap = null;
        styleLIST = null;
        chainMap = null;

        // Integer maths runs left to right: a width of 720 gives 720*1/4 = 180, and stretch 3
        // gives 240. A positive ratio result below overrides both.
        int height = columnWidth * 1/4;
        if(stretch > 0){
            //高拉伸
            height = columnWidth * 1/stretch;
        }

        if(styleMap == null || styleMap.size() == 0)return;

        // When next is absent, the map stays null, and the same holds for advList and chain below.
        if(styleMap.get("next")!=null && !styleMap.get("next").equals("")){
            this.styleMap = (LinkedHashTreeMap<String, Object>) styleMap.get("next");
        }

        if(this.styleMap == null || this.styleMap.size() == 0)return;

        // advList and chain are taken by unchecked cast, so a value of another type fails with
        // ClassCastException.
        if(this.styleMap.get("advList")!=null && !this.styleMap.get("advList").equals("")){
            this.styleLIST  = (ArrayList)this.styleMap .get("advList");
        }
        //当前宽高比
        if(this.styleMap.get("ratio")!=null && !this.styleMap.get("ratio").equals("")){
            String ratio = this.styleMap.get("ratio").toString();
            //高
            int h = ServiceUtils.interceptCharacter(columnWidth,ratio);
            // The ratio-derived height is used only when interceptCharacter returns a positive
            // value; otherwise the 1/4 or stretch height stands.
            if(h>0){
                height = ServiceUtils.interceptCharacter(columnWidth,ratio);
            }
        }

        if(this.styleMap.get("chain")!=null && !this.styleMap.get("chain").equals("")){
            chainMap = (LinkedHashTreeMap<String, Object>) this.styleMap.get("chain");
        }

        // The title is shown only when appname is non-empty, but the click listener is attached
        // whenever the chain map has entries.
        if(chainMap != null && chainMap.size() != 0){
            if(chainMap.get("appname")!=null && !chainMap.get("appname").equals("")){
                the_title.setVisibility(View.VISIBLE);
                the_title.setText(chainMap.get("appname").toString() + context.getResources().getString(R.string.the_welcome));
            }
            the_title.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    ServiceUtils.ButtonClickZoomInAnimation(view,0.95f);
                    String uid = "";
                    // Reads the chainMap field at click time, so it uses the map stored by the
                    // latest setPosition.
                    if(chainMap.get("uid")!=null && !chainMap.get("uid").equals("")){
                        uid = chainMap.get("uid").toString();
                    }
                    Intent intent = new Intent(context, BaiduMapsActivity.class);
                    // uid stays empty when the chain map has none.
                    intent.putExtra("from", "2");
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                }
            });
        }

        // Nothing becomes visible unless advList has items and mid is present. A non-numeric mid
        // throws NumberFormatException, while "46.0" parses to 46.
        if(this.styleLIST != null && this.styleLIST.size()>0 && this.styleMap.get("mid")!=null && !this.styleMap.get("mid").equals("")){
            int style_id = (int) Float.parseFloat(this.styleMap.get("mid").toString());
            switch (style_id){
                case 46:

                    break;
            }
            viewpager_imag.setVisibility(View.VISIBLE);
            // The cast requires the pager's parent in column_item_lay_pictures to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewpager_imag.getLayoutParams();
            params.height = height;
            viewpager_imag.setLayoutParams(params);

            // A margin of 0 leaves the pager flush; any other value, negative included, adds an 8
            // dp top margin converted to pixels.
            if(margin == 0){
                ServiceUtils.setMargins(viewpager_imag,0, 0, 0, 0);
            }else{
                ServiceUtils.setMargins(viewpager_imag,0, ServiceUtils.dip2px(context,8.0f), 0, 0);
            }
            // Dots appear only with more than one picture, which matches when initViewPager
            // schedules a timer.
            if(styleLIST.size()>1){
                group.setVisibility(View.VISIBLE);
            }
            initViewPager(this.styleLIST);
            invalidate();
        }

    }



    // Records the scroll state and keeps the dots and the counter in step with the page chosen by
    // the user or the timer.
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        int scrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (arg0 == (imageViews.length - 1) && arg0 != 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            }
        }

        @Override
        public void onPageSelected(int position) {
            // 设置当前点
            atomicInteger.getAndSet(position);// 设置当前页

            // After the loop only the selected dot is focused. position stays below
            // imageViews.length because pages and dots are built from the same list.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.point_focused);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
                }
            }
        }
    }

    // Serves the prebuilt page views. The object ViewPager tracks for each page is the view
    // itself, which is why isViewFromObject compares identity.
    private final class PictureAdapter extends PagerAdapter {
        private List<View> views = null;

        public PictureAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return this.views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        // 初始化arg1位置的页卡
        @Override
        public Object instantiateItem(View arg0, final int arg1) {
            // arg0 ==container
            ((ViewPager) arg0).addView(views.get(arg1), 0);

            // This listener only reports the click to VdsAgent, and it is set again each time the
            // page is instantiated.
            views.get(arg1).setOnClickListener(new OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                }
            });

            return views.get(arg1);
        }

        // 不要手动调用该函数来销毁页卡
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            // arg0 ==container
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

    }

}
