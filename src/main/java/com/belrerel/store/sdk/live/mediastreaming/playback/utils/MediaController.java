/*
 * A playback control bar built in code as a horizontal row: optional rewind, play/pause, optional
 * fast-forward, then optional current time, seek bar and total time. show() makes it visible,
 * starts a once-per-second refresh from the player and schedules hiding after three seconds, and
 * hide() cancels both. Every button press and every finished drag calls show() again, which
 * restarts the hide timer. All player calls go through the MediaPlayerControl given to
 * setMediaPlayer and are skipped while it is null.
 */
package com.belrerel.store.sdk.live.mediastreaming.playback.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrerel.store.sdk.ksyunplayer.Strings;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.pili.pldroid.player.IMediaController;

/**
 * 回放控制条：播放/暂停、可选快退/快进、进度条和时间；挂在视频视图底部，显示 3 秒后自动隐藏
 */
public class MediaController extends LinearLayout implements IMediaController {
    private static final int SHOW_TIMEOUT = 3000;//自动隐藏时间
    private static final int SEEK_STEP = 15000;//快退/快进 15 秒
    /**
     * The seek bar works in thousandths of the duration, whatever the media length.
     */
    private static final int MAX_PROGRESS = 1000;

    private MediaPlayerControl player;
    private final ImageView pauseButton;
    private ImageView rewButton;
    private ImageView ffwdButton;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView endTime;
    private boolean showing = false;

    /**
     * Posted by show() with SHOW_TIMEOUT. Removing it and posting it again restarts the countdown.
     */
    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Refreshes once, then posts itself again every second while showing is true. hide() clears
     * showing and removes the pending post, which ends the loop.
     */
    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing) {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * @param useFastForward 是否显示快退/快进按钮
     * @param showSeekBar    是否显示进度条和时间
     */
    public MediaController(Context context, boolean useFastForward, boolean showSeekBar) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The background is half-transparent black, and the bar starts hidden until show() is
        // called.
        setBackgroundColor(0x80000000);
        setVisibility(GONE);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (player == null) {
                    return;
                }
                if (v == pauseButton) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                } else if (v == rewButton) {
                    // Clamped at 0: at 10,000 ms a 15,000 ms rewind seeks to 0 instead of -5,000.
                    player.seekTo(Math.max(player.getCurrentPosition() - SEEK_STEP, 0));
                } else if (v == ffwdButton) {
                    // Clamped at the end: at 590,000 ms in a 600,000 ms video it seeks to 600,000.
                    player.seekTo(Math.min(player.getCurrentPosition() + SEEK_STEP, player.getDuration()));
                }
                // Any press shows the bar again, which restarts the three-second timer and
                // refreshes the play/pause icon.
                show();
            }
        };
        // Children are added in display order, so rewind sits left of play/pause and fast-forward
        // sits right of it.
        if (useFastForward) {
            rewButton = addButton(android.R.drawable.ic_media_rew, clickListener);
        }
        pauseButton = addButton(android.R.drawable.ic_media_pause, clickListener);
        if (useFastForward) {
            ffwdButton = addButton(android.R.drawable.ic_media_ff, clickListener);
        }
        if (showSeekBar) {
            currentTime = addTime();
            seekBar = new SeekBar(context);
            seekBar.setMax(MAX_PROGRESS);
            // Width 0 with weight 1 lets the seek bar take all the space left between the two time
            // labels.
            addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            endTime = addTime();
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser && player != null) {
                        // Only the label follows the drag, and the player seeks once the drag
                        // ends. Progress 250 in a 200,000 ms video shows "00:50".
                        currentTime.setText(Strings.stringForTime((int) (player.getDuration() * progress / MAX_PROGRESS)));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    // 拖动时不自动隐藏，也不刷新进度
                    removeCallbacks(fadeOut);
                    removeCallbacks(showProgress);
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    VdsAgent.onStopTrackingTouch(this, bar);
                    if (player != null) {
                        // Progress 250 of 1000 in a 200,000 ms video seeks to 50,000 ms.
                        player.seekTo(player.getDuration() * bar.getProgress() / MAX_PROGRESS);
                    }
                    // Restarts the refresh loop and hide timer that were stopped when the drag
                    // began.
                    show();
                }
            });
        }
    }

    private ImageView addButton(int resId, OnClickListener listener) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(resId);
        button.setOnClickListener(listener);
        addView(button);
        return button;
    }

    private TextView addTime() {
        TextView time = new TextView(getContext());
        time.setTextColor(Color.WHITE);
        time.setText(Strings.stringForTime(0));
        addView(time);
        return time;
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        // The icon shows pause while playing and play while paused, matching the action a press
        // will take.
        pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (seekBar != null) {
            long duration = player.getDuration();
            long position = player.getCurrentPosition();
            // A zero duration gives progress 0 instead of dividing by zero. For example, 50,000 of
            // 200,000 ms gives 250.
            seekBar.setProgress(duration > 0 ? (int) (position * MAX_PROGRESS / duration) : 0);
            currentTime.setText(Strings.stringForTime((int) position));
            endTime.setText(Strings.stringForTime((int) duration));
        }
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updateProgress();
    }

    /**
     * 挂到视频视图底部
     */
    @Override
    public void setAnchorView(View view) {
        // A view can have only one parent, so the bar is detached before it is attached to a new
        // anchor.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Only a FrameLayout anchor receives the bar, placed full width at its bottom. For any
        // other view type the bar stays detached.
        if (view instanceof FrameLayout) {
            ((FrameLayout) view).addView(this, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enables or disables every button and the seek bar together with the bar itself.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void show() {
        showing = true;
        setVisibility(VISIBLE);
        // Removing before posting keeps a single refresh loop running, even when show() is called
        // repeatedly.
        removeCallbacks(showProgress);
        post(showProgress);
        removeCallbacks(fadeOut);
        postDelayed(fadeOut, SHOW_TIMEOUT);
    }

    @Override
    public void hide() {
        showing = false;
        setVisibility(GONE);
        removeCallbacks(showProgress);
        removeCallbacks(fadeOut);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
}
