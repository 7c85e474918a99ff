package com.belrerel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.ui.activity.BaiduMapsActivity;
import com.belrerel.store.ui.activity.BarCodeTestActivity;
import com.belrerel.store.ui.activity.MallEventActivity;
import com.belrerel.store.ui.activity.SearchActivity;
import com.belrerel.store.ui.activity.SetUpActivity;
import com.belrerel.store.ui.fragment.FragmentHome;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopstub.ShopServer;

/**
 * START-2 and START-3: the home screen built from `Shop/index` (tabs, modules, splash ad, ad dialog) and the
 * title bar's buttons. The screen is tall so the whole module list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h6000dp")
public class HomeTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        // These lists are static and outlive a test's application, so they are emptied to keep
        // views from an earlier test's screens out of this one.
        FragmentHome.ShoppingCartViewList.clear();
        FragmentHome.pCenterColumnViewList.clear();
        FragmentHome.pCenterOrderColumnViewList.clear();
        FragmentHome.pCWalletList.clear();
    }

    @After
    public void tearDown() {
        Host.stopBackend();
    }

    @Test
    public void homeShowsTheTabsAndModulesTheServerSent() throws Exception {
        // No saved account: the guide is marked seen, so the welcome screen moves on to
        // HomeActivity by itself and the user stays logged out.
        Activity home = Host.laterRun(null, null);
        Host.assertShows(home, "首页", "分类", "资讯", "购物车", "我的", "扫一扫", "优选商城", "查看门店",
                "便民服务", "话费充值", "热门分类", "推荐好货", "每日坚果 750g", "¥69.00", "满100减10", "今日好店", "零食饮品一站购",
                "超值特惠", "新品上架", "黄油曲奇 400g", "大家都在买", "冷泡乌龙茶 12瓶", "优选商城欢迎您", "新鲜水果",
                "最新动态", "春季焕新节开幕，全场满100减10", "图片动态", "坚果开箱", "三分钟学会冷泡", "限时抢购", "已售60件");
        assertEquals("wx-standin-1318", PreferenceHelper.getMyPreference().getSetting().getString("wxappid", ""));
        assertTrue(PreferenceHelper.getMyPreference().getSetting().getBoolean("ShortMessage", false));

        // 服务端改版：首页只留推荐与限时抢购栏目（首页页签不带 mid），只推荐一件改了名的商品、没有抢购商品，去掉资讯页签，
        // 最前加一个本应用没有的页签，不再开通短信功能
        JsonObject shop = server.data().getAsJsonObject("shops").getAsJsonObject("1318");
        // The layout is the tab list: index 0 is the home tab, index 2 the 资讯 tab and index 4 the
        // 我的 tab, as the assertions below rely on.
        JsonArray layout = shop.getAsJsonArray("layout");
        JsonObject first = layout.get(0).getAsJsonObject();
        first.remove("mid");
        JsonArray modules = first.getAsJsonArray("next");
        JsonArray kept = new JsonArray();
        // Keeps module 4 and the last module; with no goods tagged for it afterwards, the last one
        // is expected not to show (限时抢购 is checked absent).
        kept.add(modules.get(4));
        kept.add(modules.get(modules.size() - 1));
        first.add("next", kept);
        JsonArray tabs = new JsonArray();
        tabs.add(new JsonParser().parse("{\"mid\": \"99\", \"mname\": \"直播\"}"));
        tabs.addAll(ShopServer.without(layout, layout.get(2)));
        shop.add("layout", tabs);
        // Clears every item's tags first, so only the item tagged below can land in the
        // recommended module.
        for (int i = 0; i < server.list("goods").size(); i++) {
            server.list("goods").get(i).getAsJsonObject().add("tags", new JsonArray());
        }
        JsonObject goods = server.list("goods").get(0).getAsJsonObject();
        goods.addProperty("gname", "每日坚果 1kg");
        goods.getAsJsonArray("tags").add(new JsonPrimitive("recommend"));
        shop.add("functions", new JsonArray());
        Activity again = Host.laterRun(null, null);
        List<String> shown = Host.texts(again);
        Host.assertShows(again, "首页", "分类", "购物车", "我的", "推荐好货", "每日坚果 1kg");
        assertFalse(shown.toString(), shown.contains("资讯") || shown.contains("便民服务") || shown.contains("黄油曲奇 400g")
                || shown.contains("限时抢购") || shown.contains("直播"));
        // The default here is true, so this passes only if the app wrote false, not merely if the
        // key is missing.
        assertFalse(PreferenceHelper.getMyPreference().getSetting().getBoolean("ShortMessage", true));
    }

    @Test
    public void eachTabShowsItsFragmentWithTheUsersData() {
        Activity home = Host.laterRun("13800000001", "123456");
        Host.click(home, "分类");
        Host.run(1000);
        Host.assertShows(home, "食品饮料", "个护美妆", "家居日用");
        // The home fragment's texts drop out because collect skips views that are not visible.
        assertFalse(Host.texts(home).contains("推荐好货"));
        Host.click(home, "资讯");
        Host.run(1000);
        Host.assertShows(home, "商城动态", "生活百科", "春季焕新节开幕，全场满100减10");
        Host.click(home, "购物车");
        Host.run(1000);
        Host.assertShows(home, "每日坚果 750g", "已选：原味", "2", "云南蓝莓 4盒", "去结算", "黄油曲奇 400g");
        assertEquals("128", shownText(home, R.id.price_tv)); // 138 less the full reduction (满100减10) Order/checkOrder applies
        Host.click(home, "我的");
        Host.run(1000);
        Host.assertShows(home, "小明", "全部订单", "待付款", "待收货", "待评价", "35.50", "门店加盟", "商户后台", "店铺订单");
        assertEquals("1", shownText(home, R.id.pending_payment_num));
        assertEquals("1", shownText(home, R.id.already_shipped_num));
        assertEquals("1", shownText(home, R.id.tobe_shipped_num));
        // The cart tab's checkout button is hidden once 我的 is selected.
        assertFalse(Host.texts(home).contains("去结算"));
    }

    /** 我的 leaves out the modules whose style has no mid, also when the user comes back to the home screen. */
    @Test
    public void modulesWithoutAStyleAreLeftOut() {
        // The modules of the 我的 tab (layout index 4).
        JsonArray mine = server.data().getAsJsonObject("shops").getAsJsonObject("1318").getAsJsonArray("layout")
                .get(4).getAsJsonObject().getAsJsonArray("next");
        // Starts at 1, so only the first module (the login header) keeps its style.
        for (int i = 1; i < mine.size(); i++) {
            mine.get(i).getAsJsonObject().getAsJsonObject("next").remove("mid");
        }
        Activity home = Host.laterRun(null, null);
        Host.click(home, "我的");
        Host.run(1000);
        Host.assertShows(home, "登录/注册");
        assertFalse(Host.texts(home).toString(), Host.texts(home).contains("全部订单"));
        // Replays pause, stop, restart, start and resume, so 我的 is rebuilt on return and must
        // still leave the modules out.
        Host.back(home);
        Host.assertShows(home, "登录/注册");
    }

    @Test
    public void splashAdCountsDownThenTheAdDialogOpensItsScreen() {
        Activity home = Host.laterRun(null, null);
        // The splash image and its skip button, which shows a countdown.
        View splash = home.findViewById(R.id.myImage);
        TextView skip = (TextView) home.findViewById(R.id.btn_skip_ad);
        assertEquals(View.VISIBLE, splash.getVisibility());
        String first = skip.getText().toString();
        Host.run(1000);
        // After one second the skip text has changed, which shows the countdown is ticking.
        assertFalse(first.equals(skip.getText().toString()));
        assertTrue(skip.getText().toString().startsWith("跳过"));
        // The ad dialog waits until the splash ends.
        assertNull(ShadowDialog.getLatestDialog());
        // About four seconds in total, enough for the splash to end on its own.
        Host.run(3000);
        assertEquals(View.GONE, splash.getVisibility());
        View ad = ShadowDialog.getLatestDialog().findViewById(R.id.advert_image);
        ad.performClick();
        Host.run(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The ad's click started MallEventActivity, carrying the ad's aid "1".
        Activity event = Host.next(home);
        assertTrue(event instanceof MallEventActivity);
        assertEquals("1", event.getIntent().getStringExtra("aid"));
    }

    @Test
    public void skipEndsTheSplashAtOnceAndNoCachedAdMeansNoSplash() {
        Activity home = Host.laterRun(null, null);
        home.findViewById(R.id.btn_skip_ad).performClick();
        Host.run(500);
        assertEquals(View.GONE, home.findViewById(R.id.myImage).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Forgets the earlier run's dialog, so the null check below sees only the next launch.
        ShadowDialog.reset();
        // With no ads the app has nothing to show, so neither the splash nor the dialog should
        // appear.
        server.data().getAsJsonObject("shops").getAsJsonObject("1318").add("ads", new JsonArray());
        Activity plain = Host.laterRun(null, null);
        assertEquals(View.GONE, plain.findViewById(R.id.myImage).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        Host.assertShows(plain, "推荐好货");
    }

    @Test
    public void titleBarButtonsOpenTheirScreens() {
        Activity home = Host.laterRun(null, null);
        Host.click(home, "扫一扫");
        assertOpens(home, BarCodeTestActivity.class);
        Host.click(home, "搜索");
        assertOpens(home, SearchActivity.class);
        Host.click(home, "查看门店");
        assertOpens(home, BaiduMapsActivity.class);
        Host.click(home, "我的");
        Host.run(500);
        // Hidden tabs hold views with the same id, so shown finds the one on the visible 我的 title
        // bar; its nested first child is the settings button.
        ViewGroup right = (ViewGroup) Host.shown(home.getWindow().getDecorView(), R.id.right_btn);
        ((ViewGroup) right.getChildAt(0)).getChildAt(0).performClick();
        Host.run(300);
        assertOpens(home, SetUpActivity.class);
    }

    @Test
    public void failingShopIndexShowsTheFailureToast() {
        // An empty layout is expected to count as a failed index load: a toast, and the bottom tab
        // bar stays hidden.
        server.data().getAsJsonObject("shops").getAsJsonObject("1318").add("layout", new JsonArray());
        Activity home = Host.laterRun(null, null);
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.bottom_lay).getVisibility());

        ShadowToast.reset();
        // With the backend stopped the request cannot connect, which must give the same toast.
        Host.stopBackend();
        Activity offline = Host.laterRun(null, null);
        // Extra time for the failing connection to report back before the toast is read.
        Host.run(500);
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offline.findViewById(R.id.bottom_lay).getVisibility());
    }

    /**
     * Launches the screen `from` started last, checks its class, lets it load, and requires it to
     * show some text.
     */
    private static void assertOpens(Activity from, Class<? extends Activity> cls) {
        Activity next = Host.next(from);
        assertTrue(String.valueOf(next), cls.isInstance(next));
        Host.run(500);
        assertFalse(cls.getSimpleName() + " shows nothing", Host.texts(next).isEmpty());
        System.out.println("== " + cls.getSimpleName() + ": " + Host.screen(next));
        // Takes any screen the opened one started by itself off the queue, so a later Host.next
        // does not pick it up.
        shadowOf(next).getNextStartedActivity();
    }

    /**
     * Returns "" when no visible view has that id, so a missing view fails the caller's equality
     * check with a readable value.
     */
    private static String shownText(Activity a, int id) {
        View v = Host.shown(a.getWindow().getDecorView(), id);
        return v != null ? ((TextView) v).getText().toString() : "";
    }

}
