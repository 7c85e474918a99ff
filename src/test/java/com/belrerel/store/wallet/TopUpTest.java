package com.belrerel.store.wallet;

import static com.belrerel.store.wallet.WalletTest.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belrerel.store.Host;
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

import shopstub.ShopServer;

/**
 * WALLET-6..10: the home's 便民服务 top-ups (mobile credit, mobile data, utility bills, QQ coins) to the payment
 * screen and the Alipay stand-in (it answers unpaid), and their records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TopUpTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
    }

    @After
    public void tearDown() {
        Host.stopBackend();
    }

    /** Home (logged in as 小明) -> the 便民服务 entry with that name. */
    private static Activity service(String name) {
        Activity home = Host.laterRun("13800000001", "123456");
        Host.click(home, name);
        Activity screen = Host.next(home);
        Host.run(500);
        return screen;
    }

    /** On the payment screen: Alipay (the stand-in answers unpaid), then the result screen. */
    private static Activity payWithAlipay(Activity pay) {
        Host.click(pay, "支付宝支付");
        Host.run(1000);
        assertTrue(pay.isFinishing());
        Activity result = Host.next(pay);
        assertShows(result, "支付失败");
        return result;
    }

    /** The top-up order made last, as "class_type item_name account sale_amount app_pay_state". */
    private String lastOrder() {
        JsonArray orders = server.list("topups");
        JsonObject o = orders.get(orders.size() - 1).getAsJsonObject();
        return o.get("class_type").getAsString() + " " + o.get("item_name").getAsString() + " " + o.get("recharge_account").getAsString()
                + " " + o.get("sale_amount").getAsString() + " " + o.get("app_pay_state").getAsString();
    }

    /** WALLET-6: a partial or unknown number enables no amount; a known one pays 50元 (unpaid) and its record says so. */
    @Test
    public void mobileCreditTopUp() {
        Activity phone = service("话费充值");
        assertShows(phone, "手机充值 | 明细 | 请输入手机号 | 20元 | 30元 | 50元 | 100元 | 200元 | 300元");
        Host.type(phone, "请输入手机号", "1380000");
        keyboardClosed(phone);
        assertShows(phone, "138 0000 | 请输入正确的手机号码");
        Host.click(phone, "50元");
        assertNull(Host.next(phone));
        Host.type(phone, "请输入手机号", "13900000000");
        Host.run(500);
        assertShows(phone, "139 0000 0000 | 查询失败，请稍后再试");
        Host.click(phone, "50元");
        assertNull(Host.next(phone));
        assertEquals(1, server.list("topups").size());
        // a number edited while its lookup is still out enables no amount
        Host.type(phone, "请输入手机号", "13800000001");
        Host.type(phone, "请输入手机号", "1380000");
        Host.run(500);
        keyboardClosed(phone);
        Host.click(phone, "50元");
        assertNull(Host.next(phone));

        Host.type(phone, "请输入手机号", "13800000001");
        Host.run(500);
        assertShows(phone, "138 0000 0001 | 北京北京移动");
        Host.click(phone, "50元");
        Activity pay = Host.next(phone);
        Host.run(300);
        assertShows(pay, "订单支付 | 订单金额 | ¥ | 50 | .00 | 支付宝支付");
        assertFalse(Host.texts(pay).contains("微信支付"));
        payWithAlipay(pay);
        assertEquals("4 移动话费50元 13800000001 50.00 0", lastOrder());

        Activity records = openRecords(phone);
        assertShows(records, "移动话费50元 - 13800000001 | 50.00 | 充值失败", "移动话费50元 - 13800000001 | -50.00");
    }

    /** The soft keyboard goes away: the window lays out again. */
    private static void keyboardClosed(Activity a) {
        a.getWindow().getDecorView().requestLayout();
        Host.run(300);
    }

    private static Activity openRecords(Activity from) {
        Host.back(from);
        Host.click(from, "明细");
        Activity records = Host.next(from);
        Host.run(500);
        return records;
    }

    /** WALLET-7: the data packages with the operator's price (联通 30M for 4元), to the unpaid order. */
    @Test
    public void mobileDataTopUp() {
        Activity flow = service("流量充值");
        Host.type(flow, "请输入手机号", "18602001234");
        Host.run(500);
        assertShows(flow, "186 0200 1234 | 广东广州联通 | 30M | 4元 | 100M | 10元");
        Host.click(flow, "30M");
        Activity pay = Host.next(flow);
        Host.run(300);
        assertShows(pay, "订单金额 | ¥ | 4 | .00 | 支付宝支付");
        payWithAlipay(pay);
        assertEquals("5 联通流量30M 18602001234 4.00 0", lastOrder());
    }

    /** WALLET-8: region first, the unit of that region and kind (none for gas there), account and amount, to the unpaid order. */
    @Test
    public void utilityBill() {
        Activity bills = service("水电煤");
        Host.click(bills, "水费");
        assertEquals("请选择所在地区！", ShadowToast.getTextOfLatestToast());
        assertNull(Host.next(bills));
        Host.click(bills, "所在地区");
        for (String name : new String[] {"广东省", "广州市", "天河区"}) {
            Host.click(Host.popup().findViewById(R.id.list_view), name);
        }
        assertShows(bills, "所在地区 | 广东省广州市天河区");

        JsonObject shop = server.data().getAsJsonObject("shops").getAsJsonObject("1318");
        shop.add("utilities", ShopServer.without(shop.getAsJsonArray("utilities"), shop.getAsJsonArray("utilities").get(2)));
        Host.click(bills, "燃气费");
        Activity gas = Host.next(bills);
        Host.run(500);
        assertShows(gas, "燃气费 | 燃气费 | 分组 | 我家 | 缴费单位 | 暂无缴费单位，请稍后再试");
        Host.type(gas, "请输入缴费户号", "5001234");
        Host.click(gas, "下一步");
        assertNull(Host.next(gas));

        Host.click(bills, "水费");
        Activity water = Host.next(bills);
        Host.run(500);
        assertShows(water, "水费 | 水费 | 分组 | 我家 | 缴费单位 | 广州市自来水公司 | 请输入缴费户号 | 下一步");
        Host.click(water, "我家");
        Host.click(Host.popup(), "父母");
        Host.run(300);
        assertNull(Host.popup());
        Host.type(water, "请输入缴费户号", "3001234");
        Host.click(water, "下一步");
        Activity pay = Host.next(water);
        Host.run(300);
        assertTrue(water.isFinishing());
        assertShows(pay, "订单支付 | 支付金额 | 请输入支付金额 | 元 | 支付宝支付");
        Host.type(pay, "请输入支付金额", "0");
        Host.click(pay, "支付宝支付");
        assertEquals("订单金额为0，无法提交", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Host.type(pay, "请输入支付金额", ".");
        Host.click(pay, "支付宝支付");
        assertEquals("订单金额为0，无法提交", ShadowToast.getTextOfLatestToast());
        Host.type(pay, "请输入支付金额", "86.5");
        payWithAlipay(pay);
        assertEquals("1 广州市自来水公司 3001234 86.50 0", lastOrder());
    }

    /** WALLET-9: an account of fewer than five digits enables no amount; 15 Q coins to the unpaid order. */
    @Test
    public void qqCoins() {
        Activity qq = service("Q币充值");
        Host.type(qq, "请输入QQ号码", "1234");
        Host.run(300);
        Host.click(qq, "15Q币");
        assertNull(Host.next(qq));
        Host.type(qq, "请输入QQ号码", "12345678");
        Host.run(300);
        Host.click(qq, "15Q币");
        Activity pay = Host.next(qq);
        Host.run(300);
        assertShows(pay, "订单金额 | ¥ | 15 | .00 | 支付宝支付");
        payWithAlipay(pay);
        assertEquals("7 Q币15个 12345678 15.00 0", lastOrder());
    }

    /** WALLET-10: the records of one kind of top-up only; none of a kind shows the empty list. */
    @Test
    public void topUpRecords() {
        Activity phone = service("话费充值");
        Host.click(phone, "明细");
        Activity records = Host.next(phone);
        Host.run(500);
        assertShows(records, "明细", "2024年04月", "移动话费50元 - 13800000001 | -50.00");
        assertFalse(Host.screen(records).contains("充值失败"));

        Activity home = Host.laterRun("13800000001", "123456");
        Host.click(home, "Q币充值");
        Activity qq = Host.next(home);
        Host.click(qq, "明细");
        Activity none = Host.next(qq);
        Host.run(500);
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_data_layout).getVisibility());
        assertFalse(Host.screen(none).contains("移动话费50元"));
    }
}
