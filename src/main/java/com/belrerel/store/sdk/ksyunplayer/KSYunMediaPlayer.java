/*
 * A FrameLayout video player view that inflates a control layout and drives one media player held
 * by the KSYunMediaPlayerManager singleton. Taps on the controls go through TabClickListener into
 * setTabSelection, which starts, pauses or retries playback, toggles the controls, or moves
 * playback between this inline view and a full-screen activity. The integer CURRENT_STATE selects
 * which changeUiTo* method sets the visibility of the title, bottom bar, start button, spinner,
 * thumbnail, cover and thin bottom progress bar. The manager's listener field names the view that
 * currently owns playback, and this class implements the listener callbacks for prepare,
 * buffering, info, error and completion. Two static timers shared by all instances hide the
 * controls after 2.5 s and poll the position every 300 ms, while static flags and
 * clickfullscreentime coordinate the hand-off around a full-screen switch.
 */
package com.belrerel.store.sdk.ksyunplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.ui.activity.videoplayer.VideoDetailActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every constructor ends in init, so all view fields below are looked up from the inflated layout
 * before any other method can run.
 */
@SuppressLint("NewApi")
public class KSYunMediaPlayer extends FrameLayout implements View.OnClickListener, KSYunMediaPlayerManager.KSYunMediaPlayerListener {

    /**
     * Values stored in CURRENT_STATE. Before any setUp call the field is -1, which matches none of
     * them, so onClickUiToggle does nothing and updateStartImage falls to its play icon.
     */
    public static final int CURRENT_STATE_PREPAREING = 0;
    public static final int CURRENT_STATE_PAUSE = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_NORMAL = 3;
    public static final int CURRENT_STATE_ERROR = 4;
    /**
     * Tags given to each TabClickListener so setTabSelection knows the control: 1 parent area, 2
     * start button, 3 fullscreen, 4 back, 5 thumbnail, 6 detail button. CLICK_ITEM2 is public so
     * callers can pass it to setplay.
     */
    public static final int CLICK_ITEM2 = 2;
    private static final int CLICK_ITEM = 1;
    private static final int CLICK_ITEM3 = 3;
    private static final int CLICK_ITEM4 = 4;
    private static final int CLICK_ITEM5 = 5;
    private static final int CLICK_ITEM6 = 6;
    /**
     * Milliseconds after the last full-screen switch during which setUp and release do nothing.
     * For example, a switch at t=10000 ms blocks them until t>=15000 ms, so the state of the view
     * taking part in the hand-off is not reset within that window.
     */
    private static final int FULL_SCREEN_NORMAL_DELAY = 5000;
    /**
     * True while playback has been handed from an inline view to the full-screen activity.
     * releaseAllVideos skips stopping the player while it is set.
     */
    public static boolean isClickFullscreen = false;
    /**
     * Chooses how the fullscreen and back buttons leave full screen. True calls closeFullScreen,
     * which only pauses and finishes the activity. False calls quitFullScreen, which hands
     * playback back to lastListener.
     */
    public static boolean openFullscreen = false;
    /**
     * These timers are static, so a start method called on one instance cancels a timer that
     * another instance scheduled.
     */
    private static Timer mDismissControlViewTimer;
    private static Timer mUpdateProgressTimer;
    /**
     * Read only in init, so setThumbImageViewScalType affects only views created after it is
     * called.
     */
    private static ImageView.ScaleType speScalType = null;
    /**
     * Time of the last full-screen enter or exit, compared against FULL_SCREEN_NORMAL_DELAY in
     * setUp and release.
     */
    private static long clickfullscreentime;

    // 主布局
    private RelativeLayout rlParent;

    // 播放的控制图标
    public ImageView player_start;
    private ImageView cover;
    private TextView btn_videodetail;
    public ImageView thumb;
    private ProgressBar pbLoading;
    private TextView the_title;
    private ImageView back;

    // 底部布局
    private LinearLayout bottom_control;
    private TextView tvTimeCurrent;
    private TextView tvTimeTotal;
    private SeekBar player_seekbar;
    private ImageView fullscreen;
    private ProgressBar pbBottom;
    // 顶部布局
    private LinearLayout title_container;

    /**
     * Created by addSurfaceView as child 0 of rlParent and null until then. onPrepared,
     * onVideoSizeChanged and setplay's requestLayout need addSurfaceView to have run first.
     */
    private TextureView textureView = null;
    /**
     * Holds the most recent surface, from either the availability callback or onPrepared.
     */
    private SurfaceTexture surfaceT = null;

    // 播放链接和标题
    private String url;
    private String title;

    /**
     * Set true only by setUpForFullscreen. It lets the title show, hides the detail button, and
     * makes a newly available surface attach to the shared player.
     */
    private boolean ifFullScreen = false;
    /**
     * When false, the title bar shows only in full screen.
     */
    private boolean ifShowTitle = false;
    /**
     * When true, setThumbVisibility ignores the requested value and keeps the thumbnail visible in
     * every UI state.
     */
    private boolean ifMp3 = false;
    /**
     * Set by setUpForVideoDetail. It hides the detail button, and when a surface becomes available
     * it attaches the player and sets ifAutoPlay.
     */
    private boolean ifVideoDetail = false;
    /**
     * Set true once playback has started. onCompletion calls VideoDetailActivity's
     * autoPlayListener only while it is true. setplay clears it for a fresh start and onError
     * clears it on failure.
     */
    private boolean ifAutoPlay = false;
    /**
     * A null or empty value hides the detail button in every state.
     */
    private String vid;

    // 播放的当前状态
    public int CURRENT_STATE = -1;

    // 触摸seekbar
    private boolean touchingProgressBar = false;

    /**
     * When true, onCompletion and onRelease also complete the manager's lastListener, which
     * setTabSelection sets to the inline view that opened full screen.
     */
    public boolean isFullscreenFromNormal = false;

    public KSYunMediaPlayer(Context context) {
        super(context);
        init(context);
    }

    public KSYunMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KSYunMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both start methods build a new Timer after
     * calling their cancel method.
     */
    private void cancelDismissControlViewTimer() {
        if (mDismissControlViewTimer != null) {
            mDismissControlViewTimer.cancel();
        }
    }

    private void cancelProgressTimer() {
        if (mUpdateProgressTimer != null) {
            mUpdateProgressTimer.cancel();
        }
    }

    /**
     * 界面css可见性设置
     */
    private void changeUiToClearUi() {
        // Hides every layer, including the spinner and the thin bottom bar. The pause and playing
        // variants then bring back only that thin bar.
        setTitleVisibility(View.INVISIBLE);
        bottom_control.setVisibility(View.INVISIBLE);
        setVideoDetailVisibility(View.GONE);
        player_start.setVisibility(View.INVISIBLE);
        pbLoading.setVisibility(View.INVISIBLE);
        setThumbVisibility(View.INVISIBLE);
        cover.setVisibility(View.INVISIBLE);
        pbBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * Paused and playing states clear to the same look, with only the thin bottom progress bar
     * left.
     */
    private void changeUiToClearUiPause() {
        changeUiToClearUi();
        pbBottom.setVisibility(View.VISIBLE);
    }

    private void changeUiToClearUiPlaying() {
        changeUiToClearUi();
        pbBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves pbLoading untouched, so a spinner shown during preparation stays up while the
     * controls are hidden. The cover also stays visible until onPrepared switches to playing.
     */
    private void changeUiToClearUiPrepareing() {
        setTitleVisibility(View.INVISIBLE);
        bottom_control.setVisibility(View.INVISIBLE);
        setVideoDetailVisibility(View.GONE);
        player_start.setVisibility(View.INVISIBLE);
        setThumbVisibility(View.INVISIBLE);
        pbBottom.setVisibility(View.INVISIBLE);
        cover.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the cover and start button. By the time callers reach here CURRENT_STATE is ERROR, so
     * updateStartImage picks the error icon.
     */
    private void changeUiToError() {
        setTitleVisibility(View.INVISIBLE);
        bottom_control.setVisibility(View.INVISIBLE);
        setVideoDetailVisibility(View.GONE);
        player_start.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.INVISIBLE);
        setThumbVisibility(View.INVISIBLE);
        cover.setVisibility(View.VISIBLE);
        pbBottom.setVisibility(View.INVISIBLE);
        updateStartImage();
    }

    /**
     * Idle look before playback or after completion. It shows the thumbnail, cover, start button
     * with the play icon, and the title subject to setTitleVisibility.
     */
    private void changeUiToNormal() {
        setTitleVisibility(View.VISIBLE);
        bottom_control.setVisibility(View.INVISIBLE);
        setVideoDetailVisibility(View.GONE);
        player_start.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.INVISIBLE);
        setThumbVisibility(View.VISIBLE);
        cover.setVisibility(View.VISIBLE);
        pbBottom.setVisibility(View.INVISIBLE);
        updateStartImage();
    }

    private void changeUiToShowUiPause() {
        setTitleVisibility(View.VISIBLE);
        bottom_control.setVisibility(View.VISIBLE);
        setVideoDetailVisibility(View.VISIBLE);
        player_start.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.INVISIBLE);
        setThumbVisibility(View.INVISIBLE);
        cover.setVisibility(View.INVISIBLE);
        pbBottom.setVisibility(View.INVISIBLE);
        updateStartImage();
    }

    /**
     * Same visibilities as changeUiToShowUiPause. Only the icon differs: callers set PLAYING
     * first, so updateStartImage shows the pause icon.
     */
    private void changeUiToShowUiPlaying() {
        setTitleVisibility(View.VISIBLE);
        bottom_control.setVisibility(View.VISIBLE);
        setVideoDetailVisibility(View.VISIBLE);
        player_start.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.INVISIBLE);
        setThumbVisibility(View.INVISIBLE);
        cover.setVisibility(View.INVISIBLE);
        pbBottom.setVisibility(View.INVISIBLE);
        updateStartImage();
    }

    /**
     * Shows the spinner with the start button hidden. updateStartImage is not called, so the icon
     * keeps its last image until the next redraw.
     */
    private void changeUiToShowUiPrepareing() {
        setTitleVisibility(View.VISIBLE);
        bottom_control.setVisibility(View.VISIBLE);
        setVideoDetailVisibility(View.GONE);
        player_start.setVisibility(View.INVISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        setThumbVisibility(View.INVISIBLE);
        cover.setVisibility(View.VISIBLE);
        pbBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * The ids used here must exist in jc_layout_video_control_view, or the casts below return null
     * views that fail on first use.
     */
    private void init(Context context) {
        View.inflate(context, R.layout.jc_layout_video_control_view, this);
        rlParent = (RelativeLayout) findViewById(R.id.parentview);
        cover = (ImageView) findViewById(R.id.cover);
        btn_videodetail = (TextView) findViewById(R.id.btn_videodetail);
        thumb = (ImageView) findViewById(R.id.thumb);
        player_start = (ImageView) findViewById(R.id.start);
        pbLoading = (ProgressBar) findViewById(R.id.loading);

        bottom_control = (LinearLayout) findViewById(R.id.bottom_control);
        tvTimeCurrent = (TextView) findViewById(R.id.current);
        tvTimeTotal = (TextView) findViewById(R.id.total);
        player_seekbar = (SeekBar) findViewById(R.id.progress);
        fullscreen = (ImageView) findViewById(R.id.fullscreen);
        pbBottom = (ProgressBar) findViewById(R.id.bottom_progressbar);

        title_container = (LinearLayout) findViewById(R.id.title_container);
        back = (ImageView) findViewById(R.id.back);
        the_title = (TextView) findViewById(R.id.title);

        if (speScalType != null) {
            thumb.setScaleType(speScalType);
        }

        // Each control gets its own TabClickListener carrying a CLICK_ITEM tag, so every tap
        // funnels into setTabSelection.
        rlParent.setOnClickListener(new TabClickListener(CLICK_ITEM, rlParent));
        player_start.setOnClickListener(new TabClickListener(CLICK_ITEM2, player_start));
        fullscreen.setOnClickListener(new TabClickListener(CLICK_ITEM3, fullscreen));
        back.setOnClickListener(new TabClickListener(CLICK_ITEM4, back));
        thumb.setOnClickListener(new TabClickListener(CLICK_ITEM5, thumb));
        btn_videodetail.setOnClickListener(new TabClickListener(CLICK_ITEM6, btn_videodetail));

        // The change listener records the drag target and seeks on release. The touch listener
        // freezes progress updates and timers while the bar is held.
        player_seekbar.setOnSeekBarChangeListener(mSeekBarListener);
        player_seekbar.setOnTouchListener(mSeekBarTouchListener);
        player_seekbar.setEnabled(true);
    }

    /**
     * Uses the bottom bar's visibility as the toggle flag: visible means clear, otherwise show. In
     * NORMAL, ERROR or the initial -1 state nothing changes.
     */
    private void onClickUiToggle() {
        if (CURRENT_STATE == CURRENT_STATE_PREPAREING) {
            if (bottom_control.getVisibility() == View.VISIBLE) {
                changeUiToClearUiPrepareing();
            } else {
                changeUiToShowUiPrepareing();
            }
        } else if (CURRENT_STATE == CURRENT_STATE_PLAYING) {
            if (bottom_control.getVisibility() == View.VISIBLE) {
                changeUiToClearUiPlaying();
            } else {
                changeUiToShowUiPlaying();
            }
        } else if (CURRENT_STATE == CURRENT_STATE_PAUSE) {
            if (bottom_control.getVisibility() == View.VISIBLE) {
                changeUiToClearUiPause();
            } else {
                changeUiToShowUiPause();
            }
        }
    }

    /**
     * Unless a full-screen hand-off is in progress, stops the shared player and tells its current
     * owner to drop its TextureView and reset through onCompletion, which also releases the
     * player. The dismiss timer is not touched here.
     */
    public static void releaseAllVideos() {
        if (!isClickFullscreen) {
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.stop();
            if (KSYunMediaPlayerManager.intance().listener != null) {
                KSYunMediaPlayerManager.intance().listener.onRemoveView();
                KSYunMediaPlayerManager.intance().listener.onCompletion();
            }
            if (mUpdateProgressTimer != null) {
                mUpdateProgressTimer.cancel();
            }
        }
    }

    /**
     * 设置播放进度和时间
     *
     * @param progress    播放进度
     * @param currentTime 当前时间
     * @param totalTime   总共时间
     */
    private void setProgressAndTime(int progress, int currentTime, int totalTime) {
        // While the user holds the seekbar, timer updates do not move its thumb, but the time
        // labels still refresh.
        if (!touchingProgressBar) {
            player_seekbar.setProgress(progress);
            pbBottom.setProgress(progress);
        }
        tvTimeCurrent.setText(Strings.stringForTime(currentTime));
        tvTimeTotal.setText(Strings.stringForTime(totalTime));
    }

    /**
     * Both bars take the duration in milliseconds as their max, so progress is the raw position.
     * For example, position 30000 of 120000 puts the thumb at one quarter.
     */
    private void setProgressAndTimeFromTimer() {
        int position = (int) KSYunMediaPlayerManager.intance().ksyMediaPlayer.getCurrentPosition();
        int duration = (int) KSYunMediaPlayerManager.intance().ksyMediaPlayer.getDuration();
        player_seekbar.setMax(duration);
        pbBottom.setMax(duration);
        setProgressAndTime(position, position, duration);
    }

    /**
     * Converts the buffered percentage into the same millisecond scale as the main progress. For
     * example, a duration of 200000 and 35 percent gives a secondary progress of 70000. A duration
     * of 0 gives 0, and a negative product is ignored.
     */
    private void setProgressBuffered(int percent) {
        long duration = (int) KSYunMediaPlayerManager.intance().ksyMediaPlayer.getDuration();
        int bufferedPosition = ((int) duration) * percent / 100;
        if (bufferedPosition >= 0) {
            player_seekbar.setSecondaryProgress(bufferedPosition);
            pbBottom.setSecondaryProgress(bufferedPosition);
        }
    }

    private void setTabSelection(int index, View v) {
        switch (index) {
            case CLICK_ITEM:
                // Tapping the surface after an error acts like tapping the start button:
                // performClick reaches setplay, which restarts from the ERROR state.
                if (CURRENT_STATE == CURRENT_STATE_ERROR) {
                    player_start.performClick();
                } else {
                    onClickUiToggle();
                    // Restarts the 2.5 s auto-hide after every tap, even when the tap just hid the
                    // controls.
                    startDismissControlViewTimer();
                }
                break;
            case CLICK_ITEM2:
                setplay(CLICK_ITEM2);
                break;
            case CLICK_ITEM3://全屏
                // In full screen this button exits, and openFullscreen chooses between only
                // closing the activity and handing playback back to the inline view.
                if (ifFullScreen) {
                    isClickFullscreen = false;
                    if (openFullscreen) {
                        closeFullScreen();
                    } else {
                        quitFullScreen();
                    }
                } else {
                    // Entering full screen pauses the player and detaches the surface. It stores
                    // this view in lastListener so quitFullScreen can hand back, and clears
                    // listener so this view stops receiving player callbacks. Then it opens the
                    // activity with the current state, url and title.
                    VideoDetailActivity.videoDetailQuit = true;
                    KSYunMediaPlayerManager.intance().ksyMediaPlayer.pause();
                    KSYunMediaPlayerManager.intance().ksyMediaPlayer.setSurfaceTexture(null);
                    KSYunMediaPlayerManager.intance().lastListener = KSYunMediaPlayer.this;
                    KSYunMediaPlayerManager.intance().listener = null;
                    isClickFullscreen = true;
                    KSYVideoPlayerFullScreenActivity.toActivityFromNormal(getContext(), CURRENT_STATE, url, title);
                }
                // Stamped for both entering and leaving, which opens the FULL_SCREEN_NORMAL_DELAY
                // window.
                clickfullscreentime = System.currentTimeMillis();
                break;
            // The back button leaves full screen the same way the fullscreen button does when
            // ifFullScreen is set.
            case CLICK_ITEM4:
                if (openFullscreen) {
                    closeFullScreen();
                } else {
                    quitFullScreen();
                }
                break;
            // setplay treats the thumbnail differently from the start button: once playback
            // exists, it only toggles the controls.
            case CLICK_ITEM5:
                setplay(CLICK_ITEM5);
                break;
            // Ends the current playback through its owner's onCompletion, which releases the
            // shared player, before opening the detail screen with this view's url, title and vid.
            case CLICK_ITEM6:
                if (KSYunMediaPlayerManager.intance().listener != null) {
                    KSYunMediaPlayerManager.intance().listener.onCompletion();
                }
                VideoDetailActivity.toActivityVideo(getContext(), url, title, vid);
                break;
        }
    }

    /**
     * Static, and read only in init.
     */
    public static void setThumbImageViewScalType(ImageView.ScaleType speScalType) {
        KSYunMediaPlayer.speScalType = speScalType;
    }

    /**
     * 控件的可见性
     *
     * @param visibility
     */
    private void setThumbVisibility(int visibility) {
        // Audio keeps its thumbnail visible whatever the caller asks for.
        if (ifMp3) {
            thumb.setVisibility(View.VISIBLE);
        } else {
            thumb.setVisibility(visibility);
        }
    }

    /**
     * The title bar follows the requested visibility when ifShowTitle is set or in full screen,
     * and otherwise stays invisible.
     */
    private void setTitleVisibility(int visibility) {
        if (ifShowTitle) {
            title_container.setVisibility(visibility);
        } else {
            if (ifFullScreen) {
                title_container.setVisibility(visibility);
            } else {
                title_container.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The detail button can appear only when vid is non-empty and the view is neither in full
     * screen nor in video-detail mode. In every other case it is GONE regardless of the argument.
     */
    private void setVideoDetailVisibility(int visibility) {
        if (vid == null || vid.equals("")) {
            btn_videodetail.setVisibility(View.GONE);
        } else {
            if (ifFullScreen) {
                btn_videodetail.setVisibility(View.GONE);
            } else {
                if (ifVideoDetail) {
                    btn_videodetail.setVisibility(View.GONE);
                } else {
                    btn_videodetail.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Hides the controls 2500 ms after the most recent call. A TimerTask runs on the Timer's own
     * thread, so the view changes are posted to the UI thread, which needs the context to be an
     * Activity. With any other context nothing happens.
     */
    private void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        mDismissControlViewTimer = new Timer();
        mDismissControlViewTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getContext() != null) {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped in NORMAL so the idle start button and title stay on
                                // screen.
                                if (CURRENT_STATE != CURRENT_STATE_NORMAL) {
                                    bottom_control.setVisibility(View.INVISIBLE);
                                    pbBottom.setVisibility(View.VISIBLE);
                                    setTitleVisibility(View.INVISIBLE);
                                    player_start.setVisibility(View.INVISIBLE);
                                    setVideoDetailVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }
        }, 2500);
    }

    /**
     * Polls from now on every 300 ms, on the same UI-thread route. Only PLAYING updates the bars,
     * so a paused view keeps its last values while the timer keeps running.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        mUpdateProgressTimer = new Timer();
        mUpdateProgressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getContext() != null) {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (CURRENT_STATE == CURRENT_STATE_PLAYING) {
                                    setProgressAndTimeFromTimer();
                                }
                            }
                        });
                    }
                }
            }
        }, 0, 300);
    }

    /**
     * Runs when a surface is attached after a hand-off. From PAUSE it starts the player, then a
     * background thread queues a pause on the UI thread, so the pause runs after the current UI
     * work and the state ends as PAUSE. From PLAYING it resumes the player, which the hand-off had
     * paused. Other states do nothing.
     */
    private void stopToFullscreenOrQuitFullscreenShowDisplay() {
        if (CURRENT_STATE == CURRENT_STATE_PAUSE) {
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.start();
            CURRENT_STATE = CURRENT_STATE_PLAYING;
            new Thread(new Runnable() {
                public void run() {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            KSYunMediaPlayerManager.intance().ksyMediaPlayer.pause();
                            CURRENT_STATE = CURRENT_STATE_PAUSE;
                        }
                    });
                }
            }).start();
        } else if (CURRENT_STATE == CURRENT_STATE_PLAYING) {
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.start();
        }
    }

    /**
     * The icon shows the next action: pause while playing, the error icon after a failure, and
     * play otherwise.
     */
    private void updateStartImage() {
        if (CURRENT_STATE == CURRENT_STATE_PLAYING) {
            player_start.setImageResource(R.drawable.jc_click_video_pause_selector);
        } else if (CURRENT_STATE == CURRENT_STATE_ERROR) {
            player_start.setImageResource(R.drawable.jc_click_video_error_selector);
        } else {
            player_start.setImageResource(R.drawable.jc_click_video_play_selector);
        }
    }

    /**
     * Replaces any previous TextureView at index 0 with a new one, so a new SurfaceTexture is
     * created and surfaceTextureListener fires when it becomes available. Index 0 keeps the video
     * drawn beneath the control overlays.
     */
    public void addSurfaceView() {
        if (rlParent.getChildAt(0) instanceof TextureView) {
            rlParent.removeViewAt(0);
        }
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        textureView.setKeepScreenOn(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlParent.addView(textureView, 0, layoutParams);
    }

    /**
     * Leaves full screen without handing back. It clears the hand-off flags, stamps the time,
     * pauses the player and detaches the surface, but leaves listener and lastListener unchanged.
     */
    public void closeFullScreen() {
        KSYVideoPlayerFullScreenActivity.manualQuit = false;
        VideoDetailActivity.videoDetailQuit = false;
        isClickFullscreen = false;
        clickfullscreentime = System.currentTimeMillis();
        KSYunMediaPlayerManager.intance().ksyMediaPlayer.pause();
        KSYunMediaPlayerManager.intance().ksyMediaPlayer.setSurfaceTexture(null);
        if (getContext() instanceof KSYVideoPlayerFullScreenActivity) {
            ((KSYVideoPlayerFullScreenActivity) getContext()).finish();
        }
    }

    /**
     * 前一个界面（alist,listview）,先暂停展示
     * 当返回到前一个界面（activity,fragment），播放展示
     */
    @Override
    public void onBackFullscreen() {
        // Called by quitFullScreen on the inline view. It restores the state saved in lastState
        // and builds a new TextureView, whose availability callback reattaches the player because
        // lastListener is this view. Then it redraws the controls for that state.
        CURRENT_STATE = KSYunMediaPlayerManager.intance().lastState;
        addSurfaceView();
        setState(CURRENT_STATE);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Buffering reports are ignored in NORMAL and PREPARING.
        if (CURRENT_STATE != CURRENT_STATE_NORMAL && CURRENT_STATE != CURRENT_STATE_PREPAREING) {
            setProgressBuffered(percent);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only notifies VdsAgent. The control taps are handled by TabClickListener instead.
        VdsAgent.onClick(this, v);
    }

    @Override
    public void onCompletion() {
        // Resets to idle: stops both timers, drops screen-on, releases the shared player, and
        // finishes the host if it is the full-screen activity.
        CURRENT_STATE = CURRENT_STATE_NORMAL;
        cancelProgressTimer();
        cancelDismissControlViewTimer();
        setKeepScreenOn(false);
        changeUiToNormal();
        KSYunMediaPlayerManager.intance().ksyMediaPlayer.release();
        if (getContext() instanceof KSYVideoPlayerFullScreenActivity) {
            ((KSYVideoPlayerFullScreenActivity) getContext()).finish();
        }
        // If this full-screen view was opened from an inline one, that view is completed too.
        // lastListener must be non-null whenever this flag is true.
        if (isFullscreenFromNormal) {
            isFullscreenFromNormal = false;
            KSYunMediaPlayerManager.intance().lastListener.onCompletion();
        }
        // The auto-play hook fires only if playback had actually started in this view.
        if (VideoDetailActivity.autoPlayListener != null && ifAutoPlay) {
            VideoDetailActivity.autoPlayListener.onAutoPlay();
        }
    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {
        // For any code other than -38, setState has already released the player and drawn the
        // error look once. The lines below do both again, so every error ends in ERROR with the
        // player released and auto-play off.
        if (what != -38) {
            setState(CURRENT_STATE_ERROR);
        }
        CURRENT_STATE = CURRENT_STATE_ERROR;
        cancelProgressTimer();
        cancelDismissControlViewTimer();
        setKeepScreenOn(false);
        changeUiToError();
        ifAutoPlay = false;
        KSYunMediaPlayerManager.intance().ksyMediaPlayer.release();
    }

    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {
        // The spinner follows buffering start and end. Audio rendering start shows it and video
        // rendering start hides it.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                pbLoading.setVisibility(View.VISIBLE);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                pbLoading.setVisibility(View.GONE);
                break;
            // 启播优化相关
            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                pbLoading.setVisibility(View.VISIBLE);
                break;

            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                pbLoading.setVisibility(View.GONE);
                break;
            // Code 40020 reloads the current url on the shared player in accurate mode, and 50001
            // only hides the spinner.
            case 40020:
                // 重新加载当前链接
                KSYunMediaPlayerManager.intance().ksyMediaPlayer.reload(url, false,
                        KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                break;
            case 50001:
                pbLoading.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Acts only if this view is still PREPARING. It binds the TextureView's surface, starts
        // playback, shows the controls with the start button hidden, and starts the auto-hide and
        // progress timers.
        if (CURRENT_STATE == CURRENT_STATE_PREPAREING) {
            surfaceT = textureView.getSurfaceTexture();
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.setSurfaceTexture(surfaceT);
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.setVideoScalingMode(1);

            KSYunMediaPlayerManager.intance().ksyMediaPlayer.start();
            CURRENT_STATE = CURRENT_STATE_PLAYING;
            ifAutoPlay = true;
            changeUiToShowUiPlaying();
            player_start.setVisibility(View.INVISIBLE);
            startDismissControlViewTimer();
            startProgressTimer();
        }
    }

    /**
     * Same teardown as onCompletion, but it never calls the auto-play hook.
     */
    public void onRelease() {
        CURRENT_STATE = CURRENT_STATE_NORMAL;
        cancelProgressTimer();
        cancelDismissControlViewTimer();
        setKeepScreenOn(false);
        changeUiToNormal();
        KSYunMediaPlayerManager.intance().ksyMediaPlayer.release();
        if (getContext() instanceof KSYVideoPlayerFullScreenActivity) {
            ((KSYVideoPlayerFullScreenActivity) getContext()).finish();
        }
        if (isFullscreenFromNormal) {
            isFullscreenFromNormal = false;
            KSYunMediaPlayerManager.intance().lastListener.onCompletion();
        }
    }

    @Override
    public void onRemoveView() {
        // Detaches the player from the surface first, then removes the TextureView at index 0 if
        // one is there.
        KSYunMediaPlayerManager.intance().ksyMediaPlayer.setSurfaceTexture(null);
        if (rlParent.getChildAt(0) instanceof TextureView) {
            rlParent.removeViewAt(0);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        // Hides the spinner that onProgressChanged showed during a drag.
        pbLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Uses the size stored in the manager, not the callback arguments. A zero width or height
        // skips the fit.
        int mVideoWidth = KSYunMediaPlayerManager.intance().mVideoWidth;
        int mVideoHeight = KSYunMediaPlayerManager.intance().mVideoHeight;
        if (!(mVideoWidth == 0 || mVideoHeight == 0)) {
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.setVideoScalingMode(1);
            updateTextureViewSizeCenter(mVideoWidth, mVideoHeight);
            textureView.requestLayout();
        }
    }

    /**
     * Hands playback back to the inline view. It marks a manual quit, pauses the player and
     * detaches the surface, and makes lastListener the active listener again. It also saves the
     * current state into lastState for onBackFullscreen, then finishes the full-screen activity.
     * lastListener must be non-null here.
     */
    public void quitFullScreen() {
        KSYVideoPlayerFullScreenActivity.manualQuit = true;
        VideoDetailActivity.videoDetailQuit = false;
        isClickFullscreen = false;
        clickfullscreentime = System.currentTimeMillis();
        KSYunMediaPlayerManager.intance().ksyMediaPlayer.pause();
        KSYunMediaPlayerManager.intance().ksyMediaPlayer.setSurfaceTexture(null);
        KSYunMediaPlayerManager.intance().listener = KSYunMediaPlayerManager.intance().lastListener;
        KSYunMediaPlayerManager.intance().lastState = CURRENT_STATE;
        KSYunMediaPlayerManager.intance().listener.onBackFullscreen();

        if (getContext() instanceof KSYVideoPlayerFullScreenActivity) {
            ((KSYVideoPlayerFullScreenActivity) getContext()).finish();
        }
    }

    /**
     * Resets to NORMAL unless a full-screen switch happened within the last 5000 ms. For example,
     * after a switch at t=20000, calls are ignored until t=25000.
     */
    public void release() {
        if ((System.currentTimeMillis() - clickfullscreentime) >= FULL_SCREEN_NORMAL_DELAY) {
            setState(CURRENT_STATE_NORMAL);
        }

    }

    /**
     * This listener is called after the internal one on every seekbar touch, and its return value
     * is ignored.
     */
    public void setSeekbarOnTouchListener(OnTouchListener mSeekbarOnTouchListener) {
        this.mSeekbarOnTouchListener = mSeekbarOnTouchListener;
    }

    /**
     * Stores the state and redraws for it. NORMAL also cancels both timers, and ERROR releases the
     * shared player. Values outside the five constants are only stored.
     */
    public void setState(int state) {
        CURRENT_STATE = state;//当前状态
        if (CURRENT_STATE == CURRENT_STATE_PREPAREING) {
            changeUiToShowUiPrepareing();//界面UI更新
            setProgressAndTime(0, 0, 0); //界面seekbar更新
            setProgressBuffered(0);//加载缓冲条更新
        } else if (CURRENT_STATE == CURRENT_STATE_PLAYING) {
            changeUiToShowUiPlaying();
        } else if (CURRENT_STATE == CURRENT_STATE_PAUSE) {
            changeUiToShowUiPause();
        } else if (CURRENT_STATE == CURRENT_STATE_NORMAL) {
            changeUiToNormal();
            cancelDismissControlViewTimer();
            cancelProgressTimer();
        } else if (CURRENT_STATE == CURRENT_STATE_ERROR) {
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.release();
            changeUiToError();
        }

    }

    /**
     * 设置/恢复 播放器的状态  tv
     *
     * @param url      地址
     * @param title    标题
     * @param vid      vid
     */
    public void setUp(String url, String title, boolean ifShowTitle, String vid) {
        // ifShowTitle is stored even inside the delay window. Everything else is applied only once
        // FULL_SCREEN_NORMAL_DELAY has passed since the last switch.
        this.ifShowTitle = ifShowTitle;
        if ((System.currentTimeMillis() - clickfullscreentime) >= FULL_SCREEN_NORMAL_DELAY) {
            this.vid = vid;
            this.url = url;
            this.title = title;
            ifFullScreen = false;
            ifVideoDetail = false;
            CURRENT_STATE = CURRENT_STATE_NORMAL;
            if (ifFullScreen) {
                fullscreen.setImageResource(R.drawable.jc_shrink_video);
            } else {
                fullscreen.setImageResource(R.drawable.jc_enlarge_video);
                back.setVisibility(View.GONE);
            }

            // mp3音频播放
            if (!TextUtils.isEmpty(url) && url.contains(".mp3")) {
                ifMp3 = true;
                fullscreen.setVisibility(View.GONE);
            } else {
                ifMp3 = false;
                fullscreen.setVisibility(View.VISIBLE);
            }

            the_title.setText(title);
            changeUiToNormal();
            // If this view currently owns the shared player, rebinding it stops playback.
            if (KSYunMediaPlayerManager.intance().listener == this) {
                KSYunMediaPlayerManager.intance().ksyMediaPlayer.stop();
            }
        }
    }

    /**
     * 全屏模式  播放器的状态
     */
    public void setUpForFullscreen(String url, String title) {
        // Forces title display, full-screen mode and the shrink icon. This method can only set
        // ifMp3 to true, and it leaves the fullscreen button's visibility as it was.
        this.url = url;
        this.title = title;
        ifShowTitle = true;
        ifFullScreen = true;
        ifVideoDetail = false;
        CURRENT_STATE = CURRENT_STATE_NORMAL;
        if (ifFullScreen) {
            fullscreen.setImageResource(R.drawable.jc_shrink_video);
        } else {
            fullscreen.setImageResource(R.drawable.jc_enlarge_video);
        }
        the_title.setText(title);

        // mp3音频播放
        if (!TextUtils.isEmpty(url) && url.contains(".mp3")) {
            ifMp3 = true;
        }
        changeUiToNormal();
    }

    /**
     * 视频详情   播放器的状态
     *
     * @param url   地址
     * @param title 标题
     */
    public void setUpForVideoDetail(String url, String title) {
        // Video-detail mode hides the detail button, and the title bar too outside full screen.
        // Like setUpForFullscreen, it only ever sets ifMp3 to true.
        this.url = url;
        this.title = title;
        ifShowTitle = false;
        ifFullScreen = false;
        ifVideoDetail = true;
        CURRENT_STATE = CURRENT_STATE_NORMAL;
        if (ifFullScreen) {
            fullscreen.setImageResource(R.drawable.jc_shrink_video);
        } else {
            fullscreen.setImageResource(R.drawable.jc_enlarge_video);
        }

        // mp3音频播放
        if (!TextUtils.isEmpty(url) && url.contains(".mp3")) {
            ifMp3 = true;
        }
        changeUiToNormal();
    }

    /**
     * 播放播放器  或者 暂停播放器
     *
     * @param CLICK_CODE
     */
    public void setplay(int CLICK_CODE) {
        // An empty or null url shows a toast and nothing else happens.
        if (TextUtils.isEmpty(url)) {
            Toast toast = Toast.makeText(getContext(), "播放地址为空", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
            return;
        }
        // A thumbnail tap starts playback only from NORMAL. In any other state it just toggles the
        // controls.
        if (CLICK_CODE == CLICK_ITEM5 && (CURRENT_STATE != CURRENT_STATE_NORMAL)) {
            onClickUiToggle();
            return;
        }
        // From NORMAL or ERROR: build a new TextureView, end the previous owner through
        // onCompletion (which releases the shared player), and claim ownership. Then switch to
        // PREPARING and ask the manager to prepare the url, after which onPrepared starts
        // playback.
        if (CURRENT_STATE == CURRENT_STATE_NORMAL || CURRENT_STATE == CURRENT_STATE_ERROR) {//初始或者异常
            ifAutoPlay = false;
            addSurfaceView();
            if (KSYunMediaPlayerManager.intance().listener != null) {//release上一个播放器
                KSYunMediaPlayerManager.intance().listener.onCompletion();
            }
            KSYunMediaPlayerManager.intance().listener = this;
            KSYunMediaPlayerManager.intance().clearWidthAndHeight();
            CURRENT_STATE = CURRENT_STATE_PREPAREING;
            changeUiToShowUiPrepareing();
            // Hides the bars that changeUiToShowUiPrepareing just showed, leaving only the cover
            // and spinner.
            bottom_control.setVisibility(View.INVISIBLE);
            title_container.setVisibility(View.INVISIBLE);
            setVideoDetailVisibility(View.GONE);
            setProgressAndTime(0, 0, 0);//界面seekbar更新
            setProgressBuffered(0);//加载缓冲条更新
            KSYunMediaPlayerManager.intance().prepareToPlay(getContext(), url);
            textureView.requestLayout();
            setKeepScreenOn(true);// 设置屏幕常亮
        } else if (CURRENT_STATE == CURRENT_STATE_PLAYING) {
            CURRENT_STATE = CURRENT_STATE_PAUSE;
            changeUiToShowUiPause();
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.pause();
            setKeepScreenOn(false);
            cancelDismissControlViewTimer();
        } else if (CURRENT_STATE == CURRENT_STATE_PAUSE) {
            CURRENT_STATE = CURRENT_STATE_PLAYING;
            changeUiToShowUiPlaying();
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.start();
            setKeepScreenOn(true);// 设置屏幕常亮
            startDismissControlViewTimer();
        }
    }

    /**
     * Fits the whole video inside the view. For a 1080x600 view and a 1920x1080 video, sx=0.5625
     * and sy=0.556, so sy wins. The TextureView's default stretch is undone to 1920x1080, centred
     * by a shift of (-420,-240), then scaled about the centre to about 1067x600.
     */
    public void updateTextureViewSizeCenter(int videoWidth, int videoHeight) {

        float sx = (float) getWidth() / videoWidth;
        float sy = (float) getHeight() / videoHeight;
        Matrix matrix = new Matrix();
        //第1步:把视频区移动到View区,移动后视频区和view区中心点重合
        matrix.preTranslate((getWidth() - videoWidth) / 2, (getHeight() - videoHeight) / 2);
        //第2步:因为默认视频是fitXY的形式显示的,所以首先要缩放还原回来(缩放到原始视频大小)
        matrix.preScale((float) videoWidth / getWidth(), (float) videoHeight / getHeight());
        //第3步:以view中心为基点等比例缩放,取较小的比例,使整个视频显示在view内
        if (sx >= sy) {
            matrix.postScale(sy, sy, getWidth() / 2, getHeight() / 2);
        } else {
            matrix.postScale(sx, sx, getWidth() / 2, getHeight() / 2);
        }
        textureView.setTransform(matrix);
        postInvalidate();

    }

    /**
     * Fills the view and crops the overflow. With the same 1080x600 view and 1920x1080 video,
     * maxScale is sx=0.5625, giving a 1080x607.5 picture, so about 3.75 px are cut from the top
     * and bottom.
     */
    public void updateTextureViewSizeCenterCrop(int videoWidth, int videoHeight) {

        float sx = (float) getWidth() / videoWidth;
        float sy = (float) getHeight() / videoHeight;
        //Matrix初始化时是一个3 * 3 的矩阵：
        //[1, 0, 0],
        //[0, 1, 0],
        //[0, 0, 1]
        Matrix matrix = new Matrix();

        float maxScale = Math.max(sx, sy);
        //第1步:把视频区移动到View区,移动后的位置是视频区和view区,中心点重合.
        matrix.preTranslate((getWidth() - videoWidth) / 2, (getHeight() - videoHeight) / 2);
        //第2步:因为默认视频是fitXY的形式显示的,所以首先要缩放还原回来(缩放到原始视频大小)
        matrix.preScale((float) videoWidth / getWidth(), (float) videoHeight / getHeight());
        //第3步,等比例放大或缩小,直到视频区的一边和view一边相等.另一边超出view的部分被裁掉
        matrix.postScale(maxScale, maxScale, getWidth() / 2, getHeight() / 2);

        //把算好的Matrix放进TextureView中
        textureView.setTransform(matrix);
        postInvalidate();
    }

    /**
     * Decides whether a new surface should receive the shared player. That happens in full screen,
     * in video-detail mode, or when this view is the lastListener being returned to. In those
     * cases playback is resumed or re-paused through stopToFullscreenOrQuitFullscreenShowDisplay.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceT = surface;
            if (ifFullScreen) {
                KSYunMediaPlayerManager.intance().ksyMediaPlayer.setSurfaceTexture(surface);
                KSYunMediaPlayerManager.intance().ksyMediaPlayer.setScreenOnWhilePlaying(true);
                stopToFullscreenOrQuitFullscreenShowDisplay();
            }
            if (ifVideoDetail) {
                KSYunMediaPlayerManager.intance().ksyMediaPlayer.setSurfaceTexture(surface);
                KSYunMediaPlayerManager.intance().ksyMediaPlayer.setScreenOnWhilePlaying(true);
                stopToFullscreenOrQuitFullscreenShowDisplay();
                ifAutoPlay = true;
            }
            // Any non-idle state restarts both timers for the new surface.
            if (CURRENT_STATE != CURRENT_STATE_NORMAL) {
                startDismissControlViewTimer();
                startProgressTimer();
            }
            // The view returned to from full screen also rearms the auto-hide, so its controls
            // disappear after 2.5 s.
            if (KSYunMediaPlayerManager.intance().lastListener == KSYunMediaPlayer.this) {//最后一个backFullscreen返回到哪里
                KSYunMediaPlayerManager.intance().ksyMediaPlayer.setSurfaceTexture(surface);
                KSYunMediaPlayerManager.intance().ksyMediaPlayer.setScreenOnWhilePlaying(true);
                stopToFullscreenOrQuitFullscreenShowDisplay();
                startDismissControlViewTimer();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Scaling mode is reapplied only while the player is playing.
            if (KSYunMediaPlayerManager.intance().ksyMediaPlayer.isPlaying()) {
                KSYunMediaPlayerManager.intance().ksyMediaPlayer.setVideoScalingMode(1);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Detaches the player before the surface texture goes away.
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.setSurfaceTexture(null);
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * The last seekbar value chosen by the user's drag, in milliseconds, which is sought to on
     * release.
     */
    private int mVideoProgress = 0;
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        @Instrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            VdsAgent.onStopTrackingTouch(this, seekBar);
            // Seeks once at release rather than on every move. Restarting the progress timer
            // resumes the updates that the touch listener cancelled on ACTION_DOWN.
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.seekTo(mVideoProgress);
            startProgressTimer();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Timer updates are ignored. Only drags record the target and show the spinner, which
            // stays until onSeekComplete.
            if (fromUser) {
                mVideoProgress = progress;
                pbLoading.setVisibility(View.VISIBLE);
                player_start.setVisibility(View.INVISIBLE);
            }
        }
    };

    // 外部设置的seekbar触摸监听
    private OnTouchListener mSeekbarOnTouchListener;
    /**
     * ACTION_DOWN freezes the thumb and stops both timers, and ACTION_UP restarts them. Returning
     * false leaves the event to the SeekBar, so dragging still works.
     */
    private OnTouchListener mSeekBarTouchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    touchingProgressBar = false;
                    startDismissControlViewTimer();
                    startProgressTimer();
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchingProgressBar = true;
                    cancelDismissControlViewTimer();
                    cancelProgressTimer();
                    break;
            }
            if (mSeekbarOnTouchListener != null) {
                mSeekbarOnTouchListener.onTouch(v, event);
            }
            return false;
        }
    };

    /**
     * Carries the CLICK_ITEM tag of its control. The constructor always overwrites the default of
     * 10000.
     */
    class TabClickListener implements OnClickListener {
        private int tabIndex = 10000;
        private View tabView;

        public TabClickListener(int tabIndex, View view) {
            this.tabIndex = tabIndex;
            this.tabView = view;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            setTabSelection(tabIndex, tabView);
        }
    }
}
