/*
 * Checks the merchant list, a convenience store's home and info page, and a merchant's own mall.
 * Each test gets a fresh backend from setUp and changes its JSON data before opening the screen
 * that reads it. Screens are opened either by tapping from another screen, or directly with
 * Host.open or Host.launch. Host.run then gives replies time to arrive before texts are checked.
 */
package com.belrerel.store.browse;

import static com.belrerel.store.Host.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.GoodsSupplierListActivity;
import com.belrerel.store.ui.activity.HomeShopActivity;
import com.belrerel.store.ui.activity.HomeToHomeActivity;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.activity.retailstore.RetailShopDetailActivity;
import com.belrerel.store.ui.activity.retailstore.RetailShopHomepageActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SHOP-5, SHOP-6, SHOP-7: the merchant list and the merchants' own homes it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h6000dp")
public class ShopsTest {

    /**
     * The backend for the current test; tests change its "shops" and "goods" data.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** SHOP-5: a home ad of the merchant-list kind; searching by name; a name no merchant has; each kind opens its home. */
    @Test
    public void merchantListWithSearch() {
        // Makes the tenth home ad of shop 1318 jump to the merchant list, so tapping 新鲜水果 opens
        // GoodsSupplierListActivity.
        JsonObject ad = server.data().getAsJsonObject("shops").getAsJsonObject("1318").getAsJsonArray("ads").get(9).getAsJsonObject();
        ad.addProperty("adjump", "13");
        Activity home = Browse.home();
        Host.click(home, "新鲜水果");
        Activity list = Browse.opened(home);
        assertEquals(GoodsSupplierListActivity.class, list.getClass());
        assertShows(list, "供货商家", "鲜果坊", "产地直发，次日达", "悦享美食城", "邻家便利店");

        // Typing 便利 must narrow the list to 邻家便利店 only; the wait lets the filtered reply arrive.
        Host.click(list, "搜索商家");
        Host.type(list, "请输入搜索内容", "便利");
        Host.click(list, R.id.search_btn);
        Host.run(500);
        assertShows(list, "邻家便利店");
        assertFalse(Host.texts(list).contains("鲜果坊"));
        // A convenience store opens its RetailShopHomepageActivity directly.
        Host.click(list, "邻家便利店");
        Activity retail = Browse.opened(list);
        assertEquals(RetailShopHomepageActivity.class, retail.getClass());
        assertShows(retail, "邻家便利店", "矿泉水 550ml*4");

        Host.click(list, "搜索商家");
        Host.type(list, "请输入搜索内容", "鲜果");
        Host.click(list, R.id.search_btn);
        Host.run(500);
        Host.click(list, "鲜果坊");
        // 鲜果坊 reaches its mall through one screen in between: the inner next is that screen, the
        // outer next is the mall it starts.
        Activity mall = Host.next(Host.next(list));
        Host.run(1000);
        assertEquals(HomeShopActivity.class, mall.getClass());
        assertShows(mall, "鲜果坊", "当季鲜果", "云南蓝莓 4盒");

        Host.click(list, "搜索商家");
        Host.type(list, "请输入搜索内容", "五金");
        Host.click(list, R.id.search_btn);
        Host.run(500);
        // A name no merchant has shows 暂无数据 and drops the earlier results.
        assertShows(list, "暂无数据");
        assertFalse(Host.texts(list).contains("鲜果坊"));
    }

    /** SHOP-6: a convenience store's home by category, one of its goods, its info page and the call to its service line. */
    @Test
    public void convenienceStoreHomeAndInfo() {
        // 矿泉水 has a discount price and no regular price
        server.list("goods").get(8).getAsJsonObject().addProperty("dprice", "6.50");
        server.list("goods").get(8).getAsJsonObject().addProperty("price", "0");
        Activity retail = Host.open(RetailShopHomepageActivity.class, "suid", "2004");
        Host.run(1000);
        assertShows(retail, "邻家便利店", "商品数：", "2", "饮料", "零食", "矿泉水 550ml*4");
        // Only the 饮料 category shows at first; 原味薯片 appears after tapping 零食, and 矿泉水 disappears.
        assertFalse(Host.texts(retail).contains("原味薯片 104g"));
        assertShows(retail, "6", ".50");
        Host.click(retail, "零食");
        Host.run(500);
        assertShows(retail, "原味薯片 104g");
        assertFalse(Host.texts(retail).contains("矿泉水 550ml*4"));
        Host.click(retail, "原味薯片 104g");
        Activity goods = Browse.opened(retail);
        assertEquals(GoodsDetailsActivity.class, goods.getClass());
        // The goods detail receives the tapped goods' id, 110, as its "gid" extra.
        assertEquals("110", goods.getIntent().getStringExtra("gid"));

        Host.click(retail, "店铺信息");
        Activity info = Browse.opened(retail);
        assertEquals(RetailShopDetailActivity.class, info.getClass());
        assertShows(info, "商家详情", "邻家便利店", "24小时营业，满20元送货上门", "联系客服");
        Host.click(info, "联系客服");
        // 联系客服 only shows a confirm dialog here; the test checks its text and does not confirm the
        // call.
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        assertShows(Host.texts(call.getWindow().getDecorView()), "确定要拨打电话吗？");

        // a store that has set no service line says so
        server.data().getAsJsonObject("shops").getAsJsonObject("2004").remove("sphone");
        info = Host.launch(RetailShopDetailActivity.class, info.getIntent());
        Host.run(800);
        Host.click(info, "联系客服");
        assertEquals("商家暂未设置客服电话", ShadowToast.getTextOfLatestToast());
    }

    /** SHOP-7: a merchant's own mall (its layout from Shop/mallShop) and a goods in it; a mall that is gone says so. */
    @Test
    public void subMallShowsTheMerchantsLayout() {
        // The launch intent carries no extras. The test relies on toActivity having been called
        // with 2001 first, and checks the screen that HomeToHomeActivity starts.
        HomeToHomeActivity.toActivity(RuntimeEnvironment.getApplication(), "2001");
        Activity pass = Host.next(Host.launch(HomeToHomeActivity.class, new Intent()));
        Host.run(1000);
        assertEquals(HomeShopActivity.class, pass.getClass());
        assertShows(pass, "鲜果坊", "当季鲜果", "云南蓝莓 4盒", "¥76.00");
        Host.click(pass, "云南蓝莓 4盒");
        Activity goods = Browse.opened(pass);
        assertEquals(GoodsDetailsActivity.class, goods.getClass());
        assertShows(goods, "云南蓝莓 4盒", "产地直发，每盒125g。");

        // The same path for store 2004 ends in the 获取数据失败 toast; no screen content is checked.
        HomeShopActivity.toActivity(RuntimeEnvironment.getApplication(), "2004");
        Host.launch(HomeShopActivity.class, new Intent());
        Host.run(800);
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
    }
}
