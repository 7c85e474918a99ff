/*
 * Drives the address screens against the local shop backend, checking both what the screens show
 * and what the backend's JSON holds afterwards. Each test logs in through Host.login and reaches
 * the list in one of two ways: through the account screen's row (addresses), or directly with
 * checkout's extras. It then taps through Host's helpers, letting queued work run with Host.run
 * before asserting. saved reads a user's address array straight from server.data(). defaults
 * flattens that array's isdefault flags so one assertion covers every entry's state and order.
 */
package com.belrerel.store.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.AccountManagementActivity;
import com.belrerel.store.ui.activity.AddressActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * ACC-7: the address list as the account screen opens it, and as checkout opens it to pick one (the Intent of
 * MyCheckOrderActivity's address button), logged in as LoginActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Runs after every test, passing or failing, so the backend started by Host.backend never
     * outlives its test.
     */
    @After
    public void stop() {
        Host.stopBackend();
    }

    /**
     * Logs in before the account screen opens so the list belongs to that user. The 收货地址 row
     * starts the list, Host.next fetches it, and the half-second run lets its load finish before
     * callers read it.
     */
    private static Activity addresses(String phone, String password) {
        Host.login(RuntimeEnvironment.getApplication(), phone, password);
        Activity account = Host.open(AccountManagementActivity.class);
        Host.click(account, "收货地址");
        Activity list = Host.next(account);
        Host.run(500);
        return list;
    }

    /** The list row that shows `text`. */
    private static View row(Activity list, String text) {
        // Searches only inside the R.id.listview list, so matching text elsewhere on the screen is
        // never taken for a row.
        return Host.row(list.getWindow().getDecorView(), R.id.listview, text);
    }

    /**
     * Each name is clicked in turn in the popup's R.id.list_view, e.g. province, then city, then
     * district. The pause after each click lets the next level's list load before it is searched.
     */
    private static void pickRegion(Activity edit, String... names) {
        Host.click(edit, "所在地区");
        Host.run(300);
        for (String name : names) {
            Host.click(Host.popup().findViewById(R.id.list_view), name);
            Host.run(300);
        }
    }

    /**
     * user indexes the backend's users array, e.g. 0 for the first and 1 for the second.
     * Assertions therefore see what the server stored, not what the screen shows.
     */
    private static JsonArray saved(ShopServer server, int user) {
        return server.data().getAsJsonArray("users").get(user).getAsJsonObject().getAsJsonArray("addresses");
    }

    /** Add with the region picker, edit, make it the default (the only one), delete it (another becomes default). */
    @Test
    public void manageAddresses() throws Exception {
        ShopServer server = Host.backend();
        Activity list = addresses("13800000001", "123456");
        Host.click(list, "新增收货地址");
        Activity edit = Host.next(list);
        ((EditText) edit.findViewById(R.id.name)).setText("李雷");
        ((EditText) edit.findViewById(R.id.mobile_phone)).setText("13900000003");
        ((EditText) edit.findViewById(R.id.address)).setText("天河路100号");
        pickRegion(edit, "广东省", "广州市", "天河区");
        // The three picked names must appear joined as one region on the editor before it is
        // saved.
        assertTrue(Host.screen(edit), Host.screen(edit).contains("所在地区 | 广东省广州市天河区"));
        Host.click(edit, "保存");
        Host.run(500);
        // A finishing editor shows the save went through. The new entry is read at index 2, after
        // the first user's two existing ones. Its fields are joined in a fixed order so one
        // comparison checks the name, the three region values and the default flag 0.
        assertTrue(edit.isFinishing());
        JsonObject added = saved(server, 0).get(2).getAsJsonObject();
        assertEquals("[李雷, 440000, 440100, 440106, 0]", "[" + added.get("uname").getAsString() + ", " + added.get("province").getAsString()
                + ", " + added.get("city").getAsString() + ", " + added.get("district").getAsString() + ", " + added.get("isdefault").getAsString() + "]");
        Host.back(list);
        assertTrue(Host.screen(list), Host.screen(list).contains("李雷 | 13900000003 | 广东省广州市天河区天河路100号 | 设为默认"));

        // 编辑 is looked up inside the row holding 李雷, so the tap edits that entry rather than
        // another row's button.
        Host.click(row(list, "李雷"), "编辑");
        edit = Host.next(list);
        assertTrue(Host.screen(edit), Host.screen(edit).contains("李雷 | 13900000003 | 所在地区 | 广东省广州市天河区 | 天河路100号"));
        ((EditText) edit.findViewById(R.id.address)).setText("深南大道6号");
        pickRegion(edit, "广东省", "深圳市", "福田区");
        Host.click(edit, "保存");
        Host.run(500);
        Host.back(list);
        assertTrue(Host.screen(list), Host.screen(list).contains("李雷 | 13900000003 | 广东省深圳市福田区深南大道6号 | 设为默认"));
        // Editing must replace the entry in place: the count stays at 3, not 4.
        assertEquals(3, saved(server, 0).size());

        // The row's check box toggles the default. defaults then gives every entry's flag in
        // server order, here only the third set.
        row(list, "李雷").findViewById(R.id.check_box).performClick();
        Host.run(800);
        assertEquals("0 0 1", defaults(saved(server, 0)));
        assertTrue(Host.screen(list), Host.screen(list).contains("深南大道6号 | 默认地址"));
        // Exactly one 默认地址 label on the whole list shows that no other row kept the default.
        assertEquals(1, Host.texts(list).stream().filter("默认地址"::equals).count());
        // unchecked again it is no longer the default; checked once more it is
        row(list, "李雷").findViewById(R.id.check_box).performClick();
        Host.run(800);
        assertEquals("0 0 0", defaults(saved(server, 0)));
        row(list, "李雷").findViewById(R.id.check_box).performClick();
        Host.run(800);
        assertEquals("0 0 1", defaults(saved(server, 0)));

        // Deleting needs the 确定 confirmation. Afterwards two entries remain and the first is the
        // default, as the flags 1 0 show.
        Host.click(row(list, "李雷"), "删除");
        Host.click(list, "确定");
        Host.run(800);
        assertEquals("1 0", defaults(saved(server, 0)));
        assertFalse(Host.screen(list), Host.screen(list).contains("李雷"));
        assertTrue(Host.screen(list), Host.screen(list).contains("朝阳区建国路88号1单元101 | 默认地址"));
    }

    /**
     * Joins the isdefault values with single spaces in array order. For example, three entries
     * with only the last one default give 0 0 1, and an empty array gives an empty string.
     */
    private static String defaults(JsonArray addresses) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.size(); i++) {
            sb.append(i == 0 ? "" : " ").append(addresses.get(i).getAsJsonObject().get("isdefault").getAsString());
        }
        return sb.toString();
    }

    /** Checkout's pick: the order's address is marked, and a tap hands the tapped one back and closes. */
    @Test
    public void pickForCheckout() throws Exception {
        Host.backend();
        // Both static maps are cleared first, so the later ADDRESS_MAP checks can only pass if
        // this pick filled it.
        Database.USER_MAP = null;
        Database.ADDRESS_MAP = null;
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        // The extras from 0 and aid 1 open the list as checkout does, with address 1 as the
        // order's current one.
        Activity pick = Host.open(AddressActivity.class, "from", "0", "aid", "1");
        Host.run(500);
        // Only the order's address shows the R.id.image mark; the other row keeps it hidden.
        assertEquals(View.VISIBLE, row(pick, "北京市北京市朝阳区建国路88号1单元101").findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, row(pick, "广东省深圳市南山区科技园南路2号").findViewById(R.id.image).getVisibility());

        // A single tap must both finish the list and leave the tapped address, aid 2, in
        // Database.ADDRESS_MAP.
        Host.click(pick, "广东省深圳市南山区科技园南路2号");
        assertTrue(pick.isFinishing());
        assertEquals("2", Database.ADDRESS_MAP.get("aid"));
        assertEquals(440305, Database.ADDRESS_MAP.get("district"));
    }

    /** With no addresses the list says so; the editor sends nothing until the phone and the region are right. */
    @Test
    public void emptyListAndInputChecks() throws Exception {
        ShopServer server = Host.backend();
        // The second seeded user has no saved addresses, so the list shows its empty text.
        Activity list = addresses("13800000002", "654321");
        assertTrue(Host.screen(list), Host.screen(list).contains("暂无数据"));

        Host.click(list, "新增收货地址");
        Activity edit = Host.next(list);
        ((EditText) edit.findViewById(R.id.name)).setText("小红");
        ((EditText) edit.findViewById(R.id.mobile_phone)).setText("1390000");
        ((EditText) edit.findViewById(R.id.address)).setText("人民路1号");
        // A seven-digit phone number is refused with a toast before anything is sent.
        Host.click(edit, "保存");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.mobile_phone)).setText("13900000002");
        Host.click(edit, "保存");
        // With a valid phone but no region picked, the editor still refuses.
        assertEquals("请选择所在地区！", ShadowToast.getTextOfLatestToast());
        Host.run(300);
        // Both refusals leave the editor open and the second user's address array empty on the
        // server.
        assertFalse(edit.isFinishing());
        assertEquals(0, saved(server, 1).size());
    }
}
