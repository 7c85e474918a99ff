/*
 * Drives the courier's order detail screen against the stub shop backend. Two orders are grabbed
 * for the signed-in courier by direct backend requests, then the app is started and the pick-up
 * tab opened. The detail helper opens a row and waits for the route toast, and scan plays the QR
 * scanner by answering the result the detail screen asked for. The test checks the detail layout,
 * that the trace service was started, a wrong and a right pick-up code, and a cancel with a chosen
 * reason, reading each order's state back from the backend.
 */
package com.belrerel.store.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belrerel.store.Host;
import com.belrerel.store.sdk.baidutrace.traceshow.MonitorService;
import com.belrerel.store.sdk.qrcode.activity.CaptureActivity;
import com.belrerel.store.ui.activity.express.ExpressOrderDetailActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopstub.ShopServer;

/** COURIER-4: an order's detail: the bike route and trace, pick-up by the seller's QR code, cancel with a reason. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class OrderDetailTest {

    @After
    public void stop() {
        // Stops the backend and clears the Baidu position properties, so the next test sets them
        // up again through Courier.backend().
        Courier.stop();
    }

    /** The pick-up tab's row showing `text` opened: the route to the shop is planned first. */
    private static Activity detail(Activity home, String text) {
        Host.click(Host.row(Courier.page(home, 1), R.id.list_view, text), text);
        // The route is planned before the detail screen opens, so its toast is checked first and
        // only then the started activity is taken.
        Host.run(500);
        assertEquals("获取路线成功", ShadowToast.getTextOfLatestToast());
        Activity detail = Host.next(home);
        assertTrue(String.valueOf(detail), detail instanceof ExpressOrderDetailActivity);
        Host.run(800);
        return detail;
    }

    /** 确认取货 opens the scanner; it hands back the text of the QR code it read. */
    private static void scan(Activity detail, String code) {
        Host.click(detail, "确认取货");
        // The scanner is started for a result, so its answer is handed back through receiveResult
        // on that same intent, with the code text in the extra "result".
        Intent scanner = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(detail).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", code));
        Host.run(800);
    }

    @Test
    public void scanTheSellersCodeToPickUpAndCancelWithAReason() throws Exception {
        ShopServer server = Courier.backend();
        Courier.signedInBefore();
        // Both orders are grabbed for wx-c2 over HTTP before the app starts, so the pick-up tab
        // already lists them when it first loads.
        for (String id : new String[]{"1", "2"}) {
            Courier.send(server, "{\"uid\": \"1318\", \"interface\": \"Logistics/addOrder\", \"openid\": \"wx-c2\", \"id\": \"" + id + "\", \"status\": 1}");
        }
        Activity home = Courier.home();
        Host.click(home, R.id.getExpressOrderLinearLayout);
        Host.run(800);

        Activity detail = detail(home, "建国路88号1单元101");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.position_info_linearLayout).getVisibility());
        List<String> started = new ArrayList<String>();
        // Drains every service the app has started so far; the trace service must be among them
        // once the detail screen shows the position panel.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(MonitorService.class.getName()));
        // Date and time on the detail vary from run to run, so they are matched by pattern; 30001
        // is the code the scan below must send for this order.
        assertTrue(Host.screen(detail), Host.screen(detail).matches(".*待取货 \\| 已抢单 \\| \\d\\d-\\d\\d \\d\\d:\\d\\d \\| 商家：鲜果坊 \\| 取货地址 \\| 滨河路12号 "
                + "\\| 买家： \\| 王小明 \\| 联系电话 \\| 13800000001 \\| 送货地址 \\| 建国路88号1单元101 \\| 30001 \\| 请尽快送达 \\| 云南蓝莓 4盒 \\| x2 \\| 取消订单 \\| 确认取货"));

        // A code of another order, 30004, is refused: the toast says so, and order 1 and order 4
        // both keep their status.
        scan(detail, "30004");
        assertEquals("取货失败", ShadowToast.getTextOfLatestToast());
        assertEquals("2", Courier.order(server, "1").get("status").getAsString());
        assertEquals("1", Courier.order(server, "4").get("status").getAsString());
        scan(detail, "30001");
        assertTrue(ShadowToast.showedToast("取货成功"));
        // The right code moves order 1 from status 2 to 3, and the cancel and pick-up buttons are
        // hidden.
        assertEquals("3", Courier.order(server, "1").get("status").getAsString());
        assertTrue(Host.screen(detail), Host.screen(detail).contains("配送中 | 已抢单"));
        assertEquals(View.GONE, detail.findViewById(R.id.opreate_order_rl).getVisibility());
        detail.finish();

        // The second order is opened from the same home screen, since the first detail was
        // finished.
        Activity other = detail(home, "光华路5号");
        Host.click(other, "取消订单");
        Host.click(other, "交通工具故障");
        Host.click(other, "确定");
        Host.run(800);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.screen(other), Host.screen(other).contains("订单已取消"));
        JsonObject order = Courier.order(server, "2");
        // The cancel stores status 11 and the text of the chosen reason on the order.
        assertEquals("11 交通工具故障", order.get("status").getAsString() + " " + order.get("reason").getAsString());
    }
}
