/*
 * Adds a pull-down refresh header above its content in a vertical LinearLayout. The header is the
 * first child, hidden by a negative top margin; touch handling grows that margin while the user
 * drags down, and the state constants decide whether letting go refreshes or snaps back. A drag
 * that starts on a child is taken over only when no refresh is running and no visible content view
 * or descendant can still scroll up. While refreshing, pulls are ignored until the caller calls
 * onHeaderRefreshComplete.
 */
package com.belrerel.store.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerel.store1318.R;

/**
 * 下拉刷新布局：包住列表或滚动视图，内容已在顶部时下拉出头部，松开超过头部高度即刷新，
 * 调用 OnHeaderRefreshListener；数据加载完后由调用者 onHeaderRefreshComplete() 收起头部。
 */
public class NewPullToRefreshView extends LinearLayout {
    /**
     * Header states: PULL_TO_REFRESH while the header is hidden or not yet fully shown,
     * RELEASE_TO_REFRESH once the top margin reaches zero, and REFRESHING after release until
     * completion is reported.
     */
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    private View mHeaderView;
    private TextView mHeaderTextView;
    private ProgressBar mHeaderProgressBar;
    /**
     * Header height in pixels, 60 dp times the density; e.g. density 3 gives 180 px, so the margin
     * ranges from -180 to 360.
     */
    private int mHeaderHeight;
    private int mHeaderState = PULL_TO_REFRESH;
    private int mTouchSlop;
    private float mDownY;
    /**
     * mDownY is where the gesture began and is used for the slop test; mLastY is the previous
     * position and is used for per-move deltas.
     */
    private float mLastY;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;

    public NewPullToRefreshView(Context context) {
        super(context);
        init();
    }

    public NewPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 头部（进度圈 + 文字）放在第一个，上边距为负的头部高度，平时藏在顶部之外
     */
    private void init() {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER);
        mHeaderProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderTextView = new TextView(getContext());
        mHeaderTextView.setText(R.string.pull_refresh_pull_label);
        header.addView(mHeaderProgressBar);
        header.addView(mHeaderTextView);
        mHeaderView = header;

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // With a top margin of -mHeaderHeight the header sits just above the top edge; index 0
        // keeps it ahead of any children added later.
        lp.topMargin = -mHeaderHeight;
        addView(mHeaderView, 0, lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                // 向下拖动且内容已到顶部时接管触摸
                if (mHeaderState != REFRESHING && ev.getRawY() - mDownY > mTouchSlop && !canContentScrollUp()) {
                    // Resetting mLastY here means the slop distance already travelled is not
                    // applied to the header.
                    mLastY = ev.getRawY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mLastY = mDownY;
                // Returning true on DOWN keeps the rest of the gesture coming here when no child
                // takes the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the previous event, so each move adds only the new distance;
                // e.g. a 40 px finger move shifts the header by 20 px.
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mHeaderState != REFRESHING) {
                    // 拉动距离减半，手感有阻力
                    moveHeader(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, a fully shown header starts the refresh, a partly shown
                // one is hidden again, and during REFRESHING nothing changes.
                if (mHeaderState == RELEASE_TO_REFRESH) {
                    headerRefreshing();
                } else if (mHeaderState == PULL_TO_REFRESH) {
                    setHeaderTopMargin(-mHeaderHeight);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 内容（头部之后的子视图，或其中任一层子视图）还能向上滚动时不下拉
     */
    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && canScrollUp(child)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // -1 asks whether the view can still scroll toward its top, meaning it is not showing the
        // start of its content.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        // Descendants are searched too, so a scrollable list nested inside another layout still
        // blocks the pull while it is not at its top.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void moveHeader(float dy) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        int margin = (int) (lp.topMargin + dy);
        // Clamps the margin to the range from -mHeaderHeight to 2 * mHeaderHeight, so the header
        // can't go above its hidden position or drop more than twice its height.
        margin = Math.max(-mHeaderHeight, Math.min(margin, mHeaderHeight * 2));
        setHeaderTopMargin(margin);
        // The text changes only when the state flips at margin 0, not on every move.
        if (margin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderState = RELEASE_TO_REFRESH;
            mHeaderTextView.setText(R.string.pull_refresh_release_label);
        } else if (margin < 0 && mHeaderState != PULL_TO_REFRESH) {
            mHeaderState = PULL_TO_REFRESH;
            mHeaderTextView.setText(R.string.pull_refresh_pull_label);
        }
    }

    private void setHeaderTopMargin(int margin) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = margin;
        mHeaderView.setLayoutParams(lp);
    }

    /**
     * 显示“正在刷新”并通知监听
     */
    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        setHeaderTopMargin(0);
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderTextView.setText(R.string.pull_refresh_refreshing_label);
        // With no listener, the header stays in the refreshing state until onHeaderRefreshComplete
        // is called.
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    /**
     * 刷新完成，收起头部
     */
    public void onHeaderRefreshComplete() {
        // Going back to PULL_TO_REFRESH lets onInterceptTouchEvent and onTouchEvent accept new
        // pulls.
        mHeaderState = PULL_TO_REFRESH;
        setHeaderTopMargin(-mHeaderHeight);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderTextView.setText(R.string.pull_refresh_pull_label);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    /**
     * 下拉刷新监听
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(NewPullToRefreshView view);
    }
}
