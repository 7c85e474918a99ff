/*
 * Plays a news item's video full screen in landscape, with the screen kept on. onCreate reads
 * "nid" from the intent, posts a request with it, and when the reply carries a non-empty "content"
 * value, that string becomes the URL handed to VideoSuperPlayer.loadAndPlay together with the
 * activity's MediaPlayer. The MediaPlayer is created in onCreate, paused and started with the
 * activity lifecycle, and released by releasePlayer. Both finish and onDestroy call releasePlayer,
 * and nulling the field makes whichever runs second do nothing. Closing the video, switching page
 * type while landscape is requested, or reaching the end of playback all finish the activity.
 */
package com.belrerel.store.ui.activity.videoplayer;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.view.videoview.VideoMediaController;
import com.belrerel.store.ui.view.videoview.VideoSuperPlayer;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

public class VideoPlayerNewsActivity extends BaseActivity implements View.OnClickListener {

    private MediaPlayer mPlayer;
    private VideoSuperPlayer mVideo;
    /**
     * Stays null until a request succeeds with usable content; it is only set inside the success
     * callback.
     */
    private String url=null;
    /**
     * Defaults to an empty string, so a missing or empty "nid" extra still sends a request, with
     * "nid" set to "".
     */
    private String nid = "";

    /**
     * Builds the request as a JSON object from a map. The shared parameters from HttpRequest are
     * added after "nid" and "token", so any same-named key they carry replaces those two.
     * "interface" is put last, so it always keeps the Interface71 value.
     */
    private void getNewsDetalsData(String nid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("nid", nid);
        map.put("token", "");
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface71);
        final String json = JsonHelper.toJson(map);

        final PublicGetMapTask task = new PublicGetMapTask("", VideoPlayerNewsActivity.this, null, json);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Playback starts only when the code equals 1000 and "content" is present and not
                // empty; any other reply leaves the player idle with no message.
                if (task.code == 1000) {
                    if (task.mapLIST != null && task.mapLIST.size() != 0 && task.mapLIST.get("content") != null && !task.mapLIST.get("content").equals("")) {
                        url = task.mapLIST.get("content").toString();

                        // Uses mPlayer and mVideo, which onCreate assigns before it starts this
                        // request.
                        mVideo.loadAndPlay(mPlayer,url, 0, true);
                    }
                }
            }
            @Override
            public void onFailed() {
                // A failed request only shows the failure string, and the activity stays open with
                // nothing loaded.
                Toast toast = Toast.makeText(VideoPlayerNewsActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because landscape is requested here and nothing in this class changes it, the check in
        // onSwitchPageType always leads to finish.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_player_layout);

        if (getIntent().getStringExtra("nid") != null && !getIntent().getStringExtra("nid").equals(""))
            nid = getIntent().getStringExtra("nid");

        // The player and view must exist before getNewsDetalsData runs, because its success
        // callback calls loadAndPlay on both.
        mPlayer = new MediaPlayer();
        mVideo = (VideoSuperPlayer) findViewById(R.id.video);

        getNewsDetalsData(nid);

        mPlayer.setVolume(1.0f, 1.0f);
        mVideo.setPageType(VideoMediaController.PageType.EXPAND);
        mVideo.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo() {
                finish();
            }

            @Override
            public void onSwitchPageType() {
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
        // The null check skips pause and start once releasePlayer has cleared the field.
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
        // The click is reported to VdsAgent first; the switch has only a default branch, so
        // nothing else happens.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Frees the player as soon as the activity starts closing, instead of waiting for
        // onDestroy.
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
            // Reset comes before release, and nulling the field afterwards makes later lifecycle
            // calls and repeated releases skip the player.
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
