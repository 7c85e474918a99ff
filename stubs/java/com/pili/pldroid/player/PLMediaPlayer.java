// Stand-in for the Qiniu PLDroid player's PLMediaPlayer: the player a video view reports with.
package com.pili.pldroid.player;

public interface PLMediaPlayer {

    boolean isPlaying();

    interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }
}
