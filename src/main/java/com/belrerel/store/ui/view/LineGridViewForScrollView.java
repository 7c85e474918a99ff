/*
 * A GridView that draws cell divider lines on top of its children and measures itself tall enough
 * to show every row. That height lets it sit inside a scrolling parent without scrolling itself.
 */
package com.belrerel.store.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.belrerel.store1318.R;

public class LineGridViewForScrollView extends GridView {

	public LineGridViewForScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	} 

	public LineGridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineGridViewForScrollView(Context context) {
		super(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		View firstChild = getChildAt(0);
		// 没有子项时无需画线
		if (firstChild == null) {
			return;
		}
		// The column count is inferred from the cell width, for example 360 / 120 = 3.
		int column = getWidth() / firstChild.getWidth();
		int childCount = getChildCount();
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setColor(getContext().getResources().getColor(
				R.color.little_lines_color2));// 线的颜色
		for (int i = 0; i < childCount; i++) {
			View cellView = getChildAt(i);

			// Cells in the last column get only a bottom line, so no line is drawn on the grid's
			// right edge.
			if ((i + 1) % column == 0) {// 最右边格子一列
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
						cellView.getRight(), cellView.getBottom(), paint);
			} else if ((i + 1) > (childCount - (childCount % column))) {// 最下行格子只画右边线，不画底线
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), paint);
			} else {
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), paint);
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
						cellView.getRight(), cellView.getBottom(), paint);
			}

		}
		
		
		// 如果最后一行不满，则为空缺的格子补画右边线
		if( (childCount % column) != 0){
			// For 7 children in 3 columns, m = 3 - 1 = 2. Each line is offset from the last cell
			// by i cell widths, so i = 0 redraws that cell's own right edge.
			int m = column - (childCount % column);
			for (int i = 0; i < m; i++) {
				View cellView = getChildAt(childCount-1);
				canvas.drawLine(cellView.getRight() + (cellView.getWidth()*i), cellView.getTop(),
						cellView.getRight() + (cellView.getWidth()*i), cellView.getBottom(), paint);
			}
		}
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size lets the grid grow to its full content height. The
        // shift by 2 keeps the value within the size bits of a MeasureSpec.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	
  
}
