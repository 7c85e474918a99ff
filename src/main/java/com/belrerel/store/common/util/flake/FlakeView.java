/*
 * Animates coin shapes that fall and spin. A repeating ValueAnimator acts only as a frame tick:
 * each update moves every coin by its speed times the wall-clock seconds since the last tick,
 * wraps coins that pass the bottom back above the top, and invalidates so onDraw repaints.
 * addFlakes starts the tick, while pause and detaching from the window cancel it.
 */
package com.belrerel.store.common.util.flake;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 金币飘落动画：每片金币从顶部以各自的速度和转速落下，落出底部后回到顶部重新下落
 */
public class FlakeView extends View {

    private final List<Flake> flakes = new ArrayList<Flake>();

    private final Random random = new Random();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Its animated value is never read; the repeat count and duration only keep updates coming.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

    /**
     * Wall-clock time of the last update. resume resets it so that a paused gap does not become
     * one large jump.
     */
    private long prevTime;

    private final float density;

    /**
     * 一片金币：位置、大小、下落速度（px/s）、旋转角度和转速（度/s）
     */
    private static class Flake {
        float x, y, size, speed, rotation, rotationSpeed;
    }

    public FlakeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // At density 3, a speed of 150 dp/s is 450 px/s, so a 16 ms frame moves the coin
                // 7.2 px.
                float secs = (now - prevTime) / 1000f;
                prevTime = now;
                for (Flake flake : flakes) {
                    flake.y += flake.speed * secs;
                    flake.rotation += flake.rotationSpeed * secs;
                    if (flake.y > getHeight()) {
                        // 落出底部后回到顶部
                        flake.y = -flake.size;
                        // The max keeps the random range at least 1 px when the view is narrower
                        // than the coin or not yet laid out.
                        flake.x = random.nextFloat() * Math.max(1, getWidth() - flake.size);
                    }
                }
                invalidate();
            }
        });
    }

    /**
     * 增加 quantity 片金币并开始下落
     */
    public void addFlakes(int quantity) {
        for (int i = 0; i < quantity; i++) {
            Flake flake = new Flake();
            // Sizes run from 20 to 39 dp, speeds from 100 to 299 dp/s and spin from -90 to 89
            // degrees per second. Coins start up to 300 dp above the top, so they enter staggered.
            flake.size = (20 + random.nextInt(20)) * density;
            flake.x = random.nextFloat() * Math.max(1, getWidth() - flake.size);
            flake.y = -flake.size - random.nextFloat() * 300 * density;
            flake.speed = (100 + random.nextInt(200)) * density;
            flake.rotation = random.nextInt(360);
            flake.rotationSpeed = random.nextInt(180) - 90;
            flakes.add(flake);
        }
        // Restarts the tick after pause, since cancel leaves the animator not started.
        resume();
    }

    /**
     * 暂停下落
     */
    public void pause() {
        animator.cancel();
    }

    private void resume() {
        if (!animator.isStarted()) {
            prevTime = System.currentTimeMillis();
            animator.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 视图有了宽度后把金币分散到整个宽度
        if (oldw == 0) {
            for (Flake flake : flakes) {
                flake.x = random.nextFloat() * Math.max(1, w - flake.size);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Flake flake : flakes) {
            float r = flake.size / 2;
            canvas.save();
            // Translating to the coin's center before rotating makes it spin about its center
            // rather than its corner.
            canvas.translate(flake.x + r, flake.y + r);
            canvas.rotate(flake.rotation);
            // 金币：金色圆面，深色边和中间的方孔
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFC107);
            canvas.drawCircle(0, 0, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(0xFFE0A000);
            // The ring is inset by one dp so the 2 dp stroke ends at the coin's edge.
            canvas.drawCircle(0, 0, r - density, paint);
            canvas.drawRect(-r / 4, -r / 4, r / 4, r / 4, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }
}
