package com.belrerel.store.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.MyOrderDetailActivity;
import com.belrerel.store.ui.activity.PayWayActivity;
import com.belrerel.store1318.R;
import com.belrerel.store1318.wxapi.PayResultsEntryActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SHOP-17: pay an order (the unpaid order 1, ¥59.00) on the pay screen as the order list's 去付款 opens it. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    private static Activity pay(String kmoney) {
        Activity pay = Host.open(PayWayActivity.class, "oid", "1", "sum", "59.00", "kmoney", kmoney, "money_price", "");
        Buy.shows(pay, "微信支付");
        return pay;
    }

    private static String toastAfter(Activity a, String click) {
        ShadowToast.reset();
        Host.click(a, click);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null || a.isFinishing(), 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String state(ShopServer server) {
        JsonObject o = Buy.order(server, "1");
        return o.get("pstatus").getAsString() + " " + o.get("paytype").getAsString() + " " + Buy.user(server, 0).get("money").getAsString();
    }

    /** K币 (the member's small change) covers the order: it is paid, the balance falls, the result screen says so. */
    @Test
    public void payWithBalance() throws Exception {
        ShopServer server = Host.backend();
        Buy.user(server, 0).addProperty("money", "100");
        Buy.login("13800000001", "123456");
        Activity pay = pay("100.00");
        assertTrue(Host.screen(pay), Host.screen(pay).contains("订单金额 | ¥ | 59 | .00 | K币可抵扣¥100.00 | OFF | 还需支付 | ¥ | 59 | .00"));
        pay.findViewById(R.id.mTogBtn).performClick();
        assertTrue(Host.screen(pay), Host.screen(pay).contains("还需支付 | ¥ | 0 | .00"));
        Host.click(pay, "立即支付");
        Activity result = Buy.next(pay);
        assertTrue(result instanceof PayResultsEntryActivity);
        assertTrue(Host.screen(result), Host.screen(result).contains("支付成功 | 查看订单"));
        assertEquals("1 2 41.00", state(server));

        Host.click(result, "查看订单");
        Activity detail = Buy.next(result);
        assertTrue(detail instanceof MyOrderDetailActivity);
        Buy.shows(detail, "零钱支付");
        assertTrue(Host.screen(detail), Host.screen(detail).contains("配送中"));
    }

    /** No method chosen: the screen asks for one; the balance fell since the order was listed: refused, still unpaid. */
    @Test
    public void noMethodAndShortBalance() throws Exception {
        ShopServer server = Host.backend();
        Buy.login("13800000001", "123456");
        Activity pay = pay("100.00");
        assertEquals("请选择支付方式", toastAfter(pay, "立即支付"));
        pay.findViewById(R.id.mTogBtn).performClick();
        assertEquals("获取数据失败", toastAfter(pay, "立即支付"));
        assertFalse(pay.isFinishing());
        assertEquals("0 4 35.50", state(server));
    }

    /**
     * WeChat (the real SDK, no WeChat app on the host), BestPay (no pay config) and Alipay (its stand-in answers
     * not paid) leave the order unpaid; Alipay's answer shows on the result screen. Cash on delivery is taken.
     */
    @Test
    public void thirdPartyPaymentsLeaveTheOrderUnpaid() throws Exception {
        ShopServer server = Host.backend();
        server.data().getAsJsonObject("shops").getAsJsonObject("1318").getAsJsonObject("payTypes").addProperty("1", "1,2,3,4,6");
        Buy.login("13800000001", "123456");
        Activity pay = pay("0");
        Host.click(pay, "微信支付");
        assertEquals("当前微信版本不支持支付", toastAfter(pay, "立即支付"));
        assertEquals("0 4 35.50", state(server));
        Host.click(pay, "翼支付");
        assertEquals("调用支付服务失败", toastAfter(pay, "立即支付"));
        assertEquals("0 6 35.50", state(server));
        Host.click(pay, "支付宝支付");
        Host.click(pay, "立即支付");
        Activity result = Buy.next(pay);
        assertTrue(pay.isFinishing());
        assertTrue(Host.screen(result), Host.screen(result).contains("支付失败 | 查看订单"));
        assertEquals("0 3 35.50", state(server));

        pay = pay("0");
        Host.click(pay, "货到付款");
        assertEquals("订单提交成功", toastAfter(pay, "立即支付"));
        assertEquals("0 1 35.50", state(server));
    }
}
