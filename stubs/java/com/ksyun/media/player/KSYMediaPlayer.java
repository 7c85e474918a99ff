// Stand-in for the KSYun player SDK's KSYMediaPlayer (a video decoder, not rebuilt).
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * It keeps the data source and settings; prepareAsync() reports prepared, and start() reports
 * completion once per data source (there is no media, so duration and video size are 0); seekTo()
 * reports seek complete. All reports come on the main looper; release() drops pending ones.
 */
public class KSYMediaPlayer implements IMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_AUTO
    }

    public enum KSYReloadMode {
        KSY_RELOAD_MODE_ACCURATE
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private boolean screenOnWhilePlaying;
    private float bufferTimeMax;
    private int prepareTimeout;
    private int readTimeout;
    private KSYDecodeMode decodeMode;
    private SurfaceTexture surfaceTexture;
    private int videoScalingMode;
    private String dataSource;
    private boolean prepared;
    private boolean completed;
    private boolean playing;
    private long position;

    private KSYMediaPlayer() {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
    }

    public void setBufferTimeMax(float seconds) {
        bufferTimeMax = seconds;
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
        this.prepareTimeout = prepareTimeout;
        this.readTimeout = readTimeout;
    }

    public void setDecodeMode(KSYDecodeMode mode) {
        decodeMode = mode;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
        prepared = false;
        completed = false;
        playing = false;
        position = 0;
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(KSYMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (!prepared || completed) {
            return;
        }
        playing = true;
        completed = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                playing = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(KSYMediaPlayer.this);
                }
            }
        });
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        prepared = false;
        surfaceTexture = null;
    }

    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        dataSource = path;
        position = 0;
    }

    public void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, getDuration()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(KSYMediaPlayer.this);
                }
            }
        });
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public void setVideoScalingMode(int mode) {
        videoScalingMode = mode;
    }
}
