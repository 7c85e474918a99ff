/*
 * Checks the video tab, a video's detail with its comment list, and the handover between the small
 * and the full-screen player. detail opens the tab and the 坚果开箱 video from the home. surface gives
 * a player's texture view a surface by calling its listener, and assertPlaying checks both the
 * player view's state and the media player held by KSYunMediaPlayerManager. The second test checks
 * that sending a comment needs text and a login.
 */
package com.belrerel.store.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrerel.store.Host;
import com.belrerel.store.sdk.ksyunplayer.KSYVideoPlayerFullScreenActivity;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayerManager;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.videoplayer.VideoDetailActivity;
import com.belrerel.store1318.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shopstub.ShopServer;

/** CONTENT-2: the video tab, a video's detail with its comments, and the full-screen player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class VideoTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** The host's display gives the player's video view its surface. */
    private static void surface(KSYunMediaPlayer player) {
        // The player's texture view is the first child of parentview. Robolectric does not make a
        // surface available, so the listener is called with a new 320×180 SurfaceTexture.
        TextureView view = (TextureView) ((ViewGroup) player.findViewById(R.id.parentview)).getChildAt(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        Host.run(100);
    }

    private static void assertPlaying(KSYunMediaPlayer player) {
        assertEquals(KSYunMediaPlayer.CURRENT_STATE_PLAYING, player.CURRENT_STATE);
        // The view's state alone is not enough; the shared media player must also report that it
        // is playing.
        assertTrue(KSYunMediaPlayerManager.intance().ksyMediaPlayer.isPlaying());
    }

    private static Activity detail(Activity home) {
        Host.click(home, "视频");
        Host.run(500);
        Host.click(home, "坚果开箱");
        // The detail is the activity the home started after the 坚果开箱 tap.
        Activity detail = Host.next(home);
        Host.run(1000);
        return detail;
    }

    @Test
    public void videoTabDetailCommentsAndFullScreen() throws Exception {
        ShopServer server = Host.backend();
        Host.videoMs = 60000;
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity home = Content.home();
        Activity detail = detail(home);
        assertTrue(Host.texts(home).containsAll(java.util.Arrays.asList("坚果开箱", "一袋里有六种坚果", "冷泡茶的做法", "三分钟学会冷泡")));
        assertTrue(detail instanceof VideoDetailActivity);
        KSYunMediaPlayer player = (KSYunMediaPlayer) detail.findViewById(R.id.videoplayer);
        assertPlaying(player);
        assertTrue(Host.screen(detail), Host.screen(detail).contains("坚果开箱 | 一袋里有六种坚果 | 评论（1） | 相关推荐 | 冷泡茶的做法 | 三分钟学会冷泡"));

        Host.click(detail, "评论（1）");
        Host.run(400);
        // The comment list opens with the single seeded comment, 看着就想吃, and its time.
        assertTrue(Host.screen(detail), Host.screen(detail).contains("全部评论 | 下拉刷新 | 用户\t'小红' | 发表于 2024-05-01 21:46:40 | 看着就想吃"));
        ((EditText) detail.findViewById(R.id.edit_comment_et)).setText("坚果很新鲜");
        Host.click(detail, "发送");
        Host.run(500);
        String shown = Host.screen(detail);
        // The new comment, shown under the logged-in user's name, must come before the older
        // 看着就想吃, and the server now holds two video comments.
        assertTrue(shown, shown.contains("用户\t'小明'") && shown.indexOf("坚果很新鲜") < shown.indexOf("看着就想吃"));
        assertEquals(2, server.list("videoComments").size());

        // 全屏播放接着小屏的进度，退出后交回小屏
        Host.run(1000);
        // The shared player's position before going full screen. After the switch it must be at
        // least this, which shows that playback went on instead of restarting.
        long at = KSYunMediaPlayerManager.intance().ksyMediaPlayer.getCurrentPosition();
        player.findViewById(R.id.fullscreen).performClick();
        Activity full = Host.next(detail);
        assertTrue(full instanceof KSYVideoPlayerFullScreenActivity);
        // The full-screen player is the content view's first child, and it needs its own surface
        // before it plays.
        KSYunMediaPlayer fullPlayer = (KSYunMediaPlayer) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        surface(fullPlayer);
        assertPlaying(fullPlayer);
        assertTrue(KSYunMediaPlayerManager.intance().ksyMediaPlayer.getCurrentPosition() >= at);
        full.onBackPressed();
        assertTrue(full.isFinishing());
        // After going back, the small player gets a surface again and must play.
        surface(player);
        assertPlaying(player);
    }

    /** Sending needs text and a login: an empty box sends nothing, a logged-out user is sent to log in with the text kept. */
    @Test
    public void commentNeedsTextAndLogin() throws Exception {
        ShopServer server = Host.backend();
        Activity detail = detail(Content.home());
        Host.click(detail, "评论（1）");
        Host.click(detail, "发送");
        // With an empty box, 发送 starts no activity.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        ((EditText) detail.findViewById(R.id.edit_comment_et)).setText("想买");
        Host.click(detail, "发送");
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // When logged out, 发送 starts the login screen but keeps the typed text, and the server
        // still holds one comment.
        assertEquals("想买", ((EditText) detail.findViewById(R.id.edit_comment_et)).getText().toString());
        assertEquals(1, server.list("videoComments").size());
    }
}
