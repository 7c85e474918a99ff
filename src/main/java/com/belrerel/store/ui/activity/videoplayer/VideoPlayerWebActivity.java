/*
 * Shows a news item's video page in a full-screen landscape WebView. onCreate reads "nid",
 * requests the item, and loads the returned "content" string as a URL. After each page finishes
 * loading, injected JavaScript calls play() on every video element. The activity also manages the
 * music stream: it caps the starting volume at a third of the maximum, moves it in steps of two on
 * the volume keys, and writes the entry level back in onDestroy. onPause blanks the WebView and
 * onResume reloads the stored URL, which is null until the request succeeds. The back key and the
 * return button both close the activity.
 */
package com.belrerel.store.ui.activity.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

public class VideoPlayerWebActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout surfaceView_title;
    private RelativeLayout left_return_btn;
    private WebView video_webView;
    private AudioManager mAudioManager = null;
    /**
     * Set only by a successful request; while it is null, onResume loads nothing.
     */
    private String url = null;
    private String nid = "";
    /**
     * Tracks the level this activity last set, so volume key steps are computed from it rather
     * than re-read from the system.
     */
    private int currentMusicVolume;
    /**
     * The music volume found on entry, written back in onDestroy whatever the keys changed.
     */
    private int originalMusicVolume;

    /**
     * Builds the same request map as the news player: the shared parameters can replace "nid" and
     * "token", and "interface" is put last so it always holds Interface71. On success the URL is
     * both stored and loaded, so onResume can reload it later.
     */
    private void getNewsDetalsData(String nid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("nid", nid);
        map.put("token", "");
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface71);
        final String json = JsonHelper.toJson(map);

        final PublicGetMapTask task = new PublicGetMapTask("", VideoPlayerWebActivity.this, null, json);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only code 1000 with a non-empty "content" loads a page; anything else leaves the
                // WebView empty.
                if (task.code == 1000) {
                    if (task.mapLIST != null && task.mapLIST.size() != 0 && task.mapLIST.get("content") != null && !task.mapLIST.get("content").equals("")) {
                        url = task.mapLIST.get("content").toString();

                        // Loading triggers onPageFinished below, which starts any video elements
                        // on the page.
                        video_webView.loadUrl(url);
                    }
                }
            }
            @Override
            public void onFailed() {
                Toast toast = Toast.makeText(VideoPlayerWebActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_player_web_layout);

        // Without a non-empty extra, nid stays "" and the request is still sent.
        if (getIntent().getStringExtra("nid") != null && !getIntent().getStringExtra("nid").equals(""))
            nid = getIntent().getStringExtra("nid");
        surfaceView_title = (RelativeLayout) findViewById(R.id.surfaceView_title);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        video_webView = (WebView) findViewById(R.id.video_webView);
        // The return button is the only view given this click listener.
        left_return_btn.setOnClickListener(this);

        // video_webView is found before the request because the success callback loads into it.
        getNewsDetalsData(nid);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        originalMusicVolume = currentMusicVolume;
        // start at no more than a third of the maximum volume
        int startVolume = currentMusicVolume > maxVolume / 3 ? maxVolume / 3 : currentMusicVolume;
        // Example: with a maximum of 15 and a current level of 9, 15/3 is 5, so the stream is set
        // to 5; with a current level of 3 it stays 3. Flag 0 changes the volume without showing
        // the system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, startVolume, 0);
        // Keeps the tracked level equal to what was actually set, so the first key press steps
        // from the capped value.
        currentMusicVolume = startVolume;

        // JavaScript is needed for the play() script injected in onPageFinished.
        video_webView.getSettings().setJavaScriptEnabled(true);
        video_webView.getSettings().setBuiltInZoomControls(false);
        // Pinch zoom is allowed while the built-in zoom buttons stay hidden.
        video_webView.getSettings().setSupportZoom(true);
        video_webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, including about:blank from onPause, where there
                // are no video elements and the loop does nothing.
                video_webView.loadUrl("javascript:" +
                        "(function() { " +
                        "var videos = document.getElementsByTagName('video'); " +
                        "for(var i=0;i<videos.length;i++){videos[i].play();}" +
                        "})()");
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView and reported as handled. The url
                // field is not updated, so onResume returns to the original content URL, not the
                // last page visited.
                view.loadUrl(url);
                return true;
            }
        });
        // Adds nothing beyond the default behaviour; it is attached through VdsAgent below.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        if (!(video_webView instanceof WebView)) {
            video_webView.setWebChromeClient(chromeClient);
        } else {
            VdsAgent.setWebChromeClient(video_webView, chromeClient);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn:
                // Plays the shrink animation at a scale of 0.75 on the button, then closes the
                // activity.
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Clearing and loading about:blank stops playback when the activity leaves the foreground.
        // onResume reloads the page afterwards.
        if (video_webView != null) {
            video_webView.clearHistory();
            video_webView.clearFormData();
            // Passing true also clears the cache files on disk, not only the memory cache.
            video_webView.clearCache(true);
            video_webView.loadUrl("about:blank");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the request has succeeded, url is null and the WebView keeps whatever it last
        // showed.
        if (video_webView != null && url != null) {
            video_webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (mAudioManager != null) {
            // Restores the entry level even after volume key changes, and only when an
            // AudioManager was obtained.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalMusicVolume, 0);
        }
        if (video_webView != null && surfaceView_title != null) {
            // Detaches the WebView from surfaceView_title before destroying it.
            surfaceView_title.removeView(video_webView);
            video_webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back blanks the page the same way onPause does, then closes the activity instead
                // of stepping back through WebView history.
                if (video_webView != null) {
                    video_webView.clearHistory();
                    video_webView.clearFormData();
                    video_webView.clearCache(true);
                    video_webView.loadUrl("about:blank");
                }
                finish();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mAudioManager != null) {
                    // Example: at 14 with a maximum of 15, min(16, 15) gives 15; the step never
                    // goes past the maximum.
                    currentMusicVolume = Math.min(currentMusicVolume + 2, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicVolume, 0);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mAudioManager != null) {
                    // Example: at 1, max(-1, 0) gives 0, so the level never goes below zero.
                    currentMusicVolume = Math.max(currentMusicVolume - 2, 0);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicVolume, 0);
                }
                break;
            default:
                // Every other key keeps the default handling.
                return super.onKeyDown(keyCode, event);
        }
        // Returning true marks back and volume keys as handled.
        return true;
    }
}
