/*
 * Drives the courier home screen against the shop backend after an earlier sign-in. It changes
 * which shops the courier serves in the left drawer, then checks the server's stored list and the
 * first page. It then picks a service address on the search screen and checks the stored address
 * and coordinates. Courier.stop runs after the test.
 */
package com.belrerel.store.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.express.ExpressSearchAddressActivity;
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

/** COURIER-2: the shops a courier delivers for, and the service address found with the Baidu place search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ShopsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void stop() {
        Courier.stop();
    }

    @Test
    public void chooseShopsAndSetTheServiceAddress() throws Exception {
        ShopServer server = Courier.backend();
        Courier.signedInBefore();
        Activity home = Courier.home();
        List<String> grab = Host.texts(Courier.page(home, 0));
        // This is the baseline before the change: 鲜果坊 is listed and 小厨外卖 is not. The check after
        // the submit expects the reverse, so the drawer's clicks are what swapped them.
        assertTrue(grab.toString(), grab.contains("鲜果坊") && !grab.contains("小厨外卖"));

        Host.click(home, "菜单");
        Courier.frames(home);
        View drawer = home.findViewById(R.id.left_drawerLinearLayout);
        // The drawer's texts appear in screen order: the name, the profile entry, the current
        // address row, the section label, then the four shops.
        assertEquals("[赵师傅, 个人中心, 当前位置：建国路88号, 选择商家, 鲜果坊, 小厨外卖, 悦享美食城, 邻家便利店]", Host.texts(drawer).toString());
        Host.click(drawer, "小厨外卖");
        // Each click toggles a shop. The final state has 小厨外卖 chosen and 鲜果坊 dropped.
        Host.click(drawer, "鲜果坊");
        Host.click(drawer, "完成选择");
        // This gives the submit a second of simulated time to reach the backend and come back
        // before the toast is read.
        Host.run(1000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The stored list is compared as exact JSON text, so the ids must match in order as well
        // as in content.
        assertEquals("[\"2004\",\"2002\"]", Courier.courier(server, "wx-c2").get("shops").toString());
        grab = Host.texts(Courier.page(home, 0));
        assertTrue(grab.toString(), grab.contains("小厨外卖") && !grab.contains("鲜果坊"));

        // The address row is found by its full label, which includes the current address.
        Host.click(drawer, "当前位置：建国路88号");
        Activity search = Host.next(home);
        assertTrue(String.valueOf(search), search instanceof ExpressSearchAddressActivity);
        Host.type(search, "请输入搜索内容", "国贸大厦");
        Host.click(search, "搜索");
        Host.run(500);
        // Each search result shows its name, city and full address joined by " | ", and the check
        // matches all three.
        assertTrue(Host.screen(search), Host.screen(search).contains("国贸大厦 | 北京市 | 北京市国贸大厦"));
        Host.click(search.findViewById(R.id.list_view), "国贸大厦");
        Host.run(500);
        // Choosing a result submits the address and closes the search screen.
        assertTrue(search.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject courier = Courier.courier(server, "wx-c2");
        // The address, latitude and longitude are joined into one string, so a single assertion
        // reports all three values on failure.
        assertEquals("国贸大厦 39.915 116.465", courier.get("address").getAsString() + " " + courier.get("lat").getAsString() + " "
                + courier.get("lon").getAsString());
        Host.back(home);
        // After returning home, the drawer's address row shows the chosen place.
        assertTrue(Host.texts(drawer).toString(), Host.texts(drawer).contains("当前位置：国贸大厦"));
        assertFalse(Host.texts(drawer).contains("完成选择"));
    }
}
