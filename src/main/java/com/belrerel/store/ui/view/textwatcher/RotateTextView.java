/*
 * Draws ordinary TextView content rotated 45 degrees clockwise about the view's centre.
 */
package com.belrerel.store.ui.view.textwatcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 斜角标签文字：绕中心顺时针旋转 45 度绘制（商品图角上的抹零价）
 */
public class RotateTextView extends TextView {
    private static final float DEGREES = 45f;

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save/restore keeps the rotation from reaching anything drawn later on the same canvas.
        canvas.save();
        canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
