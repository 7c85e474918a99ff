/*
 * Exercises the quick-shopping tab and its cart, the takeaway store and the supplier home. It
 * checks screen texts, the cart bar, started intents and the shared local cart in
 * Database.selectedList. bar renders the bottom bar's texts as one string, spec picks an entry in
 * the spec dialog, cart lists the local cart, and collect gathers views by id. Each total in the
 * asserts is the sum of the seeded goods' prices, and each test ends with Host.stopBackend.
 */
package com.belrerel.store.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.HomeShopActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store.ui.activity.sugoo.SugooHomeActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherHomeActivity;
import com.belrerel.store.ui.activity.sugoo.SupVouchersActivity;
import com.belrerel.store.ui.bean.CarGoodsData;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import shopstub.ShopServer;

/** CONTENT-3, 4, 5: the quick-shopping tab and its cart, the takeaway store, the supplier service home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class SugooTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** The cart bar of the screen: its texts from the total on. */
    private static String bar(Activity a) {
        // Host.shown picks the rl_bottom view within the decor view, and its texts are joined with
        // " | ". For example, two cookies give 2 | 选好了 | 合计： | ¥79.80.
        return String.join(" | ", Host.texts(Host.shown(a.getWindow().getDecorView(), R.id.rl_bottom)));
    }

    /** Picks a spec in the spec dialog and adds it. */
    private static void spec(Activity a, String value) {
        // Clicks the spec's text and then 加入购物车, and runs before the caller reads the bar.
        Host.click(a, value);
        Host.click(a, "加入购物车");
        Host.run(500);
    }

    /** The local cart as gid×count(spec id). */
    private static String cart() {
        // Walks Database.selectedList by index with valueAt and writes each entry as
        // gid×count(pid). An empty pid prints as (), as in [102×2(), 101×1(1012)].
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < Database.selectedList.size(); i++) {
            CarGoodsData c = Database.selectedList.valueAt(i);
            out.add(c.getGoodsbean().getGid() + "×" + c.getNum() + "(" + c.getPid() + ")");
        }
        return out.toString();
    }

    @Test
    public void quickShopCartToCheckout() throws Exception {
        Host.backend();
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity home = Content.home();
        Host.click(home, "快速购物");
        Host.run(800);
        assertTrue(Host.screen(home), Host.texts(home).containsAll(java.util.Arrays.asList("食品饮料", "个护美妆", "家居日用", "每日坚果 750g",
                "黄油曲奇 400g", "冷泡乌龙茶 12瓶", "氨基酸洁面乳 120g")));
        // The tab starts with an empty cart, so the bar shows only 购物车是空的.
        assertEquals("购物车是空的", bar(home));

        Content.clickInRow(home, "黄油曲奇 400g", R.id.iv_add);
        Content.clickInRow(home, "黄油曲奇 400g", R.id.iv_add);
        // Two taps on the cookie row at ¥39.90 each give 2 items and 2 × 39.90 = ¥79.80.
        assertEquals("2 | 选好了 | 合计： | ¥79.80", bar(home));
        Content.clickInRow(home, "每日坚果 750g", R.id.iv_add);
        spec(home, "盐焗");
        // The nuts need a spec. 盐焗 at ¥72.00 brings the count to 3 and the total to 79.80 + 72.00
        // = ¥151.80.
        assertEquals("3 | 选好了 | 合计： | ¥151.80", bar(home));

        // Tapping the bar opens the cart popup. It lists each line's name, spec, price (split at
        // the decimal point) and count, followed by the same bar.
        Host.shown(home.getWindow().getDecorView(), R.id.rl_bottom).performClick();
        Host.run(300);
        assertEquals("[清空, 黄油曲奇 400g, ¥, 39, .90, 2, 每日坚果 750g, 盐焗, ¥, 72, .00, 1, 3, 选好了, 合计：, ¥151.80]",
                Host.texts(Host.popup()).toString());
        Host.click(Host.popup(), "选好了");
        // Checkout starts with from set to 4. The local cart keeps the cookies without a spec and
        // the nuts with spec id 1012.
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCheckOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("4", checkout.getStringExtra("from"));
        assertEquals("[102×2(), 101×1(1012)]", cart());

        // back from checkout: the cart is still there
        Host.back(home);
        // Coming back from checkout keeps both the bar and the local cart unchanged.
        assertEquals("3 | 选好了 | 合计： | ¥151.80", bar(home));
        assertEquals("[102×2(), 101×1(1012)]", cart());
    }

    /** A shop's quick-shopping tab opened in between: goods added back on the home's tab count in the home's own cart bar. */
    @Test
    public void quickShopAfterAShopsQuickShop() throws Exception {
        ShopServer server = Host.backend();
        // Copies the layout module with mid 65 from shop 1318's layout into shop 2001's, so that
        // shop's home also has a 快速购物 tab.
        JsonObject shops = server.data().getAsJsonObject("shops");
        // 鲜果坊's shop home has the quick-shopping tab too
        shops.getAsJsonObject("2001").getAsJsonArray("layout").add(ShopServer.find(shops.getAsJsonObject("1318").getAsJsonArray("layout"), "mid", "65"));
        Activity home = Content.home();
        Host.click(home, "快速购物");
        Host.run(800);
        // Shop 2001's home and its own quick-shopping tab open while the home's tab is already
        // loaded.
        Activity shop = Host.open(HomeShopActivity.class, "suid", "2001");
        Host.run(800);
        Host.click(shop, "快速购物");
        Host.run(800);

        Host.back(home);
        Content.clickInRow(home, "黄油曲奇 400g", R.id.iv_add);
        // One cookie must give exactly 1 and ¥39.90 on the home's bar, so the shop's tab opened in
        // between neither replaced nor added to the home's cart.
        assertEquals("1 | 选好了 | 合计： | ¥39.90", bar(home));
    }

    /** Totals take the discount price, or the price where there is none; the cart empties back to its empty state; checkout asks a guest to log in. */
    @Test
    public void quickShopTotalsAndEmptyCart() throws Exception {
        Host.backend();
        Activity home = Content.home();
        Host.click(home, "快速购物");
        Host.run(800);
        Content.clickInRow(home, "冷泡乌龙茶 12瓶", R.id.iv_add);
        Content.clickInRow(home, "冷泡乌龙茶 12瓶", R.id.iv_add);
        Content.clickInRow(home, "氨基酸洁面乳 120g", R.id.iv_add);
        // Two teas and one cleanser total ¥186.00. Removing one tea drops this to ¥127.00, so a
        // tea counts ¥59.00 and the cleanser ¥68.00 (2 × 59 + 68 = 186).
        assertEquals("3 | 选好了 | 合计： | ¥186.00", bar(home));
        Content.clickInRow(home, "冷泡乌龙茶 12瓶", R.id.iv_remove);
        assertEquals("2 | 选好了 | 合计： | ¥127.00", bar(home));

        Host.click(home, "选好了");
        // When logged out, 选好了 starts the login screen instead of checkout.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Host.shown(home.getWindow().getDecorView(), R.id.rl_bottom).performClick();
        Host.run(300);
        Host.click(Host.popup(), "清空");
        // 清空 closes the popup and empties both the bar and the local cart.
        assertEquals(null, Host.popup());
        assertEquals("购物车是空的", bar(home));
        assertEquals("[]", cart());
    }

    /** The takeaway store: goods by its categories, a spec, the minimum order before checkout, comments, shop details. */
    @Test
    public void takeawayStore() throws Exception {
        Host.backend();
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        // Opens store 2002 directly. Its header shows the ¥5.00 delivery fee and the ¥20 minimum
        // order.
        Activity shop = Host.open(SugooHomeActivity.class, "suid", "2002");
        Host.run(800);
        assertTrue(Host.screen(shop), Host.screen(shop).contains("小厨外卖 | 配送费¥5.00 | 满20元起送，30分钟送达 | 商品 | 评价 | 详情 | 盖饭 | 小吃"));
        assertTrue(Host.screen(shop), Host.screen(shop).contains("招牌牛肉饭 | 月售95 | 规格 | ¥ | 25 | .00 | ¥28.00 | 小吃 | 香酥鸡翅 6只"));
        assertEquals("¥20.00起送 | 购物车是空的", bar(shop));

        Content.clickInRow(shop, "香酥鸡翅 6只", R.id.iv_add);
        // The ¥18.00 wings alone fall ¥2.00 short of the ¥20.00 minimum, so the bar reads
        // 还差¥2.00起送 and shows the delivery fee apart from the total.
        assertEquals("1 | 还差¥2.00起送 | 合计： | ¥18.00 | 另需配送费¥5.00", bar(shop));
        // 未到起送价：点结算只打开购物车
        Host.click(shop, "还差¥2.00起送");
        assertTrue(Host.popup() != null);
        // Below the minimum, the button opens the cart popup and starts no activity.
        assertEquals(null, shadowOf(shop).getNextStartedActivity());
        Host.popup().findViewById(R.id.rl_bottom).performClick();

        Content.clickInRow(shop, "招牌牛肉饭", R.id.iv_add);
        spec(shop, "大份");
        // 大份 brings the total to ¥48.00, so the large beef rice counts ¥30.00. Once the minimum is
        // reached, the button reads 选好了.
        assertEquals("2 | 选好了 | 合计： | ¥48.00 | 另需配送费¥5.00", bar(shop));
        Host.click(shop, "选好了");
        Intent checkout = shadowOf(shop).getNextStartedActivity();
        assertEquals(MyCheckOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("4", checkout.getStringExtra("from"));
        // send_fee carries 20, the minimum order shown in the header, not the ¥5.00 delivery fee.
        assertEquals(20f, checkout.getFloatExtra("send_fee", 0), 0);
        assertEquals("[108×1(), 107×1(1072)]", cart());

        Host.click(shop, "评价");
        Host.run(500);
        // The 评价 tab shows a masked user name before the comment text.
        assertTrue(Host.screen(shop), Host.screen(shop).contains("1***2 | 牛肉饭分量足，送得快"));
        Host.click(shop, "详情");
        Host.run(500);
        assertTrue(Host.screen(shop), Host.screen(shop).contains("小厨外卖 | 建国路90号 | 起送价¥20.00 | 配送费¥5.00 | 010-60000002 | 正常营业"));
    }

    /** From the home's 美食城 ad: the shop, its services (each opens its screen) and its comments, filtered. */
    @Test
    public void supplierHome() throws Exception {
        Host.backend();
        Activity home = Content.home();
        List<View> ads = new ArrayList<View>();
        // The home holds more than one view with id ads_image3_1. collect returns them in tree
        // order, and the second one is the 美食城 ad.
        collect(home.getWindow().getDecorView(), R.id.ads_image3_1, ads);
        ads.get(1).performClick();
        Host.run(500);
        Activity supplier = Host.next(home);
        Host.run(800);
        assertTrue(supplier instanceof SugooVoucherHomeActivity);
        assertTrue(Host.screen(supplier), Host.screen(supplier).contains(
                "悦享美食城 | 建国路92号3层 | 外卖 | 便利店 | 代金券 | 全部 | 最新 | 有图 | 2024-04-30 | 1***1 | 菜品新鲜，服务周到 | 2024-04-29 | 1***2 | 环境不错"));

        Host.click(supplier, "有图");
        Host.run(500);
        // The 有图 filter hides the 菜品新鲜 comment.
        assertFalse(Host.screen(supplier), Host.screen(supplier).contains("菜品新鲜"));
        Host.click(supplier, "最新");
        Host.run(500);
        // Under 最新, both comments appear again, in the same order as under 全部.
        assertTrue(Host.screen(supplier), Host.screen(supplier).contains("菜品新鲜，服务周到 | 2024-04-29 | 1***2 | 环境不错"));

        Host.click(supplier, "代金券");
        Host.run(500);
        // Each service opens its own screen: 代金券 passes vid 1, and 外卖 passes suid 2002.
        Activity voucher = Host.next(supplier);
        assertTrue(voucher instanceof SupVouchersActivity);
        assertEquals("1", voucher.getIntent().getStringExtra("vid"));
        Host.click(supplier, "外卖");
        Host.run(500);
        Activity takeaway = Host.next(supplier);
        assertTrue(takeaway instanceof SugooHomeActivity);
        assertEquals("2002", takeaway.getIntent().getStringExtra("suid"));
    }

    private static void collect(View v, int id, List<View> out) {
        // Searches depth first, parent before children, so out is in tree order; the children of a
        // match are searched too.
        if (v.getId() == id) {
            out.add(v);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collect(((android.view.ViewGroup) v).getChildAt(i), id, out);
        }
    }
}
