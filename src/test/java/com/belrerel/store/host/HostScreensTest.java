package com.belrerel.store.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.GridView;

import com.belrerel.store.Host;
import com.belrerel.store.sdk.cameratake.FileStorage;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.baidutrace.traceshow.MonitorService;
import com.belrerel.store.sdk.photoselector.activity.SelectorActivity;
import com.belrerel.store.sdk.photoselector.util.Bimp;
import com.belrerel.store.ui.activity.LoginTestActivity;
import com.belrerel.store.ui.activity.YKShareActivity;
import com.belrerel.store.ui.activity.express.BNaviGuideActivity;
import com.belrerel.store.ui.activity.express.ExpressEditPersonalInfoActivity;
import com.belrerel.store.ui.activity.CommonGoodsListActivity;
import com.belrerel.store.ui.activity.retailstore.RetailShopInfoActivity;
import com.belrerel.store.ui.activity.retailstore.RetailStoreCategoryActivity;
import com.belrerel.store.ui.activity.videoplayer.VideoPlayerNewsActivity;
import com.belrerel.store.ui.activity.videoplayer.VideoPlayerTwoActivity;
import com.belrerel.store.ui.activity.videoplayer.VideoPlayerWebActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopstub.ShopServer;

/** HOST-1: the screens only the host starts, each opened from an Intent with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class HostScreensTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    private static <T extends Activity> T open(Class<T> cls, String... extras) {
        T a = Host.open(cls, extras);
        Host.run(500);
        return a;
    }

    /** A member's invitation share shows the server's text and the share button; a member the server does not know has no share. */
    @Test
    public void inviteShare() throws Exception {
        Host.backend();
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity a = open(YKShareActivity.class);
        assertTrue(Host.screen(a), Host.screen(a).contains("邀请码 A1B2C3，好友注册即得积分 | 分享给朋友"));

        Database.USER_MAP.put("token", "gone");
        a = open(YKShareActivity.class);
        assertTrue(Host.screen(a), Host.screen(a).endsWith("您暂无分享权限"));
    }

    /** The test login of a courier by typed WeChat data: a new openid goes on to the courier's registration with the typed nickname. */
    @Test
    public void courierTestLogin() throws Exception {
        ShopServer server = Host.backend();
        Activity a = open(LoginTestActivity.class);
        Host.type(a, "请输入昵称", "周师傅");
        Host.type(a, "请输入OpenID", "wx-new");
        Host.type(a, "请输入头像链接", "http://127.0.0.1:" + server.port() + "/img/wx-new.png");
        Host.click(a, R.id.login);
        Activity register = Host.next(a);
        assertTrue(register instanceof ExpressEditPersonalInfoActivity);
        Host.run(500);
        assertTrue(Host.screen(register), Host.screen(register).contains("周师傅 | 性别 | 男 | 请输入手机号 | 请输入验证码 | 提交"));
    }

    /** A news video (nid) is fetched and played to its end in the full-screen player, which then closes. */
    @Test
    public void newsVideoPlayer() throws Exception {
        Host.backend();
        VideoPlayerNewsActivity a = open(VideoPlayerNewsActivity.class, "nid", "5");
        Host.run(1000);
        MediaPlayer player = ReflectionHelpers.getField(a, "mPlayer");
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getDuration());
        Host.run(3000);
        assertTrue(a.isFinishing());
    }

    /** A video address in the extra plays at once, with its time shown. */
    @Test
    public void addressVideoPlayer() throws Exception {
        ShopServer server = Host.backend();
        Activity a = open(VideoPlayerTwoActivity.class, "video_url", "http://127.0.0.1:" + server.port() + "/video/1.mp4");
        Host.run(1000);
        assertTrue(Host.screen(a), Host.screen(a).matches("00:0[1-2]/00:03"));
    }

    /** The web player loads the news video's address in its page. */
    @Test
    public void webVideoPlayer() throws Exception {
        ShopServer server = Host.backend();
        Activity a = open(VideoPlayerWebActivity.class, "nid", "5");
        WebView web = (WebView) a.findViewById(R.id.video_webView);
        assertEquals("http://127.0.0.1:" + server.port() + "/video/news-5.mp4", shadowOf(web).getLastLoadedUrl());
    }

    /** The shop's categories with their sub-categories; a sub-category opens its goods list. */
    @Test
    public void storeCategories() throws Exception {
        Host.backend();
        Activity a = open(RetailStoreCategoryActivity.class);
        assertTrue(Host.screen(a), Host.screen(a).contains("食品饮料 | 查看全部 | 休闲零食 | 酒水饮料 | 生鲜水果 | 个护美妆"));
        Host.click(a.getWindow().getDecorView(), "酒水饮料");
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonGoodsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("12", list.getStringExtra("cid"));
        assertEquals("1", list.getStringExtra("fid"));
    }

    /** A shop's information (sid): its name from the server, and 联系客服 asks before calling the shop's number. */
    @Test
    public void retailShopInfo() throws Exception {
        Host.backend();
        Activity a = open(RetailShopInfoActivity.class, "sid", "2004");
        assertTrue(Host.screen(a), Host.screen(a).startsWith("返回 | 店铺信息 | 邻家便利店 | 联系客服"));
        Host.click(a, "联系客服");
        assertTrue(Host.screen(a), Host.screen(a).contains("确定"));
    }

    /** Bike navigation opens on the navigation stand-in, starts the trace and its monitor service, and stops it on leaving. */
    @Test
    public void bikeNavigation() throws Exception {
        Host.backend();
        ActivityController<BNaviGuideActivity> a = Robolectric.buildActivity(BNaviGuideActivity.class).setup();
        Host.run(300);
        assertEquals("正在开启轨迹服务，请稍候", ShadowToast.getTextOfLatestToast());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MonitorService.class.getName(), service.getComponent().getClassName());
        a.pause().stop().destroy();
        assertEquals(MonitorService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * A post with a photo from the host's camera: the photo goes to the OSS stand-in, the post (text and the photo's
     * address) to the server, and the screen closes; opened again, it starts empty and does not hang.
     */
    @Test
    public void postWithPhoto() throws Exception {
        ShopServer server = Host.backend();
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileStorage.PERMISSIONS);
        SelectorActivity a = open(SelectorActivity.class, "cid", "1", "bid", "7", "token", Database.USER_MAP.get("token"));
        Host.type(a, "说点什么吧（500字以内）", "很好吃");
        Host.takePhoto(a, R.id.noScrollgridview);
        GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
        assertEquals(2, grid.getAdapter().getCount());

        Host.click(a, "发表");
        for (int i = 0; i < 20 && !a.isFinishing(); i++) {
            Host.run(250);
        }
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        JsonObject post = server.data().getAsJsonArray("suns").get(0).getAsJsonObject();
        assertEquals("很好吃", post.get("content").getAsString());
        assertEquals("7", post.get("bid").getAsString());
        JsonArray link = post.getAsJsonArray("link");
        assertEquals(1, link.size());
        assertTrue(link.get(0).getAsString(), ImageIO.read(new URL(link.get(0).getAsString())) != null);

        // the storage refuses the key the server now hands out: the send fails and nothing is posted
        server.data().getAsJsonObject("ossAccount").addProperty("accessKeyId", "revoked");
        int posts = server.data().getAsJsonArray("suns").size();
        SelectorActivity again = open(SelectorActivity.class, "cid", "1", "bid", "8", "token", Database.USER_MAP.get("token"));
        assertEquals(0, Bimp.max);
        assertEquals(1, ((GridView) again.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
        Host.type(again, "说点什么吧（500字以内）", "还不错");
        Host.takePhoto(again, R.id.noScrollgridview);
        Host.click(again, "发表");
        Host.until(() -> again.isFinishing() || "发送失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(posts, server.data().getAsJsonArray("suns").size());
    }
}
