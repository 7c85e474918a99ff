package com.belrerel.store.browse;

import static com.belrerel.store.Host.assertShows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belrerel.store.Host;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
