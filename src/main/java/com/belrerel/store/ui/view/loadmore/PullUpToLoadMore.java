/*
 * Stacks its children vertically, each measured to the container's exact size, and shows one page
 * at a time by scrolling itself. onInterceptTouchEvent takes over a drag only at a page edge.
 * onTouchEvent then moves the content with the finger and on release picks a page. toPage starts a
 * Scroller animation that computeScroll advances frame by frame, and reports page changes to the
 * listener. currPage is shared by layout, touch handling and animation.
 */
package com.belrerel.store.ui.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上拉查看详情的两页容器：第一个子视图为第一页，第二个子视图为第二页，每页与容器同高。
 * 第一页滚到底后继续上拉翻到第二页，第二页在顶部时下拉回到第一页，翻页后通知监听器
 */
public class PullUpToLoadMore extends ViewGroup {

    public interface PullUpScrollListener {
        /**
         * 翻到第二页
         */
        void onScrollToBottom();

        /**
         * 回到第一页
         */
        void onScrollToTop();
    }

    /**
     * Length of the settle animation in milliseconds.
     */
    private static final int DURATION = 400;

    private final Scroller scroller;

    /**
     * Minimum finger travel in px before a drag counts as a page pull.
     */
    private final int touchSlop;

    private PullUpScrollListener pullUpScrollListener;

    /**
     * 当前页：0 第一页，1 第二页
     */
    private int currPage = 0;

    /**
     * Y of the ACTION_DOWN; intercept decisions measure total travel from here.
     */
    private float downY;

    /**
     * Y of the last handled event; onTouchEvent scrolls by the change since this value.
     */
    private float lastY;

    public PullUpToLoadMore(Context context) {
        this(context, null);
    }

    public PullUpToLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullUpScrollListener(PullUpScrollListener pullUpScrollListener) {
        this.pullUpScrollListener = pullUpScrollListener;
    }

    /**
     * 回到第一页的顶部
     */
    public void scrollToTop() {
        View first = getChildAt(0);
        if (first != null) {
            // Reset the child's own scroll so the page opens at its top.
            first.scrollTo(0, 0);
        }
        toPage(0);
    }

    /**
     * 翻到第二页的顶部
     */
    public void scrollToTwoScreenTop() {
        View second = getChildAt(1);
        if (second != null) {
            second.scrollTo(0, 0);
        }
        toPage(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are stacked top to bottom; with height 1200 the second page spans 1200 to
            // 2400.
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        // While an animation runs its position wins; otherwise a relayout snaps back to the
        // current page, e.g. page 1 at height 1200 gives scrollY 1200.
        if (scroller.isFinished()) {
            scrollTo(0, currPage * getHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View page = getChildAt(currPage);
                // With fewer than two children there is nothing to turn to, so the gesture stays
                // with the child.
                if (page == null || getChildCount() < 2) {
                    break;
                }
                // 第一页到底后上拉、第二页在顶部时下拉，由本容器接管
                if (currPage == 0 && dy < -touchSlop && !page.canScrollVertically(1)
                        || currPage == 1 && dy > touchSlop && !page.canScrollVertically(-1)) {
                    // Start the drag from here so the first move in onTouchEvent does not jump by
                    // the touch-slop distance.
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Claims the gesture only when both pages exist.
                return getChildCount() >= 2;
            case MotionEvent.ACTION_MOVE:
                // Finger moving up 30 px gives ev.getY() - lastY = -30, so the target is 30 px
                // further down.
                int target = getScrollY() - (int) (ev.getY() - lastY);
                // 拖动范围限定在两页之间
                scrollTo(0, Math.max(0, Math.min(getHeight(), target)));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Distance from the current page's rest position; positive means dragged toward
                // page 1.
                int moved = getScrollY() - currPage * getHeight();
                // 拖过 1/6 屏即翻页，否则回到原页
                if (Math.abs(moved) > getHeight() / 6) {
                    // With height 1200 the threshold is 200; on page 0 a drag of 250 turns to page
                    // 1, a drag of 150 falls back.
                    toPage(moved > 0 ? 1 : 0);
                } else {
                    toPage(currPage);
                }
                return true;
            default:
                return true;
        }
    }

    private void toPage(int page) {
        // Ignores a page with no child, e.g. page 1 when only one child exists.
        if (page >= getChildCount()) {
            return;
        }
        boolean changed = page != currPage;
        // currPage changes at once, before the animation ends, so later events already see the new
        // page.
        currPage = page;
        // Scrolls from wherever the drag left off; from scrollY 250 to page 1 at height 1200 the
        // delta is 950.
        int dy = page * getHeight() - getScrollY();
        scroller.startScroll(0, getScrollY(), 0, dy, DURATION);
        invalidate();
        // Listener fires only on an actual page change, not when snapping back.
        if (changed && pullUpScrollListener != null) {
            if (page == 1) {
                pullUpScrollListener.onScrollToBottom();
            } else {
                pullUpScrollListener.onScrollToTop();
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame takes the Scroller's next position and requests another frame until the
        // animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
