// Stand-in for the Qiniu PLDroid player's IMediaController.
package com.pili.pldroid.player;

import android.view.View;

/**
 * A play/pause/seek bar that a video view hosts; the view hands it the player controls, shows it
 * when prepared and toggles it on a tap.
 */
public interface IMediaController {

    void setMediaPlayer(MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void show();

    void hide();

    boolean isShowing();

    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();
    }
}
