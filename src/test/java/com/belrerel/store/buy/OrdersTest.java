/*
 * Checks the order list, order detail and tracking screens against orders seeded in the stub
 * server. Tests change an order's status fields on the server before opening a screen. They then
 * compare the screen's texts and, after an action, read the order back from the server. The
 * orders, detail and confirm helpers wait until data has loaded or a toast appears, since replies
 * come back after the screen shows. One test holds AsyncTask's serial executor with a latch so
 * that two tab requests overlap.
 */
package com.belrerel.store.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.MyOrderActivity;
import com.belrerel.store.ui.activity.MyOrderDetailActivity;
import com.belrerel.store.ui.activity.order.OrderTrackingActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SHOP-18 my orders with their actions, SHOP-19 order detail and cancel, SHOP-20 tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class OrdersTest {

    @After
    public void stop() {
        // Each test changes the seeded orders in place, so the backend is stopped after every
        // test.
        Host.stopBackend();
    }

    /** My orders as the my tab's order column opens them (status 100 all, 103 shipped ...). */
    private static Activity orders(String status) {
        Activity list = Host.open(MyOrderActivity.class, "status", status);
        // The list counts as loaded once any price, marked ¥, is on screen.
        Host.until(() -> Host.screen(list).contains("¥"), 5000);
        return list;
    }

    private static Activity detail(String oid) {
        Activity detail = Host.open(MyOrderDetailActivity.class, "oid", oid, "from", "");
        // 商品金额 only shows once the order detail has loaded from the server.
        Buy.shows(detail, "商品金额");
        return detail;
    }

    /** Confirms the dialog an action asks with and waits for the toast. */
    private static String confirm(Activity a) {
        ShadowToast.reset();
        // The action's question and its 确定 button show within the activity's window, so clicking
        // 确定 on the activity confirms the action.
        Host.click(a, "确定");
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** All orders with the actions their state allows; the status tabs; remind, confirm receipt, delete. */
    @Test
    public void myOrdersWithActions() throws Exception {
        ShopServer server = Host.backend();
        // Order 1 is marked paid, so the list shows it as 配送中 with 提醒发货 instead of pay actions.
        Buy.order(server, "1").addProperty("pstatus", "1");
        Buy.login("13800000001", "123456");
        Activity list = orders("100");
        String screen = Host.screen(list);
        assertTrue(screen, screen.contains("优选商城 | 配送中 | 冷泡乌龙茶 12瓶 | 共1件商品 | 实付款： | ¥ | 59 | .00 | 提醒发货"));
        assertTrue(screen, screen.contains("优选商城 | 已发货 | 玻璃保鲜盒三件套 | 共2件商品 | 实付款： | ¥ | 128 | .00 | 查看物流 | 确认收货"));
        assertTrue(screen, screen.contains("优选商城 | 已完成 | 每日坚果 750g | 共8件商品 | 实付款： | ¥ | 600 | .00 | 立即评价 | 再次购买"));

        // A tab's reply still waiting when the next tab is picked stays out of that tab's list.
        CountDownLatch held = new CountDownLatch(1);
        // Parks a task on AsyncTask's serial executor; tasks queued behind it wait until the latch
        // opens, which lets both tab clicks below happen before either reply is handled.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        Host.click(list, "已发货");
        Host.click(list, "待发货");
        // Releasing the latch lets the held work run in queue order.
        held.countDown();
        Host.until(() -> Host.screen(list).contains("冷泡乌龙茶 12瓶"), 5000);
        // Waits a further 300 ms so that a late reply for the 已发货 tab would have arrived, and the
        // check below would catch it if it were shown.
        Host.run(300);
        assertFalse(Host.screen(list), Host.screen(list).contains("玻璃保鲜盒三件套"));

        // Picking 待发货 again loads that tab on its own and shows only the order waiting to ship.
        Host.click(list, "待发货");
        Host.until(() -> !Host.screen(list).contains("玻璃保鲜盒三件套"), 5000);
        assertTrue(Host.screen(list), Host.screen(list).contains("冷泡乌龙茶 12瓶") && !Host.screen(list).contains("每日坚果 750g"));
        Host.click(list, "待付款");
        Buy.shows(list, "暂无数据");

        Host.click(list, "全部订单");
        Buy.shows(list, "提醒发货");
        Host.click(list, "提醒发货");
        // 提醒发货 asks no question: the toast comes straight from the reply, and the server marks
        // order 1 as reminded.
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Buy.order(server, "1").has("reminded"));

        Host.click(list, "确认收货");
        assertTrue(Host.screen(list), Host.screen(list).contains("确认已收到货物吗？"));
        assertEquals("操作成功", confirm(list));
        // Confirming receipt reloads the list, where order 2 now shows as 已完成 and no 确认收货 is left.
        Host.until(() -> !Host.screen(list).contains("确认收货"), 5000);
        assertTrue(Host.screen(list), Host.screen(list).contains("优选商城 | 已完成 | 玻璃保鲜盒三件套"));
        assertEquals("3 0", Buy.order(server, "2").get("ostatus").getAsString() + " " + Buy.order(server, "2").get("evaluate").getAsString());

        // The row is found by its goods name inside list_view, so the delete hits the completed
        // 每日坚果 order.
        Host.row(list.getWindow().getDecorView(), R.id.list_view, "每日坚果 750g").findViewById(R.id.delete_btn).performClick();
        // A short run lets the confirmation appear before confirm clicks 确定.
        Host.run(300);
        assertEquals("操作成功", confirm(list));
        Host.until(() -> !Host.screen(list).contains("每日坚果 750g"), 2000);
        assertFalse(Host.screen(list), Host.screen(list).contains("每日坚果 750g"));
        // The server keeps the order and only flags it as deleted.
        assertEquals("1", Buy.order(server, "3").get("deleted").getAsString());

        // a completed order whose goods come back empty still lists, without a comment button
        Buy.order(server, "2").add("goods", new JsonArray());
        // A fresh list reads the emptied goods; the count of 2 still comes from the order itself.
        Activity again = orders("100");
        assertTrue(Host.screen(again), Host.screen(again).contains("优选商城 | 已完成 | 共2件商品"));
        assertFalse(Host.screen(again), Host.screen(again).contains("立即评价"));
    }

    /** A paid order cannot be cancelled; an unpaid one can: it is cancelled and its stock comes back. */
    @Test
    public void orderDetailAndCancel() throws Exception {
        ShopServer server = Host.backend();
        Buy.login("13800000001", "123456");
        Activity waiting = detail("1");
        // Order 1 starts unpaid, so the detail ends with the cancel and pay actions.
        assertTrue(Host.screen(waiting), Host.screen(waiting).endsWith("取消订单 | 去付款"));
        Buy.order(server, "1").addProperty("pstatus", "1");
        // paid elsewhere meanwhile: back on the screen, the reload offers neither cancel nor pay
        Host.back(waiting);
        Buy.shows(waiting, "配送中");
        assertFalse(Host.screen(waiting), Host.screen(waiting).contains("取消订单") || Host.screen(waiting).contains("去付款"));
        // A newly opened detail gives the same paid view as the reload.
        Activity paid = detail("1");
        assertTrue(Host.screen(paid), Host.screen(paid).contains("配送中"));
        assertFalse(Host.screen(paid), Host.screen(paid).contains("取消订单") || Host.screen(paid).contains("去付款"));

        // Puts order 1 back to unpaid for the cancel path.
        Buy.order(server, "1").addProperty("pstatus", "0");
        Activity unpaid = detail("1");
        String screen = Host.screen(unpaid);
        assertTrue(screen, screen.contains("待付款") && screen.contains("微信支付") && screen.contains("需付款： | ¥ | 59 | .00"));
        assertTrue(screen, screen.endsWith("取消订单 | 去付款"));
        Host.click(unpaid, "取消订单");
        assertTrue(Host.screen(unpaid), Host.screen(unpaid).contains("确定要取消该订单吗？"));
        assertEquals("操作成功", confirm(unpaid));
        // A successful cancel closes the detail screen.
        assertTrue(unpaid.isFinishing());
        assertEquals("4", Buy.order(server, "1").get("ostatus").getAsString());
        // The cancelled order's units go back to the first spec of the third goods entry, whose
        // stock is now 41.
        assertEquals("41", server.list("goods").get(2).getAsJsonObject().getAsJsonArray("skus").get(0).getAsJsonObject().get("stock").getAsString());

        Activity cancelled = detail("1");
        // A cancelled order offers delete and buy-again in place of cancel and pay.
        assertTrue(Host.screen(cancelled), Host.screen(cancelled).contains("已取消") && Host.screen(cancelled).endsWith("删除订单 | 再次购买"));
    }

    /** 查看物流 of a shipped order shows the carrier, the number and each step; an order without them says so. */
    @Test
    public void trackShipment() throws Exception {
        ShopServer server = Host.backend();
        Buy.login("13800000001", "123456");
        // The shipped tab lists an order whose 查看物流 opens the tracking screen.
        Activity list = orders("103");
        Host.click(list, "查看物流");
        Activity tracking = Buy.next(list);
        assertTrue(tracking instanceof OrderTrackingActivity);
        Buy.shows(tracking, "顺丰速运");
        // Steps are listed newest first, each followed by its time.
        assertTrue(Host.screen(tracking), Host.screen(tracking).contains("快递公司： | 顺丰速运 | 运单号： | SF1318000002 | 快件已到达 北京朝阳建国路营业点 | 2024-04-29 08:12"
                + " | 快件已从 北京转运中心 发出 | 2024-04-28 20:40 | 顺丰速运 已收取快件 | 2024-04-28 09:05"));

        // Order 1 gets status values that make its detail offer 查看物流, while the server holds no
        // tracking data for it, so the tracking screen shows its empty text.
        Buy.order(server, "1").addProperty("ostatus", "2");
        Buy.order(server, "1").addProperty("pstatus", "1");
        Activity none = detail("1");
        Host.click(none, "查看物流");
        Activity empty = Buy.next(none);
        Buy.shows(empty, "暂无物流信息");
    }
}
