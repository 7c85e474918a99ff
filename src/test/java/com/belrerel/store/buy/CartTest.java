package com.belrerel.store.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.fragment.FragmentHome;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SHOP-14 add to cart with the SKU choice from the goods page; SHOP-15 the cart tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class CartTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** The goods page as the app opens it for a goods id. */
    private static Activity goods(String gid) {
        Activity detail = Host.open(GoodsDetailsActivity.class, "gid", gid);
        Buy.shows(detail, "加入购物车");
        return detail;
    }

    private static String cart(ShopServer server) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Buy.user(server, 0).getAsJsonArray("cart").size(); i++) {
            JsonObject row = Buy.user(server, 0).getAsJsonArray("cart").get(i).getAsJsonObject();
            sb.append(i == 0 ? "" : " ").append(row.get("aid").getAsString()).append('x').append(row.get("count").getAsString())
                    .append(row.get("choice").getAsString().equals("1") ? "*" : "");
        }
        return sb.toString();
    }

    private static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** 加入购物车 opens the SKU choice; another spec shows its price and stock and goes into the cart; the badge counts. */
    @Test
    public void addToCartWithSkuChoice() throws Exception {
        ShopServer server = Host.backend();
        Buy.login("13800000001", "123456");
        Activity detail = goods("101");
        Host.click(detail, "加入购物车");
        View popup = Host.popup();
        assertTrue(Host.texts(popup).toString(), Host.texts(popup).containsAll(java.util.Arrays.asList("¥69.00", "200", "已选：原味", "规格", "盐焗")));
        Host.click(popup, "盐焗");
        assertTrue(Host.texts(popup).toString(), Host.texts(popup).containsAll(java.util.Arrays.asList("¥72.00", "80", "已选：盐焗")));
        assertEquals("加入购物车成功", toastAfter(() -> Host.click(popup, "加入购物车")));
        assertNull(Host.popup());
        assertEquals("1011x2* 1061x1 1012x1*", cart(server));
        TextView badge = (TextView) detail.findViewById(R.id.detail_shopping_new);
        Host.until(() -> badge.getVisibility() == View.VISIBLE, 2000);
        assertEquals("1", badge.getText().toString());
        Buy.shows(detail, "盐焗");

        // the spec is chosen now: the same button adds it again at once
        assertEquals("加入购物车成功", toastAfter(() -> Host.click(detail, "加入购物车")));
        assertEquals("1011x2* 1061x1 1012x2*", cart(server));
        Host.until(() -> badge.getText().toString().equals("2"), 2000);
        assertEquals("2", badge.getText().toString());
    }

    /**
     * Not logged in: the login screen; two spec kinds where the chosen pair is no spec: the choice is asked for;
     * a spec out of stock, or more than the stock in the cart: nothing is added.
     */
    @Test
    public void skuRules() throws Exception {
        ShopServer server = Host.backend();
        JsonArray skus = server.list("goods").get(0).getAsJsonObject().getAsJsonArray("skus");
        skus.get(1).getAsJsonObject().addProperty("stock", "0");
        skus.get(0).getAsJsonObject().addProperty("stock", "2");
        Activity detail = goods("101");
        Host.click(detail, "加入购物车");
        Host.click(Host.popup(), "加入购物车");
        assertEquals(LoginActivity.class.getName(), Buy.next(detail).getClass().getName());

        Buy.login("13800000001", "123456");
        JsonObject cleanser = server.list("goods").get(3).getAsJsonObject();
        cleanser.addProperty("attr", "颜色|尺码");
        cleanser.add("skus", new JsonParser().parse("[{\"aid\": \"1041\", \"val\": \"白|大\", \"price\": \"99\", \"stock\": \"9\"},"
                + " {\"aid\": \"1042\", \"val\": \"白|小\", \"price\": \"89\", \"stock\": \"9\"},"
                + " {\"aid\": \"1043\", \"val\": \"蓝|大\", \"price\": \"99\", \"stock\": \"9\"}]"));
        Activity page = goods("104");
        Host.click(page, "加入购物车");
        View kinds = Host.popup();
        Host.click(kinds, "小");
        assertTrue(Host.texts(kinds).toString(), Host.texts(kinds).contains("已选：白，小"));
        Host.click(kinds, "蓝");
        assertEquals("请选择商品属性", toastAfter(() -> Host.click(kinds, "已售罄")));
        Host.click(kinds, "大");
        assertTrue(Host.texts(kinds).toString(), Host.texts(kinds).containsAll(java.util.Arrays.asList("已选：蓝，大", "加入购物车")));
        assertEquals("1011x2* 1061x1", cart(server));

        detail = goods("101");
        Host.click(detail, "加入购物车");
        View popup = Host.popup();
        Host.click(popup, "盐焗");
        assertTrue(Host.texts(popup).toString(), Host.texts(popup).contains("0"));
        assertEquals("库存不足", toastAfter(() -> Host.click(popup, "加入购物车")));

        // 原味: two in the cart already, and the stock is two
        Activity again = goods("101");
        Host.click(again, "加入购物车");
        assertEquals("加入购物车失败", toastAfter(() -> Host.click(Host.popup(), "加入购物车")));
        assertEquals("1011x2* 1061x1", cart(server));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.detail_shopping_new).getVisibility());
    }

    /**
     * Logged in through the login screen, the cart tab lists the cart: quantities, select, select all, delete and
     * the totals of the selected rows; 去结算 takes the selected rows to checkout.
     */
    @Test
    public void cartTab() throws Exception {
        ShopServer server = Host.backend();
        FragmentHome.ShoppingCartViewList.clear();
        Activity home = Host.home();
        Host.click(home, "我的");
        Host.click(home, "登录/注册");
        Activity login = Buy.next(home);
        Host.type(login, "请输入手机号", "13800000001");
        Host.type(login, "请输入密码", "123456");
        Host.click(login, R.id.login);
        Host.until(login::isFinishing, 5000);
        Host.back(home);
        Host.click(home, "购物车");
        Buy.shows(home, "云南蓝莓 4盒");
        Buy.showsPart(home, "合计： | ¥ | 128 | .00 | + | 20 | 余额 | ¥138.00 | 立减： | ¥10.00 | 去结算 | (2)");

        View nuts = Host.row(FragmentHome.ShoppingCartViewList.get(0), R.id.listview, "每日坚果 750g");
        nuts.findViewById(R.id.add_num).performClick();
        Buy.shows(home, "(3)");
        assertEquals("1011x3* 1061x1", cart(server));
        Buy.showsPart(home, "合计： | ¥ | 197 | .00 | + | 30 | 余额");
        nuts.findViewById(R.id.reduce_num).performClick();
        Buy.shows(home, "(2)");

        View berries = Host.row(FragmentHome.ShoppingCartViewList.get(0), R.id.listview, "云南蓝莓 4盒");
        berries.findViewById(R.id.reduce_num).performClick(); // one is the least: nothing is sent
        berries.findViewById(R.id.choose).performClick();
        Buy.shows(home, "(3)");
        assertEquals("1011x2* 1061x1*", cart(server));
        Buy.showsPart(home, "合计： | ¥ | 204 | .00");
        skuOf(server, 5).addProperty("stock", "1");
        assertEquals("增加数量失败", toastAfter(() -> Host.row(FragmentHome.ShoppingCartViewList.get(0), R.id.listview, "云南蓝莓 4盒").findViewById(R.id.add_num).performClick()));
        assertEquals("1011x2* 1061x1*", cart(server));

        near(FragmentHome.ShoppingCartViewList.get(0), R.id.shopcar_select_all).performClick();
        Buy.shows(home, "(0)");
        assertEquals("1011x2 1061x1", cart(server));
        assertEquals("您还没有选择商品", toastAfter(() -> Host.click(home, "去结算")));
        near(FragmentHome.ShoppingCartViewList.get(0), R.id.shopcar_select_all).performClick();
        Buy.shows(home, "(3)");

        Host.row(FragmentHome.ShoppingCartViewList.get(0), R.id.listview, "云南蓝莓 4盒").findViewById(R.id.delete_btn).performClick();
        Buy.shows(home, "(2)");
        assertFalse(Host.screen(home), Host.screen(home).contains("已选：125g*4盒"));
        assertEquals("1011x2*", cart(server));

        Host.click(home, "去结算");
        Activity check = Buy.next(home);
        assertTrue(check instanceof MyCheckOrderActivity);
        Buy.shows(check, "每日坚果 750g");
        assertTrue(Host.screen(check), Host.screen(check).contains("x2 | 每日坚果 750g | 原味"));
        assertFalse(Host.screen(check), Host.screen(check).contains("云南蓝莓 4盒"));
    }

    /** The goods page's cart button opens the home screen on the cart tab, also behind a tab this app leaves out. */
    @Test
    public void goodsPageCartButtonOpensTheCartTab() throws Exception {
        ShopServer server = Host.backend();
        JsonObject shop = server.data().getAsJsonObject("shops").getAsJsonObject("1318");
        JsonArray layout = new JsonArray();
        layout.add(new JsonParser().parse("{\"mid\": \"99\", \"mname\": \"直播\"}"));
        layout.addAll(shop.getAsJsonArray("layout"));
        shop.add("layout", layout);
        Buy.login("13800000001", "123456");
        Activity detail = goods("101");
        Host.click(detail, R.id.shopping_cart);
        Activity home = Buy.next(detail);
        Buy.shows(home, "云南蓝莓 4盒");
        Buy.shows(home, "去结算");
    }

    /** The view with that id in the same tab page as `v` (each tab has its own copy of the bar). */
    private static View near(View v, int id) {
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    private static JsonObject skuOf(ShopServer server, int goods) {
        return server.list("goods").get(goods).getAsJsonObject().getAsJsonArray("skus").get(0).getAsJsonObject();
    }
}
