/*
 * A layout that flies one comment view at a time from beyond its right edge to past its left edge
 * over six seconds. It then removes the view and notifies its DanmakuActionManager so the next
 * queued comment can start. The running flag is what the manager checks before handing over an
 * entry.
 */
package com.belrerel.store.sdk.live.mediastreaming.animationdan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store1318.R;

/**
 * 弹幕通道：一次一条弹幕，从右向左飞过整个通道，飞完通知管理器
 */
public class DanmakuChannel extends RelativeLayout {
    private static final long DURATION = 6000;//飞过一屏的时间
    private DanmakuActionManager danAction;
    private boolean isRunning = false;

    public DanmakuChannel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDanAction(DanmakuActionManager danAction) {
        this.danAction = danAction;
    }

    boolean isRunning() {
        return isRunning;
    }

    void showDanmu(DanmakuEntity entity) {
        // The channel is marked busy first, so the manager cannot give it a second entry during
        // this animation.
        isRunning = true;
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.live_danmaku_item, this, false);
        ImageView portrait = (ImageView) view.findViewById(R.id.live_danmaku_portrait);
        ((TextView) view.findViewById(R.id.live_danmaku_name)).setText(entity.getName());
        ((TextView) view.findViewById(R.id.live_danmaku_text)).setText(entity.getText());
        ImageLoader.setPicture(entity.getPortrait(), portrait, ImageView.ScaleType.CENTER_CROP);
        addView(view);

        // The new view has not been laid out yet, so it is measured here to get the width that
        // serves as the animation's end point.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Before the channel itself is laid out its width is 0, so the screen width is used as the
        // starting offset.
        int start = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Starting at the channel width and ending at minus the item's width makes the item enter
        // fully off the right edge and leave fully off the left.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", start, -view.getMeasuredWidth());
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag must be cleared before the callback, or the manager's loop would skip
                // this channel when choosing where to put the next entry.
                removeView(view);
                isRunning = false;
                if (danAction != null) {
                    danAction.onChannelFree();
                }
            }
        });
        animator.start();
    }
}
