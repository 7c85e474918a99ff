/*
 * Opens a landscape full-screen page that either plays a URL from the start or takes over playback
 * from the small-screen player. On back or destroy it either releases the player or hands playback
 * back. The static fields carry the launch arguments into onCreate, so each start overwrites the
 * previous values. KSYunMediaPlayer.openFullscreen records which mode is active and chooses the
 * back and destroy branches.
 */
package com.belrerel.store.sdk.ksyunplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.belrerel.store.ui.activity.BaseActivity;

/**
 * 全屏横屏播放。toActivity 直接全屏播放一个地址；toActivityFromNormal 接手小屏播放器的播放，
 * 退出全屏时交还给它。
 */
public class KSYVideoPlayerFullScreenActivity extends BaseActivity {

    /**
     * 用户自己退出全屏（交还小屏）时为 true
     */
    public static boolean manualQuit = false;

    /**
     * Launch arguments are written by toActivity or toActivityFromNormal just before start and
     * read in onCreate. STATE is applied only in the from-normal mode.
     */
    private static int STATE;
    private static String URL;
    private static String TITLE;
    private static boolean fromNormal;

    private KSYunMediaPlayer player;

    /**
     * 直接全屏播放
     */
    public static void toActivity(Context context, String url, String title) {
        STATE = KSYunMediaPlayer.CURRENT_STATE_NORMAL;
        URL = url;
        TITLE = title;
        fromNormal = false;
        start(context);
    }

    /**
     * 由小屏切到全屏，沿用小屏的播放状态
     */
    public static void toActivityFromNormal(Context context, int state, String url, String title) {
        STATE = state;
        URL = url;
        TITLE = title;
        fromNormal = true;
        start(context);
    }

    private static void start(Context context) {
        manualQuit = false;
        // True means direct full screen (toActivity), and false means playback was taken over from
        // the small player.
        KSYunMediaPlayer.openFullscreen = !fromNormal;
        Intent intent = new Intent(context, KSYVideoPlayerFullScreenActivity.class);
        if (!(context instanceof Activity)) {
            // Android requires a new-task flag when an Activity is started from a context that is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        player = new KSYunMediaPlayer(this);
        setContentView(player);
        // URL and title are set on the new player before either branch changes its state or starts
        // playback.
        player.setUpForFullscreen(URL, TITLE);
        if (fromNormal) {
            // 共享播放器已由小屏暂停并摘下画面，这里接上新画面并恢复原状态
            player.isFullscreenFromNormal = true;
            player.setState(STATE);
            player.addSurfaceView();
            KSYunMediaPlayerManager.intance().listener = player;
        } else {
            player.setplay(KSYunMediaPlayer.CLICK_ITEM2);
        }
    }

    @Override
    public void onBackPressed() {
        if (KSYunMediaPlayer.openFullscreen) {
            player.closeFullScreen();
        } else {
            player.quitFullScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (KSYunMediaPlayer.openFullscreen) {
            // 直接全屏的播放随页面结束
            KSYunMediaPlayer.isClickFullscreen = false;
            // The player is released only when the manager still points at this page's player. If
            // another player has taken over since, it is left alone.
            if (KSYunMediaPlayerManager.intance().listener == player) {
                KSYunMediaPlayerManager.intance().listener = null;
                player.onRelease();
            }
        } else if (!manualQuit && KSYunMediaPlayerManager.intance().listener == player) {
            // 不是用户退出（如被系统关闭）时也把播放交还小屏
            player.quitFullScreen();
        }
    }
}
