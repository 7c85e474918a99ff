/*
 * An ExpandableListView that measures itself at its full content height, so that all expanded
 * groups show inside a scrolling parent rather than scrolling on their own.
 */
package com.belrerel.store.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class MyExpandExpandableListView extends ExpandableListView {

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The large AT_MOST height, shifted by 2 to fit the MeasureSpec size bits, replaces any
		// height the parent passes in.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

	}

	public MyExpandExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyExpandExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpandExpandableListView(Context context) {
		super(context);

	}

}
