/*
 * Keeps one shared KSYMediaPlayer behind a lazily built singleton and relays its SDK callbacks to
 * whichever KSYunMediaPlayerListener is in the public listener field. prepareToPlay releases the
 * current player, builds a fresh one, attaches the seven adapter fields below and starts
 * asynchronous preparation. Each adapter forwards its event only when listener is non-null. The
 * prepared and size-changed adapters also record the video dimensions, which ResizeSurfaceView
 * reads when it measures.
 */
package com.belrerel.store.sdk.ksyunplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.belrerel.store.common.MyApplication;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.IOException;

/**
 * 实现金山云IMediaPlayer回调
 */
public class KSYunMediaPlayerManager {

    /**
     * Replaced on every prepareToPlay call with a non-empty source, so a reference saved before
     * that call points at the released player.
     */
    public KSYMediaPlayer ksyMediaPlayer;
    /**
     * Video size in pixels. It is 0 until onPrepared fills it, and again after
     * clearWidthAndHeight; while either value is 0, ResizeSurfaceView skips aspect fitting.
     */
    public int mVideoWidth = 0;
    public int mVideoHeight = 0;
    /**
     * May be null, in which case events are dropped; events go to whatever listener is set at the
     * moment they fire.
     */
    public KSYunMediaPlayerListener listener;
    public KSYunMediaPlayerListener lastListener;
    public int lastState;

    /**
     * 视频播放事件回调接口
     */
    public interface KSYunMediaPlayerListener {
        void onPrepared(IMediaPlayer mp);

        void onCompletion();

        void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                int sarNum, int sarDen);

        void onSeekComplete(IMediaPlayer mp);

        void onBufferingUpdate(IMediaPlayer mp, int percent);

        void onInfo(IMediaPlayer mp, int what, int extra);

        void onError(IMediaPlayer mp, int what, int extra);

        void onRemoveView();

        void onBackFullscreen();
    }

    /**
     * The holder class is initialized by the JVM on first access, so the instance is built lazily,
     * once, under class-initialization locking.
     */
    public static KSYunMediaPlayerManager intance() {
        return SingletonHolder.instance;
    }

    @SuppressWarnings("deprecation")
    public KSYunMediaPlayerManager() {
        ksyMediaPlayer = new KSYMediaPlayer.Builder(MyApplication.getContext()).build();
    }

    private static class SingletonHolder {
        private static final KSYunMediaPlayerManager instance = new KSYunMediaPlayerManager();
    }

    /**
     * Zeroing the size makes the size-changed adapter ignore events until the next onPrepared.
     */
    public void clearWidthAndHeight() {

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    public void prepareToPlay(Context context, String dataSource) {
        // A null or empty source is ignored, and the existing player is left untouched.
        if (!TextUtils.isEmpty(dataSource)) {
            try {
                // Listeners must be attached after rebuilding, because registrations on the old
                // instance do not carry over to the new one.
                ksyMediaPlayer.release();
                // The context must be an Activity for the cast below; the volume keys are then
                // bound to the music stream.
                ksyMediaPlayer = new KSYMediaPlayer.Builder(MyApplication.getContext()).build();
                ((Activity) context).setVolumeControlStream(
                        AudioManager.STREAM_MUSIC);

                ksyMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                ksyMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                ksyMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                ksyMediaPlayer.setOnInfoListener(mOnInfoListener);
                ksyMediaPlayer
                        .setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
                ksyMediaPlayer.setOnErrorListener(mOnErrorListener);
                ksyMediaPlayer.setOnSeekCompleteListener(mOnSeekCompletedListener);
                ksyMediaPlayer.setScreenOnWhilePlaying(true);
                ksyMediaPlayer.setBufferTimeMax(3);
                ksyMediaPlayer.setTimeout(5, 30);
                ksyMediaPlayer.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);
                ksyMediaPlayer.setDataSource(dataSource);
                ksyMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // A setDataSource failure is reported to the listener as MEDIA_ERROR_UNKNOWN with
                // extra 0, the same callback the SDK's errors use.
                if (listener != null)
                    listener.onError(ksyMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }

    }

    public IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (listener != null)
                listener.onBufferingUpdate(mp, percent);

        }
    };

    public IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (listener != null)
                listener.onCompletion();
        }
    };

    public IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Log.d("VideoPlayer", "OnPrepared");
            // The size is stored before the listener runs, so a layout the listener triggers
            // already sees it.
            mVideoWidth = ksyMediaPlayer.getVideoWidth();
            mVideoHeight = ksyMediaPlayer.getVideoHeight();
            if (listener != null) {
                listener.onPrepared(mp);
            }
        }
    };

    public IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (listener != null) {
                listener.onInfo(mp, what, extra);
            }

            return false;
        }
    };

    public IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                       int sarNum, int sarDen) {
            // The size is refreshed only when one is already known and the event differs. For
            // example, stored 1280x720 with an event of 1920x1080 re-reads both values from mp,
            // while a stored 0x0 stays 0.
            if (mVideoWidth > 0
                    && mVideoHeight > 0
                    && (width != mVideoWidth || height != mVideoHeight)) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
            }

            if (listener != null)
                listener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);

        }
    };

    public IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (listener != null)
                listener.onError(mp, what, extra);
            return false;
        }
    };

    public IMediaPlayer.OnSeekCompleteListener mOnSeekCompletedListener = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (listener != null)
                listener.onSeekComplete(mp);

        }
    };


}
