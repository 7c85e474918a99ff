// Stand-in for the Qiniu PLDroid player's PLVideoTextureView (a video renderer, no decoder).
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

/**
 * It keeps the path and options; start() reports prepared (hiding the buffering indicator) on the
 * main looper, then, unless the options say live-streaming, completion once per path (there is no
 * media to play).
 */
public class PLVideoTextureView extends FrameLayout
        implements PLMediaPlayer, IMediaController.MediaPlayerControl {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View bufferingIndicator;
    private int displayAspectRatio;
    private AVOptions options = new AVOptions();
    private IMediaController mediaController;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private String videoPath;
    private boolean prepared;
    private boolean completed;
    private boolean playing;
    private long position;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    /**
     * The ratio is stored and never read, so the layout does not change, whereas the library view
     * rescales the picture to the chosen ratio.
     */
    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
        controller.setEnabled(prepared);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoPath(String path) {
        handler.removeCallbacksAndMessages(null);
        videoPath = path;
        prepared = false;
        completed = false;
        playing = false;
        position = 0;
    }

    @Override
    public void start() {
        if (videoPath == null || videoPath.length() == 0 || completed) {
            return;
        }
        playing = true;
        if (prepared) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (bufferingIndicator != null) {
                    bufferingIndicator.setVisibility(View.GONE);
                }
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                    mediaController.show();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(PLVideoTextureView.this);
                }
                if (options.getInteger("live-streaming", 0) != 1 && !completed) {
                    completed = true;
                    playing = false;
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(PLVideoTextureView.this);
                    }
                }
            }
        });
    }

    @Override
    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        prepared = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getDuration() {
        // This is always 0 here, where the library reports the length of the loaded media.
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public void seekTo(long position) {
        // Because the duration is always 0, the clamp turns every seek into 0, so unlike the
        // library no seek moves the position.
        this.position = Math.max(0, Math.min(position, getDuration()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && prepared) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return true;
    }
}
