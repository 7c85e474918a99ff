/*
 * Plays a URL on a MediaPlayer that the caller supplies and draws it on a SurfaceView scaled to
 * the video's aspect ratio and centred, with a loading spinner, a bottom controller and a close
 * icon layered over it. loadAndPlay stores the request, sets the player's prepared, size,
 * completion and error listeners, and calls prepare, which resets the player and starts async
 * preparation. onPrepared then seeks, optionally starts, and begins a 500 ms progress loop. The
 * surface callbacks and prepare both call setDisplay, so the display gets attached whether the
 * surface or the preparation comes first. The prepared flag gates every controller action and the
 * progress loop.
 */
package com.belrerel.store.ui.view.videoview;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 视频播放控件：在调用方给的 MediaPlayer 上播放，画面按比例居中，点画面显示/隐藏控制条
 */
public class VideoSuperPlayer extends RelativeLayout {

    /**
     * Events reported to the host: the close icon was tapped, the controller's page-type button
     * was pressed, and playback reached its end.
     */
    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();
    }

    /**
     * Delay in milliseconds between controller progress refreshes.
     */
    private static final int UPDATE_INTERVAL = 500;
    // 未准备好时调用 start 等得到的错误码
    private static final int INVALID_OPERATION = -38;

    private final SurfaceView surfaceView;
    private final ProgressBar loadingView;
    private final VideoMediaController controller;
    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until the next prepare; while it is false, controller taps and the
     * progress loop leave the player alone.
     */
    private boolean prepared;
    /**
     * Follows the surface's lifetime, so prepare attaches the holder only while the surface
     * exists.
     */
    private boolean surfaceReady;
    /**
     * Allows one automatic re-prepare per loadAndPlay call, which clears it.
     */
    private boolean retried;
    private String url;
    /**
     * Start offset in milliseconds applied in onPrepared; zero or less starts from the beginning.
     */
    private int seekTime;
    /**
     * Decides whether onPrepared starts playback or leaves the player paused at seekTime.
     */
    private boolean isPlay;
    private VideoPlayCallbackImpl callback;

    /**
     * Reposts itself every UPDATE_INTERVAL, and the chain stops by itself once the player is
     * dropped, prepare clears the flag, or a player call throws.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared) {
                return;
            }
            try {
                controller.setProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                controller.setPlayState(mediaPlayer.isPlaying());
            } catch (IllegalStateException e) {
                // 调用方已释放播放器
                return;
            }
            postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public VideoSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black fills the bars that fitVideo leaves around a surface narrower or shorter than the
        // view.
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        LayoutParams surfaceParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Centring keeps the surface in the middle after fitVideo shrinks its width or height.
        surfaceParams.addRule(CENTER_IN_PARENT);
        addView(surfaceView, surfaceParams);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The flag is set before attaching, so a later prepare also reattaches this
                // holder.
                surfaceReady = true;
                setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaches the display as the surface goes away; prepare then passes null until
                // surfaceCreated fires again.
                surfaceReady = false;
                setDisplay(null);
            }
        });

        loadingView = new ProgressBar(context);
        // Hidden until prepare has started async preparation.
        loadingView.setVisibility(GONE);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingView, loadingParams);

        controller = new VideoMediaController(context);
        LayoutParams controllerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controllerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(controller, controllerParams);
        controller.setMediaControl(new VideoMediaController.MediaControlImpl() {
            @Override
            public void onPlayTurn() {
                // Taps before onPrepared are ignored, because start and pause are only valid on a
                // prepared player.
                if (mediaPlayer == null || !prepared) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                // Reads the player's state back after the toggle, so the button shows what
                // actually happened.
                controller.setPlayState(mediaPlayer.isPlaying());
            }

            @Override
            public void onPageTurn() {
                if (callback != null) {
                    callback.onSwitchPageType();
                }
            }

            @Override
            public void onProgressTurn(int progressMs) {
                if (mediaPlayer != null && prepared) {
                    mediaPlayer.seekTo(progressMs);
                }
            }
        });

        ImageView closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // With no layout rules, the close icon sits in the top-left corner above the surface.
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // One listener serves both the container and the close icon: a tap on the player itself
        // shows or hides the controller, and a tap on the icon asks the host to close.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (v == VideoSuperPlayer.this) {
                    controller.setVisibility(controller.getVisibility() == VISIBLE ? GONE : VISIBLE);
                } else if (callback != null) {
                    callback.onCloseVideo();
                }
            }
        };
        closeView.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
    }

    /**
     * 用 player 播放 url，准备好后跳到 seekTime 毫秒处，isPlay 为 true 时开始播放
     */
    public void loadAndPlay(MediaPlayer player, String url, int seekTime, boolean isPlay) {
        this.mediaPlayer = player;
        this.url = url;
        this.seekTime = seekTime;
        this.isPlay = isPlay;
        // Each new load gets a fresh single retry.
        retried = false;
        // MediaPlayer keeps one listener of each kind, so these replace any listeners set by an
        // earlier call on the same player.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                loadingView.setVisibility(GONE);
                // Values are read from the fields, so a re-prepare from the error retry seeks and
                // starts exactly as the last loadAndPlay asked.
                if (VideoSuperPlayer.this.seekTime > 0) {
                    mp.seekTo(VideoSuperPlayer.this.seekTime);
                }
                if (VideoSuperPlayer.this.isPlay) {
                    mp.start();
                }
                // Removing first means a second onPrepared, after a retry, does not start a
                // parallel loop.
                removeCallbacks(progressUpdater);
                post(progressUpdater);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                fitVideo(width, height);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows the paused state at the end; the progress loop keeps running because the
                // player is still prepared.
                controller.setPlayState(false);
                if (callback != null) {
                    callback.onPlayFinish();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 准备中被调用了 start（如页面 onResume）时重新准备一次
                if (what == INVALID_OPERATION && !retried) {
                    // Set before re-preparing, so a second invalid-operation error falls through
                    // to the failure toast instead of retrying forever.
                    retried = true;
                    prepare();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
                // Any other error, or a repeat of the invalid-operation one, hides the spinner and
                // shows the failure toast.
                loadingView.setVisibility(GONE);
                ToastUtil.showShortToast(getContext(), getResources().getString(R.string.media_video_fail));
                return true;
            }
        });
        prepare();
    }

    /**
     * Clearing prepared first stops the controller and the progress loop from touching the player
     * while it is reset; onPrepared or onError follows prepareAsync.
     */
    private void prepare() {
        prepared = false;
        // A null or empty URL shows the toast without touching the player, so prepared stays false
        // and the controller does nothing.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShortToast(getContext(), getResources().getString(R.string.media_video_fail));
            return;
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // Attaches the existing surface, or nothing yet; surfaceCreated attaches it later.
            setDisplay(surfaceReady ? surfaceView.getHolder() : null);
            mediaPlayer.prepareAsync();
            // The spinner is shown only after prepareAsync has returned without throwing;
            // onPrepared or onError hides it again.
            loadingView.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            // 回到空闲状态，之后调用方的 start/pause 不会作用在半初始化的播放器上
            mediaPlayer.reset();
            loadingView.setVisibility(GONE);
            ToastUtil.showShortToast(getContext(), getResources().getString(R.string.media_video_fail));
        }
    }

    private void setDisplay(SurfaceHolder holder) {
        // The surface callbacks can fire before any loadAndPlay has supplied a player.
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.setDisplay(holder);
        } catch (IllegalStateException e) {
            // 调用方已释放播放器
        }
    }

    /**
     * 保持视频比例，缩放到控件内居中
     */
    private void fitVideo(int videoWidth, int videoHeight) {
        // Zero video dimensions, or a view not yet laid out, would divide by zero or give a
        // zero-size surface, so the surface keeps its current size.
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio makes the whole frame fit; a 1080x600 view and a 1920x1080 video give
        // ratios 0.5625 and about 0.556, so the surface becomes about 1066x600 with roughly 7 px
        // bars on each side.
        float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        surfaceView.setLayoutParams(params);
    }

    public void setPageType(VideoMediaController.PageType pageType) {
        controller.setPageType(pageType);
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the progress loop once the view is detached; the player itself is not released
        // here.
        removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }
}
