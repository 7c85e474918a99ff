/*
 * Plays a video full screen in landscape from a URL passed directly in the "video_url" intent
 * extra, with no network request. onCreate creates the MediaPlayer, finds the VideoSuperPlayer and
 * calls loadAndPlay at once, then sets volume, page type and callbacks. The rest mirrors the news
 * player: the lifecycle pauses and starts the player, and finish or onDestroy releases it once
 * through releasePlayer.
 */
package com.belrerel.store.ui.activity.videoplayer;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.view.videoview.VideoMediaController;
import com.belrerel.store.ui.view.videoview.VideoSuperPlayer;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class VideoPlayerTwoActivity extends BaseActivity implements View.OnClickListener {

    private MediaPlayer mPlayer;
    private VideoSuperPlayer mVideo;
    /**
     * Remains null when the extra is missing or empty, and that null is what loadAndPlay then
     * receives.
     */
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_player_layout);

        if (getIntent().getStringExtra("video_url") != null && !getIntent().getStringExtra("video_url").equals(""))
            url = getIntent().getStringExtra("video_url");


        mPlayer = new MediaPlayer();
        mVideo = (VideoSuperPlayer) findViewById(R.id.video);

        // Playback is requested before the volume and callbacks are set up below, so they are
        // applied after loading has begun.
        mVideo.loadAndPlay(mPlayer, url, 0, true);

        mPlayer.setVolume(1.0f, 1.0f);
        mVideo.setPageType(VideoMediaController.PageType.EXPAND);
        mVideo.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo() {
                finish();
            }

            @Override
            public void onSwitchPageType() {
                // onCreate requests landscape and this class never changes it, so switching page
                // type closes the activity.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    finish();
                }
            }

            @Override
            public void onPlayFinish() {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // The null checks cover the time after releasePlayer has cleared the field.
        if (mPlayer != null)
            mPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mPlayer != null)
            mPlayer.start();
        super.onResume();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only the VdsAgent report runs, because the switch has no cases of its own.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Releasing before super.finish frees the player immediately; the onDestroy call then
        // finds null and does nothing.
        releasePlayer();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // Reset, release and nulling happen together, so each MediaPlayer is released at most
            // once.
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
