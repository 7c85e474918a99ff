package com.belrerel.store.browse;

import static com.belrerel.store.Host.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.ClassifyGoodsListActivity;
import com.belrerel.store.ui.activity.CommonGoodsListActivity;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.view.ColumnViewSuperBenefits;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopstub.ShopServer;

/** SHOP-1 and SHOP-2: the category tab and the home columns open their goods lists, which page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h6000dp")
public class GoodsListTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** SHOP-1: 分类 -> a sub-category -> its goods in two columns; the switch shows one column; a goods opens its detail. */
    @Test
    public void categoryOpensItsGoods() {
        // 每日坚果 has a discount price and no regular price
        server.list("goods").get(0).getAsJsonObject().addProperty("price", "0");
        Activity home = Browse.home();
        Host.click(home, "分类");
        Host.run(500);
        Host.click(home, "坚果炒货");
        Activity list = Browse.opened(home);
        assertEquals(ClassifyGoodsListActivity.class, list.getClass());
        assertShows(list, "每日坚果 750g", "满100减10", "销量320");
        assertFalse(Host.texts(list).contains("黄油曲奇 400g"));
        assertTrue(list.findViewById(R.id.goods_item_layout_2) != null);
        assertShows(list, "69", ".00");

        Host.click(list, R.id.single_double_switch);
        Host.run(500);
        assertShows(list, "每日坚果 750g", "销量320");
        assertEquals(null, list.findViewById(R.id.goods_item_layout_2));

        Host.click(list, "每日坚果 750g");
        Activity detail = Browse.opened(list);
        assertEquals(GoodsDetailsActivity.class, detail.getClass());
        assertEquals("101", detail.getIntent().getStringExtra("gid"));

        // another top category on the left turns its page; its sub-category opens its own goods
        Host.click(home, "个护美妆");
        assertEquals(1, ((ViewPager) home.findViewById(R.id.goods_pager)).getCurrentItem());
        Host.click(home, "洁面");
        assertShows(Browse.opened(home), "氨基酸洁面乳 120g");
    }

    /** SHOP-2: 今日好店 opens a one-column list titled with its category, 超值特惠 a two-column one. */
    @Test
    public void homeColumnsOpenTheirGoods() {
        // 黄油曲奇 has a discount price and no regular price
        server.list("goods").get(1).getAsJsonObject().addProperty("price", "0");
        Activity home = Browse.home();
        Host.click(home, "零食饮品一站购");
        Activity list = Browse.opened(home);
        assertEquals(CommonGoodsListActivity.class, list.getClass());
        assertShows(list, "食品饮料", "每日坚果 750g", "黄油曲奇 400g", "冷泡乌龙茶 12瓶", "云南蓝莓 4盒");
        assertFalse(Host.texts(list).contains("氨基酸洁面乳 120g"));
        assertEquals(null, list.findViewById(R.id.goods_item_layout_2));
        assertShows(list, "39", ".90");

        Host.click(Browse.find(home.getWindow().getDecorView(), ColumnViewSuperBenefits.class), "个护美妆");
        list = Browse.opened(home);
        assertEquals("2", list.getIntent().getStringExtra("from"));
        assertShows(list, "个护美妆", "氨基酸洁面乳 120g");
        assertTrue(list.findViewById(R.id.goods_item_layout_2) != null);
    }

    /** A list pages 10 at a time as it is scrolled to its end, and stops asking once a page comes back empty. */
    @Test
    public void pagingStopsAtTheLastPage() {
        for (int i = 1; i <= 11; i++) {
            addNuts(String.valueOf(200 + i), "坚果礼盒" + i);
        }
        Activity list = Host.open(ClassifyGoodsListActivity.class, "cid", "111", "from", "1");
        Host.run(1000);
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        assertEquals(10, goods(list));
        assertFalse(Host.texts(list).contains("坚果礼盒10"));

        Browse.scrollToEnd(rows);
        assertEquals(12, goods(list));
        assertShows(list, "坚果礼盒10", "坚果礼盒11");
        assertFalse(Host.texts(list).contains("没有更多了"));

        Browse.scrollToEnd(rows);
        assertShows(list, "没有更多了", "坚果礼盒11");
        addNuts("300", "坚果礼盒新品");
        Browse.scrollToEnd(rows);
        assertEquals(12, goods(list));
    }

    /** One more goods in the nuts category, like the seeded 每日坚果. */
    private void addNuts(String gid, String name) {
        JsonObject g = new JsonParser().parse(server.list("goods").get(0).toString()).getAsJsonObject();
        g.addProperty("gid", gid);
        g.addProperty("gname", name);
        server.list("goods").add(g);
    }

    private static int goods(Activity list) {
        int n = 0;
        for (String t : Host.texts(list)) {
            n += t.startsWith("每日坚果") || t.startsWith("坚果礼盒") ? 1 : 0;
        }
        return n;
    }
}
