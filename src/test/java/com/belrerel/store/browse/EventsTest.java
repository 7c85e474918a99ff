/*
 * Tests three home modules against the local backend on a very tall screen so lists lay out every
 * row: the mall event picture, the flash-sale list behind 查看更多, and a service entry with a link.
 * setUp keeps the next array of the first layout block of shop 1318. Tests can then edit modules
 * in place before Browse.home loads them. Each test opens its screen through Browse.opened, checks
 * its text, and follows one tap further into goods, login or a web view.
 */
package com.belrerel.store.browse;

import static com.belrerel.store.Host.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.HtmlGraphicDetailsActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MallEventActivity;
import com.belrerel.store.ui.activity.StartSnapUpListActivity;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.view.ColumnViewEvent;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import shopstub.ShopServer;

/** SHOP-9, SHOP-10, SHOP-11: the mall event, the flash-sale list and a web page, each from its home module. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h6000dp")
public class EventsTest {

    /**
     * Set again before every test by setUp.
     */
    private ShopServer server;
    /**
     * Children of the home layout's first block. Edits must happen before Browse.home loads the
     * layout.
     */
    private JsonArray modules;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        modules = server.data().getAsJsonObject("shops").getAsJsonObject("1318").getAsJsonArray("layout").get(0)
                .getAsJsonObject().getAsJsonArray("next");
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** SHOP-9: the event module's picture opens the event with its goods; an event the server no longer has shows no data. */
    @Test
    public void mallEventShowsItsGoods() {
        Activity home = Browse.home();
        // Browse.find returns the first visible match, so this is the first event module, and the
        // tap hits its first ImageView.
        ViewGroup event = Browse.find(home.getWindow().getDecorView(), ColumnViewEvent.class);
        Browse.find(event, ImageView.class).performClick();
        Activity page = Browse.opened(home);
        assertEquals(MallEventActivity.class, page.getClass());
        assertShows(page, "春季焕新节", "2024-04-20", "精选坚果、茶饮与家居好物,活动期间全场满100减10。", "每日坚果 750g",
                "冷泡乌龙茶 12瓶", "玻璃保鲜盒三件套");
        // Goods outside the event must not be listed.
        assertFalse(Host.texts(page).contains("黄油曲奇 400g"));
        Host.click(page, "冷泡乌龙茶 12瓶");
        // Tapping a listed goods must open its detail with gid 103 in the Intent.
        assertEquals("103", Browse.opened(page).getIntent().getStringExtra("gid"));

        // aid 9 names an event the backend lacks, so the page shows 暂无数据 and hides its goods list.
        page = Host.open(MallEventActivity.class, "aid", "9");
        Host.run(800);
        assertShows(page, "暂无数据");
        assertEquals(View.GONE, page.findViewById(R.id.goods_list_rl).getVisibility());
    }

    /** SHOP-10: 查看更多 opens the flash sales; a running one counts down to its end, one not yet started to its start, both tick. */
    @Test
    public void flashSalesCountDown() {
        // Both edits are made before the home loads, so the flash list reflects them: one running
        // sale and one not yet started.
        modules.get(modules.size() - 1).getAsJsonObject().getAsJsonObject("next").addProperty("mid", "107");
        server.list("goods").get(4).getAsJsonObject().addProperty("flashIn", "3");
        Activity home = Browse.home();
        Host.click(home, "查看更多");
        Activity sales = Browse.opened(home);
        assertEquals(StartSnapUpListActivity.class, sales.getClass());
        ListView rows = (ListView) sales.findViewById(R.id.list_view);
        // Row texts are captured once so the later read can be compared with them.
        List<String> running = Host.texts(rows.getChildAt(0));
        List<String> coming = Host.texts(rows.getChildAt(1));
        assertShows(running, "冷泡乌龙茶 12瓶", "距结束", "59", "¥72.00", "销量60", "立即抢购");
        assertShows(coming, "玻璃保鲜盒三件套", "距开始", "79", "¥99.00");
        // The coming sale's hour field starts at 02.
        assertEquals("02", ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.start_early_hour)).getText().toString());
        // After just over a second both rows' texts must differ, which shows each countdown ticks.
        Host.run(1100);
        assertFalse(running.equals(Host.texts(rows.getChildAt(0))));
        assertFalse(coming.equals(Host.texts(rows.getChildAt(1))));

        // 立即抢购 asks a guest to log in; the row opens the goods, which shows the same sale
        Host.click(rows.getChildAt(0), "立即抢购");
        assertEquals(LoginActivity.class, Host.next(sales).getClass());
        Host.click(rows.getChildAt(1), "玻璃保鲜盒三件套");
        Activity goods = Browse.opened(sales);
        assertEquals(GoodsDetailsActivity.class, goods.getClass());
        assertShows(goods, "玻璃保鲜盒三件套", "距开始仅剩", "02");
    }

    /** SHOP-11: a service with a link opens its web page (a member's service: a guest logs in first). */
    @Test
    public void serviceLinkOpensItsWebPage() {
        // The link points back at the backend, so the expected URL is known exactly.
        String link = "http://127.0.0.1:" + server.port() + "/goods/105";
        JsonObject services = modules.get(1).getAsJsonObject().getAsJsonObject("next");
        // Appends a service entry with an empty icon and that link before the home loads it.
        services.getAsJsonArray("serviceList").add(new JsonParser().parse("{\"id\": \"6\", \"cname\": \"团购专区\", \"icon\": \"\", \"link\": \"" + link + "\"}"));
        Activity home = Browse.home();
        Host.click(home, "团购专区");
        // As a guest, the service opens the login screen.
        assertEquals(LoginActivity.class, Host.next(home).getClass());

        // Logs in from the home activity itself, so the same home can be tapped again.
        Host.login(home, "13800000001", "123456");
        Host.click(home, "团购专区");
        Activity web = Browse.opened(home);
        assertEquals(HtmlGraphicDetailsActivity.class, web.getClass());
        assertShows(web, "团购专区", "返回");
        // The web view must have loaded exactly the service's link.
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // 返回 must finish the web page.
        Host.click(web, "返回");
        assertTrue(web.isFinishing());
    }
}
