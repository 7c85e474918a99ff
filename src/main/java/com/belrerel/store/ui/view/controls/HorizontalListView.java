/*
 * Lays adapter items out in one horizontal row and scrolls the row by changing the view's own
 * scrollX, not by re-laying out children. A data change or a new adapter sets mNeedFill, and the
 * next onMeasure rebuilds the children before measuring them. onLayout then places the children
 * edge to edge and records mContentWidth, which clampScrollX uses to bound scrolling.
 * onInterceptTouchEvent decides when a horizontal drag begins. onTouchEvent then drags, flings
 * through the Scroller and computeScroll, or turns a tap into an item click.
 */
package com.belrerel.store.ui.view.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 横向列表：把适配器的各项从左到右排成一行，可左右拖动、惯性滑动，点击某项回调 OnItemClickListener。
 * 放在竖向 ListView 的行里时，横向拖动期间不让该 ListView 拦截触摸。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private ListView mListView;
    /**
     * Set whenever children must be rebuilt from the adapter; only onMeasure clears it, right
     * after fillChildren.
     */
    private boolean mNeedFill = true;
    /**
     * Total row width including both paddings, computed in onLayout; it is zero until the first
     * layout.
     */
    private int mContentWidth;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * Both touch handlers set these on ACTION_DOWN; mLastX then tracks the previous x, so each
     * move scrolls by the change since the last event.
     */
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * Once this is true, onInterceptTouchEvent takes the gesture from the children and
     * onTouchEvent scrolls instead of clicking.
     */
    private boolean mDragging;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mNeedFill = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter
        // triggers rebuilds.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Old children are removed before the next fill, so the new adapter never receives them as
        // convertViews, and scrolling restarts at the left edge.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        mNeedFill = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * 滚动到第 position 项
     */
    @Override
    public void setSelection(int position) {
        // Positions outside the current children are ignored; the target is clamped so the last
        // items cannot scroll past the end of the row.
        if (position >= 0 && position < getChildCount()) {
            scrollTo(clampScrollX(getChildAt(position).getLeft() - getPaddingLeft()), 0);
        }
    }

    /**
     * 所在的竖向列表，横向拖动时禁止它拦截触摸
     */
    public void setListView(ListView listView) {
        mListView = listView;
    }

    /**
     * 按适配器建立子视图；数据变化时已有的子视图作为 convertView 重新绑定，滚动位置不变
     */
    private void fillChildren() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Surplus children are removed first, so shrinking from 8 items to 5 drops children 5 to 7
        // before items 0 to 4 are rebound; a null adapter clears every child.
        if (getChildCount() > count) {
            removeViewsInLayout(count, getChildCount() - count);
        }
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = mAdapter.getView(i, old, this);
            // A returned view that differs from the convertView replaces it at index i, while a
            // reused view stays attached without being added again.
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Views without layout params get WRAP_CONTENT, which onMeasure treats as an
                // unspecified width and an available-height-bounded height.
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, i, lp, true);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mNeedFill) {
            fillChildren();
            mNeedFill = false;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int availHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is used exactly; any other width is left unspecified, so each item
            // takes its natural width and the row may be wider than the view.
            int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            // A fixed height is used exactly; otherwise the child may be at most the available
            // content height, or unbounded when the parent sets no limit.
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, availHeight), MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The height wraps the tallest child plus padding within the parent's spec, while the
        // width comes from the parent spec and not from the row's content.
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Three 100px children with 10px padding on each side give mContentWidth = 10 + 300 + 10 =
        // 320.
        mContentWidth = left + getPaddingRight();
        // Re-clamping after layout keeps a shrunk row from staying scrolled past its end.
        scrollTo(clampScrollX(getScrollX()), 0);
    }

    private int clampScrollX(int x) {
        // Keeps x between 0 and the content width minus the view width: content of 320 in a 200px
        // view allows 0 to 120, and content narrower than the view allows only 0.
        return Math.max(0, Math.min(x, Math.max(0, mContentWidth - getWidth())));
    }

    private void startDrag(float x) {
        mDragging = true;
        mLastX = x;
        // The registered ListView, or else the direct parent, is told to stop intercepting, so an
        // enclosing vertical list cannot take over the horizontal drag.
        ViewParent parent = mListView != null ? mListView : getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mDragging = false;
                // Touching during a fling stops it and starts a drag at once, so interception
                // returns true on the down event itself.
                if (!mScroller.isFinished()) {
                    // 惯性滑动中按下：停住并接管
                    mScroller.abortAnimation();
                    startDrag(mDownX);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // A drag begins only after the finger moves more than the touch slop horizontally
                // and more horizontally than vertically; mostly vertical moves are left to the
                // children or the outer list.
                if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent, and the children receive a
        // cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                // 拦截阶段已在惯性滑动中接管时保留拖动状态
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    startDrag(mDownX);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDrag(ev.getX());
                }
                if (mDragging) {
                    // Moving the finger left makes delta positive and increases scrollX; delta is
                    // truncated to whole pixels before clamping.
                    int delta = (int) (mLastX - ev.getX());
                    mLastX = ev.getX();
                    scrollTo(clampScrollX(getScrollX() + delta), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The fling runs opposite to the finger's velocity because scrollX grows
                        // as content moves left; its bounds are 0 and the largest allowed scroll,
                        // which clampScrollX(Integer.MAX_VALUE) returns.
                        mScroller.fling(getScrollX(), 0, -velocity, 0, 0, clampScrollX(Integer.MAX_VALUE), 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else {
                    // A touch that never became a drag counts as a tap on the item under the
                    // finger.
                    clickAt(ev.getX());
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        return true;
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 点击位置所在的项回调 OnItemClickListener
     */
    private void clickAt(float x) {
        // Adding scrollX converts the touch to row coordinates, so a tap at 50 with scrollX 120
        // hits the child covering 170; taps on padding or past the last child click nothing.
        float contentX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        // On each frame while the Scroller runs, its position is applied (clamped to the row) and
        // another frame is requested; the loop ends when the animation finishes or a new touch
        // aborts it.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clampScrollX(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }
}
