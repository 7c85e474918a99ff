package com.belrerel.store.browse;

import static com.belrerel.store.Host.assertShows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.HomeActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import shopstub.ShopServer;

/** SHOP-8: the platform home (a shop of user group 1): one tab per merchant, each showing that merchant's first page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h3000dp")
public class PlatformTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    @Test
    public void platformHomeShowsEachMerchantsPage() throws Exception {
        ShopServer server = Host.backend();
        JsonObject shops = server.data().getAsJsonObject("shops");
        JsonObject platform = shops.getAsJsonObject("1318");
        platform.addProperty("userGroup", "1");
        JsonParser json = new JsonParser();
        platform.getAsJsonArray("layout").get(0).getAsJsonObject().add("next", json.parse("[{\"mid\": \"96\", \"mname\": \"入驻商家\", "
                + "\"next\": {\"mid\": \"97\", \"shopList\": [{\"uid\": \"2001\", \"appname\": \"鲜果坊\", \"groupid\": \"1\"}, "
                + "{\"uid\": \"2004\", \"appname\": \"邻家便利店\", \"groupid\": \"99\"}]}}]"));
        shops.getAsJsonObject("2004").add("layout", json.parse("[{\"mid\": \"1\", \"mname\": \"首页\", "
                + "\"next\": [{\"mid\": \"5\", \"mname\": \"店长推荐\", \"next\": {\"mid\": \"11\", \"goodsList\": \"@goods:hot\"}}]}]"));

        Activity home = Browse.home();
        ViewPager pages = (ViewPager) home.findViewById(R.id.view_pager_platform);
        assertEquals(0, pages.getCurrentItem());
        assertShows(home, "鲜果坊", "邻家便利店", "分类");
        assertShows(Host.texts(page(pages, 0)), "当季鲜果", "云南蓝莓 4盒");
        assertShows(Host.texts(page(pages, 1)), "店长推荐", "每日坚果 750g", "冷泡乌龙茶 12瓶");

        Host.click(home, "分类");
        View choices = Host.popup();
        assertShows(Host.texts(choices), "全部店铺", "鲜果坊", "邻家便利店");
        Host.click(choices, "邻家便利店");
        assertEquals(1, pages.getCurrentItem());
        assertEquals(null, Host.popup());
    }

    /** A merchant's page whose data comes while the app is in the background shows once the user is back. */
    @Test
    public void merchantPageLoadedInBackground() throws Exception {
        ShopServer server = Host.backend();
        JsonObject platform = server.data().getAsJsonObject("shops").getAsJsonObject("1318");
        platform.addProperty("userGroup", "1");
        // five merchants: the pager keeps three pages on each side of the shown one, so the fifth loads when swiped to
        platform.getAsJsonArray("layout").get(0).getAsJsonObject().add("next", new JsonParser().parse("[{\"mid\": \"96\", \"mname\": \"入驻商家\", "
                + "\"next\": {\"mid\": \"97\", \"shopList\": [{\"uid\": \"2004\", \"appname\": \"邻家便利店\"}, {\"uid\": \"2002\", \"appname\": \"小厨外卖\"}, "
                + "{\"uid\": \"2003\", \"appname\": \"悦享美食城\"}, {\"uid\": \"418\", \"appname\": \"供货商工作台\"}, {\"uid\": \"2001\", \"appname\": \"鲜果坊\"}]}}]"));

        ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class).setup();
        Host.until(() -> app.get().findViewById(R.id.view_pager_platform) != null, 8000);
        Host.run(1000);
        ViewPager pages = (ViewPager) app.get().findViewById(R.id.view_pager_platform);
        // the user swipes to the fifth merchant and leaves the app before its page has come
        pages.setCurrentItem(4);
        app.pause().stop().saveInstanceState(new Bundle());
        Host.run(1000);
        app.restart().start().resume();
        Host.run(500);
        assertShows(Host.texts(page(pages, 4)), "当季鲜果", "云南蓝莓 4盒");
    }

    /** The page the pager holds for a position (its pages are added in any order). */
    private static View page(ViewPager pages, int position) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            if (child.getLeft() == position * pages.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }
}
