/*
 * Draws five stars in equal-width cells and lights each one from the left by its share of the
 * current mark, so 2.5 fully lights two stars and half of the third. Touches are mapped to a mark
 * using the same cell width that drawing uses. setStarMark then clamps the mark, rounds it up in
 * integer mode, stores it, redraws and notifies the listener, in that order.
 */
package com.belrerel.store.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 评分星条：5 颗星，点击或滑动选择分数（0~5），可限定为整数分，也可只显示不可选
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xFFFFB400;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    /**
     * Kept within 0 to 5 by setStarMark; onDraw subtracts each star's index from it to get that
     * star's lit fraction.
     */
    private float starMark = 0;
    private boolean integerMark = false;
    private boolean isIndicator = false;
    private OnStarChangeListener onStarChangeListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final float defaultStarSize;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultStarSize = 20 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a cell 1.25 stars wide per star, so a 20dp star at density 2 wants 40*5*1.25 =
        // 250px plus horizontal padding.
        int w = (int) (defaultStarSize * STAR_COUNT * 1.25f) + getPaddingLeft() + getPaddingRight();
        int h = (int) defaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    /**
     * 每颗星占一格（格宽 = 可用宽度 / 5），星的大小取格宽的 80% 与可用高度中的较小者
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellWidth();
        float size = Math.min(cell * 0.8f, getHeight() - getPaddingTop() - getPaddingBottom());
        // A zero or negative star size, as when padding takes all the room, skips drawing
        // entirely.
        if (size <= 0) {
            return;
        }
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * cell + (cell - size) / 2;
            buildStar(left, top, size);
            paint.setColor(COLOR_OFF);
            canvas.drawPath(starPath, paint);
            // 本颗星点亮的比例
            float fill = Math.max(0, Math.min(1, starMark - i));
            if (fill > 0) {
                canvas.save();
                // Clipping to the left fill fraction of the star's square makes the lit colour
                // cover only that part of the grey star drawn just before.
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(COLOR_ON);
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    /**
     * 以 (left, top) 为左上角、边长 size 的正方形内的五角星
     */
    private void buildStar(float left, float top, float size) {
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        // Inner vertices sit at 0.382 of the outer radius, which sets how deep the points are cut.
        float inner = outer * 0.382f;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            // The ten vertices alternate between outer and inner radius, 36 degrees apart,
            // starting straight up at 90 degrees; y is subtracted because canvas y grows downward.
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy - (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isIndicator) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // With 40px cells and no padding, a touch at x=100 gives 2.5, and integer mode
                // turns that into 3; a touch left of the padding gives a negative mark that
                // setStarMark clamps to 0.
                float mark = (event.getX() - getPaddingLeft()) / cellWidth();
                setStarMark(integerMark ? (float) Math.ceil(mark) : mark);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置分数（限制在 0~5，整数模式时向上取整），并通知监听
     */
    public void setStarMark(float mark) {
        // Rounding up happens after clamping, so the result stays within 0 to 5.
        mark = Math.max(0, Math.min(STAR_COUNT, mark));
        if (integerMark) {
            mark = (float) Math.ceil(mark);
        }
        starMark = mark;
        invalidate();
        // The listener fires on every call, including repeated touch moves that produce the same
        // mark.
        if (onStarChangeListener != null) {
            onStarChangeListener.onStarChange(starMark);
        }
    }

    public float getStarMark() {
        return starMark;
    }

    /**
     * 是否只能选整数分
     */
    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    /**
     * 为 true 时只显示，不响应触摸
     */
    public void setisIndicator(boolean isIndicator) {
        this.isIndicator = isIndicator;
    }

    public void setOnStarChangeListener(OnStarChangeListener onStarChangeListener) {
        this.onStarChangeListener = onStarChangeListener;
    }

    /**
     * 分数变化监听
     */
    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }
}
