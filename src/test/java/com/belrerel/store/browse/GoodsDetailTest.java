package com.belrerel.store.browse;

import static com.belrerel.store.Host.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.ui.activity.ImagePagerActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store1318.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SHOP-12: a goods with its goods / details / comments tabs, its pictures full screen, and sharing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h3000dp")
public class GoodsDetailTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    static Activity goods(String gid) {
        Activity detail = Host.open(GoodsDetailsActivity.class, "gid", gid);
        Host.run(1000);
        return detail;
    }

    /** The page the goods pager holds for a tab. */
    private static View tab(Activity detail, int position) {
        ViewPager pages = (ViewPager) detail.findViewById(R.id.view_pager_goods);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == position * pages.getWidth()) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + position);
    }

    private static String page(View tab) {
        return shadowOf((WebView) tab.findViewById(R.id.goods_details_webview)).getLastLoadedUrl();
    }

    @Test
    public void goodsTabsPicturesAndShare() {
        Activity home = Browse.home();
        Host.click(home, "每日坚果 750g");
        Activity detail = Browse.opened(home);
        assertEquals(GoodsDetailsActivity.class, detail.getClass());
        ViewPager pages = (ViewPager) detail.findViewById(R.id.view_pager_goods);
        String link = "http://127.0.0.1:" + server.port() + "/goods/101";
        assertShows(Host.texts(tab(detail, 0)), "每日坚果 750g", "六种坚果果干科学配比，每日一袋。", "69", ".00", "¥89.00", "满100减10", "原味");
        assertEquals(link, page(tab(detail, 0)));

        Host.click(detail, "详情");
        assertEquals(1, pages.getCurrentItem());
        assertEquals(link, page(tab(detail, 1)));

        Host.click(detail, "评论");
        Host.run(500);
        assertEquals(2, pages.getCurrentItem());
        assertShows(Host.texts(tab(detail, 2)), "1***1", "果仁饱满，每天一袋刚好", "购买7天后追评", "吃了一周，回购了", "1***2", "包装有点简单");
        GridView pictures = Browse.find(tab(detail, 2), GridView.class);
        assertEquals(2, pictures.getCount());
        ((ViewGroup) pictures.getChildAt(1)).getChildAt(0).performClick();
        Activity full = Browse.opened(detail);
        assertEquals(ImagePagerActivity.class, full.getClass());
        assertShows(full, "1/2");

        Host.click(detail, "商品");
        ViewPager photos = (ViewPager) tab(detail, 0).findViewById(R.id.viewpager);
        photos.getChildAt(0).performClick();
        full = Browse.opened(detail);
        assertShows(full, "1/1");

        Host.click(detail, "分享");
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("每日坚果 750g\n" + link, text);
    }

    /** A distribution goods is shared with the member's own link through the share sheet; a guest is asked to log in. */
    @Test
    public void distributionGoodsSharesTheMembersLink() {
        Activity detail = goods("102");
        Host.click(detail, "分享");
        assertEquals(LoginActivity.class, Host.next(detail).getClass());

        Host.login(detail, "13800000002", "654321");
        Host.click(detail, "分享");
        View sheet = Host.popup();
        assertShows(Host.texts(sheet), "微信好友", "微信朋友圈", "取消");
        Host.click(sheet, "微信好友");
        assertEquals(null, Host.popup());
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("黄油曲奇 400g\n" + HttpURL.HTTP_Distri_Goods + "102/token/" + Database.USER_MAP.get("token"), text);
        assertTrue(text.startsWith("黄油曲奇 400g\nhttp://127.0.0.1:"));
    }

    /** A goods with a discount price and no regular price shows that price, and a guest adding it to the cart is asked to log in. */
    @Test
    public void goodsWithOnlyADiscountPrice() {
        server.list("goods").get(1).getAsJsonObject().getAsJsonArray("skus").get(0).getAsJsonObject().addProperty("price", "0");
        Activity detail = goods("102");
        assertShows(Host.texts(tab(detail, 0)), "黄油曲奇 400g", "39", ".90");

        // the first tap opens the attribute picker; the user closes it and taps again
        Host.click(detail, "加入购物车");
        Host.popup().findViewById(R.id.btn_cancel).performClick();
        Host.run(800);
        Host.click(detail, "加入购物车");
        assertTrue(ShadowToast.getTextOfLatestToast(), Host.next(detail) instanceof LoginActivity);
    }

    /** With a second goods page open over the first, the first page's attribute row still opens its own picker. */
    @Test
    public void attributeRowOfAnEarlierGoodsPage() {
        Activity first = goods("101");
        goods("102");
        // a tap on the first page's attribute row, the second page still open
        tab(first, 0).findViewById(R.id.shop_attributes_lay).performClick();
        Host.run(300);
        assertShows(Host.texts(Host.popup()), "原味", "盐焗");
        assertSame(first, Host.popup().getContext());
    }
}
