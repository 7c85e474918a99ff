/*
 * Shows a gift banner. setModel fills in the sender's name, signature, avatar and gift picture,
 * then startAnimation plays a slide-in, a count pop and a delayed fade-out in sequence. isShowing
 * stays true from the start of the animation until the whole sequence ends, so callers can use it
 * to tell whether this banner is free for the next gift.
 */
package com.belrerel.store.sdk.live.mediastreaming.animationright;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store1318.R;

/**
 * 送礼物横幅：从右侧滑入，数量放大弹出，停留后淡出
 */
public class GiftFrameLayout extends FrameLayout {
    private View content;
    private ImageView avatar;
    private TextView nickname;
    private TextView sig;
    private ImageView giftPicture;
    private TextView giftCount;
    /**
     * Set by startAnimation and cleared only by the end listener of its animator set.
     */
    private boolean isShowing = false;

    public GiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.live_gift_frame_item, this);
        content = findViewById(R.id.live_gift_content);
        avatar = (ImageView) findViewById(R.id.live_gift_avatar);
        nickname = (TextView) findViewById(R.id.live_gift_nickname);
        sig = (TextView) findViewById(R.id.live_gift_sig);
        giftPicture = (ImageView) findViewById(R.id.live_gift_picture);
        giftCount = (TextView) findViewById(R.id.live_gift_count);
    }

    /**
     * 是否正在播放动画
     */
    public boolean isShowing() {
        return isShowing;
    }

    public void setModel(GiftSendModel model) {
        nickname.setText(model.getNickname());
        sig.setText(model.getSig());
        ImageLoader.setPicture(model.getUserAvatarRes(), avatar, ImageView.ScaleType.CENTER_CROP);
        ImageLoader.setPicture(model.getGiftPicture(), giftPicture, ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * 开始动画，返回已开始的动画集合（可再加监听）
     */
    public AnimatorSet startAnimation(int count) {
        isShowing = true;
        // A count of 5 is shown as "x5".
        giftCount.setText("x" + count);
        // The previous run ends at alpha 0, so alpha is restored before the banner slides in
        // again.
        content.setAlpha(1f);
        // If the layout has not been measured yet, the screen width is used as the slide-in start
        // offset.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;

        ObjectAnimator slideIn = ObjectAnimator.ofFloat(content, "translationX", width, 0);
        slideIn.setDuration(400);
        slideIn.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator countScale = ObjectAnimator.ofPropertyValuesHolder(giftCount,
                PropertyValuesHolder.ofFloat("scaleX", 1.8f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.8f, 1f));
        countScale.setDuration(300);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(content, "alpha", 1f, 0f);
        // In a sequential set this delay runs after the count pop, so the banner holds for 2 s.
        // The full run is 400 + 300 + 2000 + 400 = 3100 ms.
        fadeOut.setStartDelay(2000);
        fadeOut.setDuration(400);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(slideIn, countScale, fadeOut);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isShowing = false;
            }
        });
        set.start();
        // The set is already started when it is returned. A listener the caller adds still
        // receives onAnimationEnd when the sequence finishes.
        return set;
    }
}
