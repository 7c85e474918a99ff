/*
 * Checks the news tab against the seeded ShopServer: the categories, paging, an article, a picture
 * set, a video item and likes. article and page reach the article's web view inside its recommend
 * list. likeIcon reads which drawable the like button was created from, and news reads a news
 * entry's stored fields such as zan. The first test seeds eleven extra items before the home opens
 * and walks each item type. The second checks that a like needs a login and counts once per user.
 */
package com.belrerel.store.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrerel.store.Host;
import com.belrerel.store.sdk.ksyunplayer.KSYVideoPlayerFullScreenActivity;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.NewsDetailsActivity;
import com.belrerel.store.ui.activity.NewsDetailsPicListActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import shopstub.ShopServer;

/** CONTENT-1: the news tab by category with paging, the article and picture-set screens, likes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h6000dp")
public class NewsTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    /**
     * Looks the entry up by nid in the server's news list, so the asserts read the server's count
     * rather than the screen's.
     */
    private static JsonObject news(ShopServer server, String nid) {
        return ShopServer.find(server.list("news"), "nid", nid);
    }

    /** An opened article, its page rendered by the host's web view (the host's renderer reports the page finished). */
    private static Activity article(Activity from) {
        // Robolectric's shadow web view does not finish pages by itself, so the client's
        // onPageFinished is called directly on the article's web view.
        Activity a = Host.next(from);
        Host.run(500);
        WebView page = page(a);
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        Host.run(100);
        return a;
    }

    private static WebView page(Activity article) {
        // Takes the view that the recommend list's adapter returns for position 1; it must be a
        // WebView, or the cast fails.
        return (WebView) ((ListView) article.findViewById(R.id.listview_recommend)).getAdapter().getView(1, null, null);
    }

    private static int likeIcon(Activity a) {
        // Robolectric records the resource id a drawable was created from, so comparing it with
        // give_the_thumbs or give_the_thumbs2 tells the unliked icon from the liked one.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_likes)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoriesPagesArticlePicturesAndLike() throws Exception {
        ShopServer server = Host.backend();
        Host.videoMs = 60000;
        // Adds eleven items, nid 101 to 111, all in category 1. addtime drops by 1000 s per index,
        // so 商城快讯 1 is the newest and 11 the oldest; for example, i = 3 gives nid 103 at
        // 1714347000.
        for (int i = 1; i <= 11; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("nid", String.valueOf(100 + i));
            n.addProperty("ncid", "1");
            n.addProperty("title", "商城快讯 " + i);
            n.addProperty("addtime", String.valueOf(1714350000 - i * 1000));
            n.addProperty("ntype", "1");
            n.addProperty("content", "快讯内容 " + i);
            server.list("news").add(n);
        }
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity home = Content.home();
        Host.click(home, "资讯");
        Host.run(1000);
        List<String> shown = Host.texts(home);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("商城动态", "生活百科", "春季焕新节开幕，全场满100减10", "商城快讯 8",
                "坚果怎么存放不受潮", "三分钟看懂冷泡茶", "坚果礼盒开箱图集")));
        // The first page ends at 商城快讯 8, so 9 may appear only after paging.
        assertFalse(shown.contains("商城快讯 9"));

        // 翻到第一页末尾，加载下一页
        View row = Host.withText(home.getWindow().getDecorView(), "商城快讯 8");
        // Climbs from the row's text view to the enclosing ListView, whose scroll listener is
        // needed next.
        while (!(row instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row;
        // Reporting the idle scroll state to the list's listener loads the next page, after which
        // 9 and 11, the oldest, are shown.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.run(800);
        assertTrue(Host.screen(home), Host.texts(home).containsAll(Arrays.asList("商城快讯 9", "商城快讯 11")));

        Host.click(home, "坚果怎么存放不受潮");
        Activity article = article(home);
        assertTrue(article instanceof NewsDetailsActivity);
        assertTrue(Host.screen(article), Host.screen(article).contains("坚果怎么存放不受潮 | 2024-04-28 10:26"));
        // The shadow keeps the data of the last loadDataWithBaseURL call, which here is the
        // article body.
        assertEquals("密封、避光、低温是关键。", shadowOf(page(article)).getLastLoadDataWithBaseURL().data);
        assertEquals(R.drawable.give_the_thumbs, likeIcon(article));
        Host.click(article, R.id.iv_likes);
        Host.run(500);
        assertEquals(R.drawable.give_the_thumbs2, likeIcon(article));
        // The like raised zan for nid 3 on the server from 30 to 31.
        assertEquals("31", news(server, "3").get("zan").getAsString());

        Host.click(home, "坚果礼盒开箱图集");
        Activity pictures = Host.next(home);
        Host.run(800);
        assertTrue(pictures instanceof NewsDetailsPicListActivity);
        // The pager header reads index, total, title and caption. Moving the ViewPager to item 1
        // must show 2 | /2 and the second caption.
        assertTrue(Host.screen(pictures), Host.screen(pictures).contains("1 | /2 | 坚果礼盒开箱图集 | 礼盒外观"));
        ((ViewPager) pictures.findViewById(R.id.viewpager_news_pics)).setCurrentItem(1);
        Host.run(300);
        assertTrue(Host.screen(pictures), Host.screen(pictures).contains("2 | /2 | 坚果礼盒开箱图集 | 六种坚果分格装"));

        // 视频资讯直接全屏播放
        Host.click(home, "三分钟看懂冷泡茶");
        Activity video = Host.next(home);
        Host.run(500);
        assertTrue(video instanceof KSYVideoPlayerFullScreenActivity);
        // The full-screen player is the first child of the activity's content view.
        KSYunMediaPlayer player = (KSYunMediaPlayer) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(KSYunMediaPlayer.CURRENT_STATE_PLAYING, player.CURRENT_STATE);
        assertTrue(Host.screen(video), Host.screen(video).contains("三分钟看懂冷泡茶"));
    }

    /** A like needs a login, counts once per user: a liked article is not liked again, and a stale screen's second like is refused. */
    @Test
    public void likeCountsOncePerUser() throws Exception {
        ShopServer server = Host.backend();
        Activity home = Content.home();
        Host.click(home, "资讯");
        Host.run(1000);
        Host.click(home, "坚果怎么存放不受潮");
        Activity stale = article(home);
        Host.click(stale, R.id.iv_likes);
        assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
        // A guest's like starts the login screen and leaves zan at 30.
        assertEquals("30", news(server, "3").get("zan").getAsString());

        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Host.click(home, "坚果怎么存放不受潮");
        Activity article = article(home);
        Host.click(article, R.id.iv_likes);
        Host.run(500);
        // A second tap on the same logged-in article must not add another like, so zan stays 31.
        Host.click(article, R.id.iv_likes);
        Host.run(500);
        assertEquals("31", news(server, "3").get("zan").getAsString());
        assertEquals(R.drawable.give_the_thumbs2, likeIcon(article));

        Host.click(home, "坚果怎么存放不受潮");
        // A newly opened copy of the article also shows the liked icon.
        assertEquals(R.drawable.give_the_thumbs2, likeIcon(article(home)));
        // 登录前打开的页面仍是未赞：再赞一次，服务端不再计数
        Host.click(stale, R.id.iv_likes);
        Host.run(500);
        assertEquals("31", news(server, "3").get("zan").getAsString());
        // The refused like leaves the stale screen's icon on give_the_thumbs rather than switching
        // it to the liked one.
        assertEquals(R.drawable.give_the_thumbs, likeIcon(stale));
    }
}
