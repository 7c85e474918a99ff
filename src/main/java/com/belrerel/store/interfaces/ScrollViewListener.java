/*
 * Callback for an HScrollView's scroll change, with new and old x/y offsets.
 */
package com.belrerel.store.interfaces;

import com.belrerel.store.ui.view.HScrollView;

public interface ScrollViewListener{
	public abstract void onScrollChanged(HScrollView scrollView,
			int x, int y, int oldx, int oldy);
}
