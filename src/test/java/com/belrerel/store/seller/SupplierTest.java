package com.belrerel.store.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ImageView;

import com.belrerel.store.Host;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.bluetoothprinter.BluetoothActivity;
import com.belrerel.store.ui.activity.supplier.LoginSupplierActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import shopstub.ShopServer;

/**
 * SELLER-9: the supplier logs in on LoginSupplierActivity (which the supplier build's launcher opens; this build's
 * shop serves the supplier workbench layout here), takes orders from the workbench's order module, shows the pickup
 * QR, turns auto-accept on, and picks the receipt printer from the host's Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class SupplierTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        JsonObject shops = server.data().getAsJsonObject("shops");
        shops.getAsJsonObject("1318").add("layout", shops.getAsJsonObject("418").get("layout"));
        PreferenceHelper.getMyPreference().getEditor().putString("GuidePage", Constant.VERSIONNAME).commit();
        Database.AUTOacceptOrder = false;
        Database.printInfo = null;
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    private JsonArray orders() {
        return server.data().getAsJsonArray("merchants").get(1).getAsJsonObject().getAsJsonArray("orders");
    }


    private static void logIn(Activity login, String account, String password, int version) {
        Host.type(login, "请输入账号", account);
        Host.type(login, "请输入密码", password);
        Host.click(login, version);
        Host.click(login, R.id.tv_zg_login);
    }

    /** Logged in as the supplier of the 供应商版; its workbench. */
    private static Activity workbench() {
        Activity login = Host.open(LoginSupplierActivity.class);
        logIn(login, "ykxgz", "666666", R.id.zg_version_two);
        Activity home = Seller.next(login);
        Seller.shows(home, "未处理");
        return home;
    }

    /**
     * Wrong logins are refused; the workbench counts the supplier's orders; a new order is accepted in the inbox,
     * shows under 已接单, and its detail offers the delivery with the QR the courier scans for the pickup.
     */
    @Test
    public void logInAcceptAnOrderAndShowItsPickupQr() throws Exception {
        Activity login = Host.open(LoginSupplierActivity.class);
        Seller.shows(login, "请输入账号 | 请输入密码 | 商铺版 | 供应商版 | 登录");
        logIn(login, "ykxgz", "888888", R.id.zg_version_two);
        Seller.toast("密码错误");
        logIn(login, "ykxgz", "666666", R.id.zg_version_one);
        Seller.toast("用户不存在");
        assertFalse(login.isFinishing());
        logIn(login, "ykxgz", "666666", R.id.zg_version_two);
        Activity home = Seller.next(login);
        assertTrue(login.isFinishing());
        assertEquals("3002", Database.USER_MAP.get("uid"));
        Seller.shows(home, "订单 | OFF | 自动接单 | 2 | 今日 | 2 | 未处理 | 商品 | 1 | 全部 | 0 | 已下架");

        Host.click(home, "未处理");
        Activity inbox = Host.next(home);
        Seller.shows(inbox, "订单 | 新订单 | 已接单 | 配送中 | 已完成 | 下拉刷新 | YK20240428001 | 海南香蕉 1kg | 共1件商品 | ¥ | 19 | .80 | 微信支付 | "
                + "2024-04-28 09:15 | 确认接单 | YK20240428002");
        Host.click(Host.row(inbox.getWindow().getDecorView(), R.id.list_view, "YK20240428001"), "确认接单");
        Seller.toast("接单成功");
        assertTrue(inbox.isFinishing());
        assertEquals("2", orders().get(0).getAsJsonObject().get("accept_order").getAsString());
        Activity accepted = Host.next(inbox);
        Seller.shows(accepted, "YK20240428001 | 海南香蕉 1kg | 共1件商品 | ¥ | 19 | .80 | 微信支付 | 2024-04-28 09:15 | 确认配送");
        assertFalse(Host.texts(accepted).contains("YK20240428002"));

        Host.click(accepted, "YK20240428001");
        Activity detail = Host.next(accepted);
        Seller.shows(detail, "订单详情 | 打印小票 | 确认配送 | YK20240428001 | 王小明 | 13800000001 | 建国路88号1单元101 | 骑手信息 | 商品信息 | ×2 | 海南香蕉 1kg");
        Host.click(detail, "确认配送");
        Seller.shows(detail, "请配送员扫码确认配送");
        assertEquals("901", Host.qr((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image)));
    }

    /** A receiver phone shorter than seven digits (an extension) is shown as it is in the order's detail. */
    @Test
    public void detailWithAShortReceiverPhone() {
        orders().get(1).getAsJsonObject().addProperty("phone", "80012");
        Activity home = workbench();
        Host.click(home, "未处理");
        Activity inbox = Host.next(home);
        Host.click(inbox, "YK20240428002");
        Activity detail = Host.next(inbox);
        Seller.shows(detail, "订单详情 | 打印小票 | 确认接单 | YK20240428002 | 小红 | 80012 | 科技园南路2号");
    }

    /** Auto-accept takes every new order at once, so a new-order row still on screen can no longer be accepted. */
    @Test
    public void autoAcceptTakesTheNewOrders() {
        Activity home = workbench();
        Host.click(home, "未处理");
        Activity inbox = Host.next(home);
        Seller.shows(inbox, "YK20240428002");
        Host.click(home, "OFF");
        Seller.toast("已开启自动接单");
        assertTrue(Database.AUTOacceptOrder);
        assertEquals("1", server.data().getAsJsonArray("merchants").get(1).getAsJsonObject().get("ordertype").getAsString());
        assertEquals("2 2", orders().get(0).getAsJsonObject().get("accept_order").getAsString() + " "
                + orders().get(1).getAsJsonObject().get("accept_order").getAsString());

        Host.click(Host.row(inbox.getWindow().getDecorView(), R.id.list_view, "YK20240428002"), "确认接单");
        Seller.toast("接单失败");
        assertFalse(inbox.isFinishing());

        // the server out of reach: turning it off fails, and the switch stays on
        Host.stopBackend();
        Host.click(home, "ON");
        Seller.toast("获取数据失败");
        assertTrue(Database.AUTOacceptOrder);
        assertTrue(Host.texts(home).contains("ON"));
    }

    /** The workbench's printer button lists the host's paired devices; a found printer tapped is paired, and picking it keeps it as the receipt printer. */
    @Test
    public void pickTheReceiptPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("小票打印机");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        shadowOf(adapter).setEnabled(true);
        Activity home = workbench();
        Host.click(home, "我的");
        Seller.shows(home, "ykxgz | 退出登录");
        Host.click(home, R.id.iv_zg_print);
        Activity bluetooth = Host.next(home);
        assertTrue(bluetooth instanceof BluetoothActivity);
        Seller.shows(bluetooth, "关闭蓝牙 | 未连接设备 | 已配对的设备 | 小票打印机\n00:11:22:33:44:55 | 搜索设备");

        // 搜索设备: the host's radio finds two new printers; tapping the first pairs that one
        Host.click(bluetooth, "搜索设备");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (String found : new String[]{"小票机A", "小票机B"}) {
            BluetoothDevice device = adapter.getRemoteDevice(found.endsWith("A") ? "00:11:22:33:44:0A" : "00:11:22:33:44:0B");
            shadowOf(device).setName(found);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Seller.shows(bluetooth, "已配对的设备 | 搜索设备 | 小票机A\n00:11:22:33:44:0A | 小票机B\n00:11:22:33:44:0B");
        Host.click(bluetooth.findViewById(R.id.unbondDevices), "小票机A\n00:11:22:33:44:0A");
        Seller.shows(bluetooth, "已配对的设备 | 小票机A\n00:11:22:33:44:0A | 搜索设备 | 小票机B\n00:11:22:33:44:0B");

        Host.click(bluetooth.findViewById(R.id.bondDevices), "小票机A\n00:11:22:33:44:0A");
        Seller.toast("连接成功");
        assertTrue(bluetooth.isFinishing());
        assertEquals("00:11:22:33:44:0A", PreferenceHelper.getMyPreference().getSetting().getString("deviceAddress", ""));

        // no paired device: the list shows 没有设备, and tapping that row picks nothing
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        Host.click(home, R.id.iv_zg_print);
        bluetooth = Host.next(home);
        Seller.shows(bluetooth, "已配对的设备 | 没有设备 | 搜索设备");
        Host.click(bluetooth.findViewById(R.id.bondDevices), "没有设备");
        assertFalse(bluetooth.isFinishing());
        assertEquals("00:11:22:33:44:0A", PreferenceHelper.getMyPreference().getSetting().getString("deviceAddress", ""));
    }
}
