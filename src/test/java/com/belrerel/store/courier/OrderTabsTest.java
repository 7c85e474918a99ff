/*
 * Walks the courier's orders through the four tab pages of the home screen against the stub shop
 * backend. The act helper taps a row's action button on a page, checks the confirm dialog's
 * question and confirms it. Each step is then checked both in the page lists and in the backend
 * order record. The tests cover a full run from grab to done, a shop goods order that takes its
 * own status numbers and must show in done even though done was opened earlier, and a grab lost to
 * another courier who sent first.
 */
package com.belrerel.store.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.express.ExpressPersonalCenterActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopstub.ShopServer;

/** COURIER-3: the order tabs (grab, pick up, deliver, done), each its own list of the courier's orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class OrderTabsTest {

    @After
    public void stop() {
        Courier.stop();
    }

    /** Taps the action of the row showing `text` on page `index` and confirms the dialog that asks. */
    private static void act(Activity home, int index, String text, String action, String asked) {
        Host.click(Host.row(Courier.page(home, index), R.id.list_view, text), action);
        // The confirm dialog is on top, so the screen text ends with its question and its two
        // buttons.
        assertTrue(Host.screen(home), Host.screen(home).endsWith(asked + " | 取消 | 确定"));
        Host.click(home, "确定");
        Host.run(800);
    }

    /** An order grabbed, picked up and delivered moves through the tabs to done and shows in the personal centre. */
    @Test
    public void takeAnOrderThroughTheTabsToDone() throws Exception {
        ShopServer server = Courier.backend();
        Courier.signedInBefore();
        Activity home = Courier.home();
        View grab = Courier.page(home, 0);
        // The grab page lists both open orders, each as shop, distance, pick-up address, drop-off
        // address, time, fee and the 抢单 button, in that order.
        assertTrue(Host.texts(grab).toString(), Host.texts(grab).toString().contains(
                "鲜果坊, 1.4km, 滨河路12号, 建国路88号1单元101, 尽快送达, ¥6.00, 抢单, 邻家便利店, 1.1km, 建国路96号, 光华路5号, 尽快送达, ¥5.00, 抢单"));

        act(home, 0, "建国路88号1单元101", "抢单", "抢单成功，请尽快前往取货");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject order = Courier.order(server, "1");
        // Grabbing sets order 1 to status 2 with courier 1, and the row then leaves the grab page.
        assertEquals("2 1", order.get("status").getAsString() + " " + order.get("courier").getAsString());
        assertFalse(Host.texts(grab).contains("建国路88号1单元101"));

        // The pick-up tab is opened by its header before acting on it, so that its list is loaded.
        Host.click(home, R.id.getExpressOrderLinearLayout);
        Host.run(800);
        act(home, 1, "建国路88号1单元101", "待取货", "取货成功，请尽快送达目的地");
        // The record fetched earlier is checked again without a new lookup, so it must show the
        // backend's later changes; after pick-up the status is 3.
        assertEquals("3", order.get("status").getAsString());
        assertFalse(Host.texts(Courier.page(home, 1)).contains("建国路88号1单元101"));

        Host.click(home, R.id.deliverExpressOrderLinearLayout);
        Host.run(800);
        act(home, 2, "建国路88号1单元101", "待送达", "已送达目的地");
        assertEquals("4", order.get("status").getAsString());
        // Delivering sets status 4 and credits the courier: the personal centre test shows 50.00
        // before any delivery, and this order's fee on the grab page was 6.00, so 50.00 + 6.00 =
        // 56.00.
        assertEquals("56.00", Courier.courier(server, "wx-c2").get("balance").getAsString());

        Host.click(home, R.id.completeExpressOrderLinearLayout);
        Host.run(800);
        // Done lists the order just delivered, plus a second 鲜果坊 order that the backend already
        // holds as done.
        assertEquals("[鲜果坊, 1.4km, 滨河路12号, 建国路88号1单元101, 尽快送达, 已完成, 鲜果坊, 1.4km, 滨河路12号, 光华路5号, 尽快送达, 已完成]",
                Host.texts(Courier.page(home, 3).findViewById(R.id.list_view)).toString());

        // the shop's goods order waiting for a courier is taken with the seller-confirm call
        Host.click(home, R.id.aviableExpressOrderLinearLayout);
        // For this goods order the row's button reads 待取货 even on the grab page, and taking it
        // gives status 6 rather than 2.
        act(home, 0, "东三环中路7号", "待取货", "抢单成功，请尽快前往取货");
        assertEquals("6 1", Courier.order(server, "3").get("status").getAsString() + " " + Courier.order(server, "3").get("courier").getAsString());

        Host.click(home, "菜单");
        // The menu drawer only finishes opening when frames are drawn, so 个人中心 can be tapped only
        // after Courier.frames.
        Courier.frames(home);
        Host.click(home, "个人中心");
        Activity centre = Host.next(home);
        assertTrue(String.valueOf(centre), centre instanceof ExpressPersonalCenterActivity);
        Host.run(800);
        assertTrue(Host.screen(centre), Host.screen(centre).contains("赵师傅 | 1 | 今日订单 | 2 | 累计完成 | 我的余额 | 56.00"));
    }

    /** A shop's goods order picked up (6) and delivered (7) shows in done, though done was opened before. */
    @Test
    public void deliveredGoodsOrderShowsInDone() throws Exception {
        ShopServer server = Courier.backend();
        Courier.signedInBefore();
        Activity home = Courier.home();
        // The goods order is taken straight from the grab page shown at start, without tapping
        // that tab's header first.
        act(home, 0, "东三环中路7号", "待取货", "抢单成功，请尽快前往取货");
        Host.click(home, R.id.getExpressOrderLinearLayout);
        Host.run(800);
        act(home, 1, "东三环中路7号", "待取货", "取货成功，请尽快送达目的地");
        // Done is opened before the delivery, so its list is loaded early; the check below needs
        // it loaded again when it is reopened.
        Host.click(home, R.id.completeExpressOrderLinearLayout);
        Host.run(800);
        Host.click(home, R.id.deliverExpressOrderLinearLayout);
        Host.run(800);
        act(home, 2, "东三环中路7号", "待送达", "已送达目的地");
        // Delivering the goods order gives status 8, where a courier order got 4.
        assertEquals("8", Courier.order(server, "3").get("status").getAsString());

        Host.click(home, R.id.completeExpressOrderLinearLayout);
        Host.run(800);
        List<String> done = Host.texts(Courier.page(home, 3).findViewById(R.id.list_view));
        assertTrue(done.toString(), done.contains("东三环中路7号"));
    }

    /** Another courier grabbed the order first: this courier's grab of it is refused and the order shows as gone. */
    @Test
    public void secondGrabIsRefused() throws Exception {
        ShopServer server = Courier.backend();
        Courier.signedInBefore();
        Activity home = Courier.home();
        // Another courier, wx-c3, grabs order 2 first over HTTP, while this app's list still shows
        // the order as open.
        JsonObject other = Courier.send(server, "{\"uid\": \"1318\", \"interface\": \"Logistics/addOrder\", \"openid\": \"wx-c3\", \"id\": \"2\", \"status\": 1}");
        assertEquals(1000, other.get("code").getAsInt());

        act(home, 0, "光华路5号", "抢单", "抢单成功，请尽快前往取货");
        // The app's list was loaded before that grab, so it still offers the button; once the grab
        // is confirmed the backend refuses it, and a new dialog takes the place of the question.
        assertTrue(Host.screen(home), Host.screen(home).endsWith("该订单已异常 | 取消 | 确定"));
        JsonObject order = Courier.order(server, "2");
        // The order keeps the other courier's grab: status 2 with courier 2.
        assertEquals("2 2", order.get("status").getAsString() + " " + order.get("courier").getAsString());
    }
}
