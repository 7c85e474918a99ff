/*
 * Builds one fixed-width TextView tab per page of a ViewPager and keeps them in step with it
 * through a page-change listener. Page scrolling updates currentPosition and currentOffset, which
 * onDraw uses to slide the indicator line between tabs. Page selection recolours the tabs and
 * scrolls the chosen one toward the centre. notifyDataSetChanged rebuilds everything and runs
 * whenever the pager or line settings change.
 */
package com.belrerel.store.ui.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.constant.Database;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 分类标签条：与 ViewPager 绑定的横向滚动标签栏，标题取自适配器的 getPageTitle；
 * 点击标签翻到对应页，翻页时高亮当前标签、移动下方指示线并把当前标签滚到可见处
 */
public class CategoryTabStrip extends HorizontalScrollView {

    /**
     * Single child of the scroll view; holds the tabs in page order.
     */
    private LinearLayout tabsContainer;

    private ViewPager pager;

    /**
     * Page at the left of the current pager scroll, as reported by onPageScrolled.
     */
    private int currentPosition = 0;

    /**
     * Fraction from 0 to 1 of the way toward the next page.
     */
    private float currentOffset = 0f;

    /**
     * 指示线高度（dp）
     */
    private int lineHeight = 2;

    /**
     * 一屏宽度显示的标签个数
     */
    private int visibleCount = 4;

    private final Paint linePaint = new Paint();

    /**
     * Kept as a field so the same instance can be removed when another pager is bound.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only invalidates: onDraw computes the line from these two values.
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
            scrollToTab(position);
        }
    };

    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // setFillViewport(true) stretches the container to the strip's width when the tabs are
        // narrower.
        setFillViewport(true);
        // ScrollView skips onDraw by default; without this the indicator line would not be
        // painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 绑定 ViewPager 并按其适配器生成标签；适配器数据变化后再次调用即可刷新
     */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            // Detach from the previous pager so its page changes stop driving this strip.
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * 设置指示线：lineHeight 指示线高度（dp），visibleCount 一屏宽度显示的标签个数
     */
    public void setLineColors(int lineHeight, int visibleCount) {
        this.lineHeight = lineHeight;
        // Zero or negative counts become 1, which also keeps the tab-width division from dividing
        // by zero.
        this.visibleCount = visibleCount > 0 ? visibleCount : 1;
        notifyDataSetChanged();
    }

    /**
     * 切换到第 position 页
     */
    public void setSelectedViewPager(int position) {
        if (pager != null && pager.getAdapter() != null && position >= 0
                && position < pager.getAdapter().getCount()) {
            pager.setCurrentItem(position);
        }
    }

    private void notifyDataSetChanged() {
        // Tabs are always rebuilt from scratch; with no pager or adapter the strip stays empty.
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // Uses screen width, not the strip's: a 1080 px screen with visibleCount 4 gives 270 px
        // tabs.
        int tabWidth = getResources().getDisplayMetrics().widthPixels / visibleCount;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Syncs to the pager's current page, since no scroll event has been received yet.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        updateTabStyles(currentPosition);
        scrollToTab(currentPosition);
        invalidate();
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Colours come from Database; only the selected index gets the main tone.
            tab.setTextColor(i == selected ? Database.colorvalue_default_maintone : Database.colorvalue_font_main);
        }
    }

    private void scrollToTab(final int position) {
        // Posted so it runs after layout, when tab positions and widths are known.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // 当前标签尽量居中
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // On the last tab next is null, so the line stays under it.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentOffset > 0f) {
            // 翻页过程中指示线随偏移滑向下一个标签
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // Converts dp to px: 2 dp at density 3 gives a 6 px line at the bottom edge.
        float h = lineHeight * getResources().getDisplayMetrics().density;
        linePaint.setColor(Database.colorvalue_default_maintone);
        canvas.drawRect(left, getHeight() - h, right, getHeight(), linePaint);
    }
}
