/*
 * Logs in as a franchise owner and checks the management screen's name, address and entries, then
 * opens the orders, ranking, revenue and goods screens. The second test removes clerks through the
 * staff list's swipe menu and checks their backend records. Removing a clerk clears boss and sets
 * ctype to 1, and with no clerk left both the staff and ranking screens show no data. swipeOpen
 * drags a row, taps 删除 and expects the confirmation.
 */
package com.belrerel.store.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.distribution.FranchiseManagementActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SELLER-13: a franchise owner's 加盟店管理: branch info, orders, staff ranking, revenue, goods, staff management. */
@RunWith(RobolectricTestRunner.class)
public class FranchiseDashboardTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    @Test
    public void dashboardAndItsScreens() throws Exception {
        Host.backend();
        Activity fm = Dist.open(Dist.myTab("13800000003", "123456"), "加盟店管理");
        assertTrue(fm instanceof FranchiseManagementActivity);
        Dist.assertShows(fm, "加盟店管理", "名称：优选商城望京店", "地址：北京市朝阳区望京街10号", "全部订单", "待付款", "待发货", "已发货", "退货",
                "分销排行", "收益管理", "商品列表", "员工管理");
        Host.assertShows(Dist.open(fm, "待发货"), "加盟店订单", "优选商城望京店", "云南蓝莓 4盒");
        // The ranking shows position, name and total for each clerk, in order.
        Dist.assertShows(Dist.open(fm, "分销排行"), "分销排行", "下拉刷新", "1", "小刚", "¥25.00", "2", "小红", "¥19.30");
        // The revenue is shown as three separate texts: ¥, 152 and .00.
        Dist.assertShows(Dist.open(fm, "收益管理"), "收益管理", "本店收益（元）", "¥", "152", ".00");
        Dist.assertShows(Dist.open(fm, "商品列表"), "商品列表", "下拉刷新", "每日坚果 750g", "¥69.00", "佣金", "¥0.00", "分享",
                "黄油曲奇 400g", "¥39.90", "佣金", "¥3.00", "分享");
    }

    /** A clerk is removed by the row's swipe menu once confirmed (cancel keeps them); with no staff left the list is empty. */
    @Test
    public void removeClerksBySwipeMenu() throws Exception {
        ShopServer server = Host.backend();
        Activity fm = Dist.open(Dist.myTab("13800000003", "123456"), "加盟店管理");
        Activity staff = Dist.open(fm, "员工管理");
        Dist.assertShows(staff, "员工管理", "小刚", "¥25.00", "删除", "小红", "¥19.30", "删除");

        // Row 1 is the second clerk, stored at users index 1. Cancelling must leave its boss at 3.
        swipeOpen(staff, 1);
        Host.click(staff, "取消");
        assertEquals("3", clerk(server, 1).get("boss").getAsString());
        swipeOpen(staff, 1);
        Host.click(staff, "确定");
        Host.run(500);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Confirming removes the boss link and sets ctype to 1.
        assertFalse(clerk(server, 1).has("boss"));
        assertEquals("1", clerk(server, 1).get("ctype").getAsString());
        assertFalse(Host.screen(staff), Host.texts(staff).contains("小红"));

        // After the removal, the remaining clerk is row 0, stored at users index 3.
        swipeOpen(staff, 0);
        Host.click(staff, "确定");
        Host.run(500);
        assertFalse(clerk(server, 3).has("boss"));

        // Reopening loads the list from the server, which shows no clerk remains.
        staff = Dist.open(fm, "员工管理");
        Dist.assertShows(staff, "员工管理", "暂无数据");
        Host.assertShows(Dist.open(fm, "分销排行"), "分销排行", "暂无数据");
    }

    private static JsonObject clerk(ShopServer server, int user) {
        return server.data().getAsJsonArray("users").get(user).getAsJsonObject();
    }

    /** Drags row `index` of the staff list to the left past half its menu, and the delete confirmation it opens on a tap of 删除. */
    private static void swipeOpen(Activity staff, int index) {
        ListView list = (ListView) staff.findViewById(R.id.my_listview);
        // getChildAt counts only visible children, so the list index is offset by the first
        // visible position.
        View row = list.getChildAt(index - list.getFirstVisiblePosition());
        // The drag starts 20 px from the right edge, at the row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 16 ms apart, each move 1/15 of the width further left. After the tenth,
            // the finger is 10/15, or 2/3, of the width from the start.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 15f, y, 0));
        }
        // The release is at that same 2/3 point, so the row stays past half its menu and remains
        // open.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - list.getWidth() * 2 / 3f, y, 0));
        Host.run(300);
        // When the menu is revealed, the row's first child is moved left. A translation that is
        // not negative means the swipe did not open it.
        assertTrue(((ViewGroup) row).getChildAt(0).getTranslationX() < 0);
        Host.click(row, "删除");
        assertTrue(Host.screen(staff), Host.texts(staff).contains("确定要删除该员工吗？"));
    }
}
