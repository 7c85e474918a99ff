/*
 * Adds a scroll listener that asks OnLoadMoreListener for the next page when a downward scroll
 * reaches the end of the list. The loading flag blocks repeat requests until the caller's
 * onComplete() or an upward scroll clears it. Nothing loads unless the mode matches MODE_LOADMORE
 * and a listener is set.
 */
package com.belrerel.store.ui.view.rlrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可上拉加载更多的 RecyclerView：加载模式下滚到底部时调用 OnLoadMoreListener，
 * 加载完成后由调用方 onComplete() 结束本次加载
 */
public class RLRecyclerView extends RecyclerView {

    /**
     * 上拉加载更多模式
     */
    private static final String MODE_LOADMORE = "refresh_mode_loadmore";

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Starts empty, so no loading happens until setMode passes the same string as MODE_LOADMORE.
     */
    private String mode = "";

    private boolean autoRefresh = false;

    /**
     * True from a load request until onComplete() or an upward scroll; stops onScrolled from
     * firing once per frame at the bottom.
     */
    private boolean loading = false;

    private OnLoadMoreListener onLoadMoreListener;

    public RLRecyclerView(Context context) {
        this(context, null);
    }

    public RLRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 向上滑动且已到底部时加载；往回滑离开底部后允许再次触发
                if (dy > 0 && !canScrollVertically(1)) {
                    loadMore();
                } else if (dy < 0) {
                    loading = false;
                }
            }
        });
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * 为 true 时设置监听后立即加载一次
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setOnRLListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        // Call setAutoRefresh(true) before this setter; setting the flag afterwards does not
        // trigger an immediate load.
        if (autoRefresh) {
            loadMore();
        }
    }

    /**
     * 本次加载结束，之后滚到底部可再次加载
     */
    public void onComplete() {
        loading = false;
    }

    private void loadMore() {
        // All three conditions must hold; otherwise the call does nothing and loading stays
        // unchanged.
        if (MODE_LOADMORE.equals(mode) && !loading && onLoadMoreListener != null) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
