// Stand-in for the KSYun player SDK's KSYMediaPlayer (a video decoder, not rebuilt).
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * It plays through the platform's android.media.MediaPlayer, so the host's media player decides what a data
 * source holds (its duration, when it is prepared, errors) and reports prepared, info, buffering, seek complete,
 * completion and errors to the KSYun listeners. The KSYun-only settings (buffer time, timeouts, decode mode) are
 * kept. A call in a state the platform player refuses is not thrown to the app: the platform player reports it to
 * the error listener (what -38, which the app's player view tells apart), or it is passed over.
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

    private final MediaPlayer player = new MediaPlayer();
    /**
     * These four settings are only stored and never read, so, unlike in the KSYun player, they
     * change nothing in buffering, timeouts or decoding here.
     */
    private float bufferTimeMax;
    private int prepareTimeout;
    private int readTimeout;
    private KSYDecodeMode decodeMode;
    private boolean released;
    private boolean hasSource;

    private KSYMediaPlayer() {
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // The sample aspect ratio is always reported as 1/1 here, whatever the stream holds, while
        // the KSYun player passes the stream's own ratio.
        player.setOnVideoSizeChangedListener(listener == null ? null
                : (mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : mp -> listener.onSeekComplete(this));
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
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
        try {
            player.setDataSource(path);
            hasSource = true;
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new IOException(e);
        }
    }

    public void prepareAsync() {
        try {
            player.prepareAsync();
        } catch (IllegalStateException ignored) {
        }
    }

    public void start() {
        if (!released) {
            try {
                player.start();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void pause() {
        if (!released) {
            try {
                player.pause();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void stop() {
        if (!released) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void release() {
        released = true;
        player.release();
    }

    /**
     * Unlike the KSYun reload, flushBuffer and mode are ignored here. The platform player is reset
     * and prepared again from the start, so the prepared listener fires once more, and playback
     * does not resume until start() is called again.
     */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        if (!released) {
            try {
                player.reset();
                hasSource = false;
                player.setDataSource(path);
                hasSource = true;
                player.prepareAsync();
            } catch (IOException | IllegalArgumentException | IllegalStateException ignored) {
            }
        }
    }

    public void seekTo(long msec) {
        if (!released) {
            try {
                player.seekTo((int) msec);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public long getCurrentPosition() {
        try {
            return released || !hasSource ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getDuration() {
        try {
            return released || !hasSource ? 0 : player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        return released || !hasSource ? 0 : player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return released || !hasSource ? 0 : player.getVideoHeight();
    }

    public boolean isPlaying() {
        try {
            return !released && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (!released) {
            player.setSurface(surfaceTexture == null ? null : new Surface(surfaceTexture));
        }
    }

    public void setVideoScalingMode(int mode) {
        if (!released) {
            try {
                player.setVideoScalingMode(mode);
            } catch (IllegalStateException | IllegalArgumentException ignored) {
            }
        }
    }
}
