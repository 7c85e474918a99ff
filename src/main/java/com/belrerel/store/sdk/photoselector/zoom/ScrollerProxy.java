/*
 * Picks a fling-capable scroller for the running platform version and hides the difference behind
 * one abstract API, so callers drive flings the same way on either. Callers start a fling, then
 * poll computeScrollOffset each frame and read getCurrX/getCurrY while it returns true, and may
 * stop early with forceFinished. Below API 9 the plain Scroller is used and overscroll distances
 * are dropped; from API 9 on, OverScroller receives them.
 */
package com.belrerel.store.sdk.photoselector.zoom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class ScrollerProxy {

	public static ScrollerProxy getScroller(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			return new LegacyScroller(context);
		else
			return new OverScrollerImpl(context);
	}

	public abstract boolean computeScrollOffset();

	public abstract void fling(int startX, int startY, int velocityX,
							   int velocityY, int minX, int maxX, int minY, int maxY, int overX,
							   int overY);

	public abstract void forceFinished(boolean finished);

	public abstract int getCurrX();

	public abstract int getCurrY();

	private static class LegacyScroller extends ScrollerProxy {

		private Scroller scroller;

		public LegacyScroller(Context context) {
			scroller = new Scroller(context);
		}

		@Override
		public boolean computeScrollOffset() {
			return scroller.computeScrollOffset();
		}

		@Override
		public void fling(int startX, int startY, int velocityX, int velocityY,
						  int minX, int maxX, int minY, int maxY, int overX, int overY) {
			// Scroller.fling takes no overscroll arguments, so overX and overY are ignored here
			// and the fling stops at the min/max bounds.
			scroller.fling(startX, startY, velocityX, velocityY, minX, maxX,
					minY, maxY);
		}

		@Override
		public void forceFinished(boolean finished) {
			scroller.forceFinished(finished);
		}

		@Override
		public int getCurrX() {
			return scroller.getCurrX();
		}

		@Override
		public int getCurrY() {
			return scroller.getCurrY();
		}

	}

	@TargetApi(9)
	private static class OverScrollerImpl extends ScrollerProxy {

		private OverScroller overScroller;

		public OverScrollerImpl(Context context) {
			overScroller = new OverScroller(context);
		}

		@Override
		public boolean computeScrollOffset() {
			return overScroller.computeScrollOffset();
		}

		@Override
		public void fling(int startX, int startY, int velocityX, int velocityY,
						  int minX, int maxX, int minY, int maxY, int overX, int overY) {
			// overX and overY let the fling travel that many pixels past the min/max bounds.
			overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX,
					minY, maxY, overX, overY);
		}

		@Override
		public void forceFinished(boolean finished) {
			overScroller.forceFinished(finished);
		}

		@Override
		public int getCurrX() {
			return overScroller.getCurrX();
		}

		@Override
		public int getCurrY() {
			return overScroller.getCurrY();
		}

	}

}
