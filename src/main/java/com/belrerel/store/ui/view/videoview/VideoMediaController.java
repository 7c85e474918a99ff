/*
 * Builds a horizontal bar in code holding a play button, a seek bar that takes the spare width, a
 * time label and a page-size button. Clicks and finished seeks go to one MediaControlImpl, which
 * is skipped while unset. The player pushes state back through setPlayState, setProgress and
 * setPageType.
 */
package com.belrerel.store.ui.view.videoview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrerel.store.sdk.ksyunplayer.Strings;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 播放器底部控制条：播放/暂停、进度、时间、全屏/小屏切换
 */
public class VideoMediaController extends LinearLayout {

    /**
     * EXPAND 为全屏，SHRINK 为小屏
     */
    public enum PageType {
        EXPAND, SHRINK
    }

    /**
     * Receives user actions from the bar; onProgressTurn gets the seek bar position in
     * milliseconds.
     */
    interface MediaControlImpl {
        void onPlayTurn();

        void onPageTurn();

        void onProgressTurn(int progressMs);
    }

    private final ImageView playView;
    private final ImageView pageView;
    private final SeekBar seekBar;
    private final TextView timeView;
    private MediaControlImpl mediaControl;

    public VideoMediaController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Half-transparent black ARGB background.
        setBackgroundColor(0x80000000);
        playView = new ImageView(context);
        playView.setImageResource(android.R.drawable.ic_media_play);
        addView(playView);
        seekBar = new SeekBar(context);
        // Weight 1 with zero width lets the seek bar take all space left by the other views.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setText(Strings.stringForTime(0) + "/" + Strings.stringForTime(0));
        addView(timeView);
        pageView = new ImageView(context);
        addView(pageView);
        // Gives pageView its initial icon, since no image was set above.
        setPageType(PageType.SHRINK);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mediaControl == null) {
                    return;
                }
                // Only playView and pageView use this listener, so any other view here is
                // pageView.
                if (v == playView) {
                    mediaControl.onPlayTurn();
                } else {
                    mediaControl.onPageTurn();
                }
            }
        };
        playView.setOnClickListener(clickListener);
        pageView.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            @Instrumented
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks are reported once on release, not for every progress change while
                // dragging.
                VdsAgent.onStopTrackingTouch(this, bar);
                if (mediaControl != null) {
                    mediaControl.onProgressTurn(bar.getProgress());
                }
            }
        });
    }

    void setMediaControl(MediaControlImpl mediaControl) {
        this.mediaControl = mediaControl;
    }

    void setPlayState(boolean playing) {
        playView.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * 进度条以毫秒为单位
     */
    void setProgress(int position, int duration) {
        // A negative duration gives max 0, which keeps the bar's range from going negative.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(position);
        timeView.setText(Strings.stringForTime(position) + "/" + Strings.stringForTime(duration));
    }

    void setPageType(PageType pageType) {
        // Shows the icon for the opposite state: full screen shows the shrink icon, small screen
        // the enlarge icon.
        pageView.setImageResource(pageType == PageType.EXPAND ? R.drawable.jc_shrink_video : R.drawable.jc_enlarge_video);
    }
}
