package com.belrerel.store.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopstub.ShopServer;

/**
 * WALLET-1..5: the wallet reached from the home's 我的 tab, logged in, against the backend stand-in: balance and
 * change, recharge to the payment screen (the payment stand-ins answer unpaid), recharge records and gifts, points
 * with the daily sign-in, coupons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WalletTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        Database.ADDRESS_MAP = null;
    }

    @After
    public void tearDown() {
        Host.stopBackend();
    }

    /** Home -> 我的 -> 我的钱包. */
    private static Activity wallet(String phone, String pwd) {
        Activity home = Host.laterRun(phone, pwd);
        Host.click(home, "我的");
        Host.run(500);
        Host.click(home, "我的钱包");
        Activity wallet = Host.next(home);
        Host.run(500);
        return wallet;
    }

    /** Opens the screen `from` starts when the view with that id is tapped. */
    private static Activity open(Activity from, int id) {
        Host.click(from, id);
        Activity next = Host.next(from);
        Host.run(500);
        return next;
    }

    static void assertShows(Activity a, String... texts) {
        String shown = Host.screen(a);
        for (String t : texts) {
            assertTrue("\"" + t + "\" not on " + shown, shown.contains(t));
        }
    }

    private JsonObject user(int i) {
        return server.data().getAsJsonArray("users").get(i).getAsJsonObject();
    }

    /** WALLET-1: the user's change, unused coupons and points as the server keeps them. */
    @Test
    public void walletShowsChangeCouponsAndPoints() {
        Activity wallet = wallet("13800000001", "123456");
        assertShows(wallet, "我的钱包 | 小明 | 35.50 | 零钱 | 1 | 优惠券 | 120 | 积分");

        user(0).addProperty("money", "12.3");
        user(0).addProperty("balance", "80");
        user(0).getAsJsonArray("coupons").get(1).getAsJsonObject().remove("status");
        Host.back(wallet);
        assertShows(wallet, "小明 | 12.30 | 零钱 | 2 | 优惠券 | 80 | 积分");
    }

    /** WALLET-2: pick an offer, submit the recharge order, pay with Alipay (unpaid); WeChat is not installed. */
    @Test
    public void rechargeOrderStaysUnpaid() {
        Activity wallet = wallet("13800000001", "123456");
        Activity recharge = open(wallet, R.id.the_goto_recharge_lay);
        assertShows(recharge, "100元 | 200元 | 充100元送20积分 | 充100元送10元 | 立即充值");
        Host.click(recharge, "200元");
        assertShows(recharge, "充200元送50积分 | 充200元送30元 | 充200元送玻璃保鲜盒三件套 | 立即充值");

        Activity pay = open(recharge, R.id.tv_instant_recharge);
        assertShows(pay, "订单支付 | 订单金额 | ¥ | 200 | .00 | 微信支付 | 支付宝支付");
        assertFalse(Host.texts(pay).contains("零钱支付"));

        Host.click(pay, "微信支付");
        Host.run(500);
        assertEquals("当前微信版本不支持支付", ShadowToast.getTextOfLatestToast());
        Host.click(pay, "支付宝支付");
        Host.run(1000);
        JsonArray orders = server.list("recharges");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals("2 200 0", order.get("wid").getAsString() + " " + order.get("recharge").getAsString() + " " + order.get("pay").getAsString());
        assertEquals(3, orders.size()); // the seed's paid one, and one for each payment tried
        Activity result = Host.next(pay);
        assertShows(result, "支付失败");
        assertTrue(pay.isFinishing());
        assertEquals("35.50", user(0).get("money").getAsString());
        // an unpaid recharge is none: the records show only the paid one
        Activity records = open(wallet, R.id.the_detailed_lay);
        assertShows(records, "100元 | +10元 | +20余额");
        assertFalse(Host.screen(records).contains("200元"));
    }

    /** WALLET-3: recharge records with their bonuses, change details in and out, the gift, points and bonus-money records. */
    @Test
    public void rechargeRecordsAndDetails() {
        Activity wallet = wallet("13800000001", "123456");
        Activity records = open(wallet, R.id.the_detailed_lay);
        assertShows(records, "充值记录 | 零钱明细", "100元 | +10元 | +20余额");
        Activity change = open(records, R.id.right_text_btn);
        assertShows(change, "零钱明细 | 35.50 | 零钱 | 收入 | 支出", "零钱充值 | +110.00");
        Host.click(change, "支出");
        Host.run(500);
        assertShows(change, "订单支付 | -74.50");
        assertFalse(Host.screen(change).contains("零钱充值"));

        Activity recharge = open(wallet, R.id.the_goto_recharge_lay);
        Activity gifts = open(recharge, R.id.right_text_btn);
        assertShows(gifts, "充值记录 | 礼品 | 积分 | 礼券", "每日坚果 750g | 原味 | 未领取 | 玻璃保鲜盒三件套 | 三件套 | 已领取");
        Host.click(gifts, "积分");
        Host.run(500);
        assertShows(gifts, "充值100元 | +20余额");
        assertFalse(Host.screen(gifts).contains("每日签到"));
        Host.click(gifts, "礼券");
        Host.run(500);
        assertShows(gifts, "充值100元 | +10元");
    }

    /** WALLET-3: a gift needs an address, is claimed once with it; the server refuses a second claim, the list then says so. */
    @Test
    public void claimGiftOnce() {
        Activity wallet = wallet("13800000001", "123456");
        Activity recharge = open(wallet, R.id.the_goto_recharge_lay);
        Activity gifts = open(recharge, R.id.right_text_btn);
        Host.click(gifts, "未领取");
        Activity claim = Host.next(gifts);
        Host.run(300);
        assertShows(claim, "领取礼品 | 请添加收货地址 | 每日坚果 750g | 原味 | ¥ | 69 | .00 | 确认领取");
        Host.click(claim, "确认领取");
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());

        Host.click(claim, "请添加收货地址");
        Activity addresses = Host.next(claim);
        Host.run(500);
        Host.click(addresses, "北京市北京市朝阳区建国路88号1单元101");
        assertTrue(addresses.isFinishing());
        Host.back(claim);
        assertShows(claim, "王小明 | 13800000001 | 北京市北京市朝阳区建国路88号1单元101 | 编辑");
        Host.click(claim, "确认领取");
        Host.run(500);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(claim.isFinishing());
        JsonObject gift = user(0).getAsJsonArray("gifts").get(0).getAsJsonObject();
        assertEquals("2 1 建国路88号1单元101", gift.get("status").getAsString() + " " + gift.getAsJsonObject("address").get("aid").getAsString()
                + " " + gift.getAsJsonObject("address").get("address").getAsString());

        // the list opened before still says 未领取: a second claim is refused and the screen stays
        Host.back(gifts);
        Host.click(gifts, "未领取");
        Activity again = Host.next(gifts);
        Host.run(300);
        ShadowToast.reset();
        Host.click(again, "确认领取");
        Host.run(500);
        assertFalse(again.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        Activity fresh = open(recharge, R.id.right_text_btn);
        assertShows(fresh, "每日坚果 750g | 原味 | 已领取 | 玻璃保鲜盒三件套");
        Host.click(fresh, "已领取");
        assertEquals("您已经领取过了", ShadowToast.getTextOfLatestToast());
        assertNull(Host.next(fresh));
    }

    /** WALLET-4: points goods, the daily sign-in (refused when the shop gives none, once a day), the points list in and out. */
    @Test
    public void dailySignInAndPointsList() {
        Activity wallet = wallet("13800000001", "123456");
        Activity points = open(wallet, R.id.the_balance_lay);
        assertShows(points, "积分商城 | 积分记录 | 我的积分 | 120 | 签到领积分", "每日坚果 750g", "玻璃保鲜盒三件套");
        assertFalse(Host.screen(points).contains("黄油曲奇 400g"));

        JsonObject shop = server.data().getAsJsonObject("shops").getAsJsonObject("1318");
        shop.addProperty("signPoints", "0");
        Host.click(points, "签到领积分");
        Host.run(500);
        assertEquals("商家未设置签到送积分", ShadowToast.getTextOfLatestToast());
        shop.addProperty("signPoints", "5");
        Host.click(points, "签到领积分");
        Host.run(500);
        assertShows(points, "签到成功 | 获得5积分");
        Host.click(points, "确定");
        Host.run(500);
        assertShows(points, "我的积分 | 125 | 今日已签到");
        Host.click(points, "今日已签到");
        Host.run(500);
        assertEquals("今天已经签到了", ShadowToast.getTextOfLatestToast());
        assertEquals("125", user(0).get("balance").getAsString());

        Activity list = open(points, R.id.right_text_btn);
        assertShows(list, "积分明细 | 125 | 积分 | 收入 | 支出", "每日签到 | +5 | 每日签到 | +5 | 充值赠送 | +20 | 注册赠送 | +100");
        Host.click(list, "支出");
        Host.run(500);
        assertShows(list, "积分兑换 冷泡乌龙茶 12瓶 | -5");
        assertFalse(Host.screen(list).contains("注册赠送"));
    }

    /** WALLET-5: the coupons by state; a user without coupons is told so. */
    @Test
    public void myCouponsByState() {
        Activity coupons = open(wallet("13800000001", "123456"), R.id.the_coupon_lay);
        assertShows(coupons, "优惠券 | 未使用 | 已使用 | 已过期", "¥ | 20 | 满199元可用 | 新人专享券 | 2024.04.2");
        assertFalse(Host.screen(coupons).contains("春季满减券"));
        Host.click(coupons, "已使用");
        Host.run(500);
        assertShows(coupons, "¥ | 15 | 满150元可用 | 春季满减券");
        assertFalse(Host.screen(coupons).contains("新人专享券"));
        Host.click(coupons, "已过期");
        Host.run(500);
        assertShows(coupons, "¥ | 30 | 满300元可用 | 年货节券");

        coupons = open(wallet("13800000002", "654321"), R.id.the_coupon_lay);
        assertShows(coupons, "暂无优惠券");
    }
}
