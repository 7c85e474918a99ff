/*
 * Tests the coupon popup of a goods' detail screen against the local backend. setUp starts the
 * backend and keeps the first coupon of shop 1318 as a live JSON object. Tests can then change
 * that coupon's stock and end time between taps and read the stock the backend leaves. received
 * counts a member's copies of a coupon in the first user's coupons array. Both tests reach the
 * detail screen, tap 限时抢购, and act on the popup that Host.popup returns.
 */
package com.belrerel.store.browse;

import static com.belrerel.store.Host.assertShows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SHOP-13: the coupons of a goods (its coupon promotion row) and receiving one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h3000dp")
public class CouponTest {

    /**
     * Set again before every test by setUp.
     */
    private ShopServer server;
    /**
     * The first coupon of shop 1318, edited in place by the tests and read back for its stock.
     */
    private JsonObject coupon;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        coupon = server.data().getAsJsonObject("shops").getAsJsonObject("1318").getAsJsonArray("coupons").get(0).getAsJsonObject();
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** How many of the coupon qid the member holds. */
    private int received(String qid) {
        // Reads the first user afresh on each call, so coupons the test replaced on the server are
        // counted. Every entry whose qid matches adds one, so duplicates count separately.
        int n = 0;
        for (JsonElement e : ShopServer.arr(server.list("users").get(0).getAsJsonObject(), "coupons")) {
            n += qid.equals(e.getAsJsonObject().get("qid").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** The coupon row of 冷泡乌龙茶 lists the coupons it can take; one received turns to 已领取 and the store holds one less. */
    @Test
    public void receiveACouponOfTheGoods() {
        // Logged in before the home screen opens, so the popup can receive at once.
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity home = Browse.home();
        Host.click(home, "冷泡乌龙茶 12瓶");
        Activity detail = Browse.opened(home);
        // The 限时抢购 row is what opens the coupon popup.
        Host.click(detail, "限时抢购");
        View coupons = Host.popup();
        assertShows(Host.texts(coupons), "领取优惠券", "10.00", "满99.00元可用", "有效期：2024.04.24-2030.01.01", "立即领取");

        // Receiving must turn the button to 已领取, give the member one copy and lower the stock from
        // 100 to 99.
        Host.click(coupons, "立即领取");
        assertShows(Host.texts(coupons), "10.00", "已领取");
        assertEquals(1, received("1"));
        assertEquals("99", coupon.get("stock").getAsString());
        // Tapping 已领取 must close the popup instead of receiving again.
        Host.click(coupons, "已领取");
        assertEquals(null, Host.popup());
    }

    /** Refusals as the popup tells them: received already (e.g. on another phone), none left, expired; a guest logs in first. */
    @Test
    public void refusedCoupons() {
        // Opened as a guest, so the first tap leads to the login screen.
        Activity detail = GoodsDetailTest.goods("103");
        Host.click(detail, "限时抢购");
        assertEquals(LoginActivity.class, Host.next(detail).getClass());

        Host.login(detail, "13800000001", "123456");
        Host.click(detail, "限时抢购");
        View coupons = Host.popup();
        // The copy is given on the server only, so the refusal must come from the server. The
        // stock must stay at 100.
        server.list("users").get(0).getAsJsonObject().add("coupons", new JsonParser().parse("[{\"qid\": \"1\", \"uqid\": \"1\"}]"));
        Host.click(coupons, "立即领取");
        assertEquals("您已领取过该优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals("100", coupon.get("stock").getAsString());

        // Clears the copy and sets the stock to 0, so only the stock check can refuse.
        server.list("users").get(0).getAsJsonObject().add("coupons", new JsonArray());
        coupon.addProperty("stock", "0");
        Host.click(coupons, "立即领取");
        assertEquals("优惠券已被领完", ShadowToast.getTextOfLatestToast());

        // Restores the stock and sets an end time the app reports as expired, so only expiry can
        // refuse.
        coupon.addProperty("stock", "5");
        coupon.addProperty("coupon_endtime", "1714100000");
        Host.click(coupons, "立即领取");
        assertEquals("优惠券已过期", ShadowToast.getTextOfLatestToast());
        // None of the refusals gave the member a copy, and the button still offers 立即领取.
        assertEquals(0, received("1"));
        assertShows(Host.texts(coupons), "立即领取");
    }
}
