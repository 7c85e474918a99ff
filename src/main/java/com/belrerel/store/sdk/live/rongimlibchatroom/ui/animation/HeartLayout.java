/*
 * Animates floating hearts. addHeart adds a small heart view at the bottom centre of the layout
 * and drives it with a 3-second linear animator running from 0 to 1. On each frame the animator
 * raises the heart by the free height, sways it along half a sine wave, pops its scale up during
 * the first tenth and fades it out. When the animator ends the view is removed, so hearts do not
 * pile up. HeartView draws the shape from four cubic curves scaled to its own size.
 */
package com.belrerel.store.sdk.live.rongimlibchatroom.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * 飘心布局：每颗心从底部中间出发，左右摆动着向上飘，逐渐变淡后移除
 */
public class HeartLayout extends RelativeLayout {
    private static final long DURATION = 3000;
    private final Random random = new Random();

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加一颗指定颜色的心
     */
    public void addHeart(int color) {
        final HeartView heart = new HeartView(getContext(), color);
        // 28 dp in pixels; at density 2 each heart is 56 px square.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(heart, lp);

        // The rise is the layout height minus the heart size, but never less than one heart size,
        // so hearts still move up when the layout has not been measured yet (height 0).
        final float rise = Math.max(getHeight() - size, size);
        // 摆动幅度和方向随机
        final float swing = (random.nextFloat() - 0.5f) * Math.max(getWidth(), size * 2);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                heart.setTranslationY(-rise * t);
                // sin(PI*t) is 0 at t=0 and t=1 and peaks at t=0.5, so the heart drifts out by
                // swing and comes back to the centre line as it fades.
                heart.setTranslationX((float) (swing * Math.sin(Math.PI * t)));
                // Scale grows linearly from 0.5 at t=0 to 1.0 at t=0.1 (0.5 + 5*0.1), then stays
                // at 1.
                float scale = t < 0.1f ? 0.5f + 5f * t : 1f;
                heart.setScaleX(scale);
                heart.setScaleY(scale);
                heart.setAlpha(1f - t);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing each finished heart keeps the child count bounded however many hearts
                // are added.
                removeView(heart);
            }
        });
        animator.start();
    }

    /**
     * 一颗心
     */
    private static class HeartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            // The Path is reused across draws, so it is reset and rebuilt for the current size
            // each time.
            path.reset();
            // Starts at the top notch (centre, quarter height), traces the left lobe down to the
            // bottom tip at (w/2, h), then the right lobe back up to the notch.
            path.moveTo(w / 2f, h * 0.25f);
            path.cubicTo(w * 0.45f, 0, 0, 0, 0, h * 0.3f);
            path.cubicTo(0, h * 0.6f, w * 0.4f, h * 0.8f, w / 2f, h);
            path.cubicTo(w * 0.6f, h * 0.8f, w, h * 0.6f, w, h * 0.3f);
            path.cubicTo(w, 0, w * 0.55f, 0, w / 2f, h * 0.25f);
            canvas.drawPath(path, paint);
        }
    }
}
