/*
 * A horizontal scroll view that reports each scroll change to one optional listener, so other
 * views can react to its scroll position.
 */
package com.belrerel.store.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.belrerel.store.interfaces.ScrollViewListener;

public class HScrollView extends HorizontalScrollView {
	private ScrollViewListener scrollViewListener = null;

	/**
	 * The ViewPager argument is not stored or used.
	 */
	public HScrollView(Context context, ViewPager pager) {
		super(context);
	}

	public HScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Passes the new and old offsets on unchanged after the superclass has handled the scroll.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
}
