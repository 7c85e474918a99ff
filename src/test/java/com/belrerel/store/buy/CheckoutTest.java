/*
 * Drives the checkout screen against the stub shop server and checks both what it shows and what
 * the server stores once an order is created. Each test starts the backend and logs a user in
 * through Buy. It then opens MyCheckOrderActivity, either from the goods page or directly with
 * intent extras, and reads the stored order, coupon, balance and stock back from the server's
 * JSON. The checkout and submit helpers wait on the screen or on a toast, because amounts and
 * replies arrive after the activity is shown. The teardown resets the backend and the shared
 * selection list that the quick-shopping case fills.
 */
package com.belrerel.store.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store.ui.activity.PayWayActivity;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.bean.CarGoodsData;
import com.belrerel.store.ui.bean.GoodsData;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SHOP-16: check out and create the order, from buy-now, a live room (3) and quick shopping (4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class CheckoutTest {

    @After
    public void stop() {
        // Each test edits the stub server's JSON in place, so the backend is stopped after every
        // test.
        Host.stopBackend();
        // Database.selectedList is a static list that liveRoomAndQuickShopping fills with a cart
        // item; clearing it keeps that item out of any later test run in the same process.
        Database.selectedList.clear();
    }

    /** Checkout opened with the extras a screen puts (from, gid, pid, count ...). */
    private static Activity checkout(String... extras) {
        Activity check = Host.open(MyCheckOrderActivity.class, extras);
        Buy.shows(check, "提交订单");
        // The submit button shows before the amounts are filled in from the server, so the helper
        // also waits up to five seconds for the 商品金额 line before a test reads any total.
        Host.until(() -> Host.screen(check).contains("商品金额 | ¥"), 5000);
        return check;
    }

    private static String submit(Activity check) {
        ShadowToast.reset();
        Host.click(check, "提交订单");
        // A created order moves on to the pay screen without a toast, so either signal ends the
        // wait; on success the return value is null, which buyNowToOrder asserts.
        Host.until(() -> check.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * 立即抢购 with the spec chosen; one more, which reaches the coupon; the coupon instead of the full reduction;
     * another address; a message; the order is created with all of that and the pay screen asks for its sum.
     */
    @Test
    public void buyNowToOrder() throws Exception {
        ShopServer server = Host.backend();
        // Gives user 0 one unused coupon, qid 1; with one unit in checkout the screen offers none,
        // and with two it does.
        Buy.user(server, 0).add("coupons", new JsonParser().parse("[{\"qid\": \"1\", \"uqid\": \"11\"}]"));
        Buy.login("13800000001", "123456");
        Activity detail = Host.open(GoodsDetailsActivity.class, "gid", "101");
        Buy.shows(detail, "立即抢购");
        Host.click(detail, "立即抢购");
        Host.click(Host.popup(), "立即抢购");
        Activity check = Buy.next(detail);
        // Buy-now closes the goods page as it opens checkout.
        assertTrue(detail.isFinishing());
        Buy.showsPart(check, "商品金额 | ¥");
        String screen = Host.screen(check);
        assertTrue(screen, screen.contains("王小明 | 13800000001 | 北京市北京市朝阳区建国路88号1单元101 | x1 | 每日坚果 750g | 原味"));
        // At one unit, 69.00, neither the full reduction nor the coupon applies.
        assertTrue(screen, screen.contains("商品金额 | ¥69.00 | 运费 | + ¥0.00 | 满减优惠 | OFF | 暂无可用"));
        assertTrue(screen, screen.contains("优惠券 | 暂无可用"));

        // Two units make 138.00; the full reduction of 10.00 brings it to 128.00, and at this
        // amount the coupon becomes available.
        check.findViewById(R.id.add_num).performClick();
        Buy.shows(check, "有可用优惠券");
        assertTrue(Host.screen(check), Host.screen(check).contains("满减 | - ¥10.00"));
        assertTrue(Host.screen(check), Host.screen(check).contains("应付： | ¥128.00"));
        Host.click(check, "有可用优惠券");
        // Taking the coupon turns the full reduction off: the coupon's 10.00 takes its place, so
        // 应付 stays 128.00.
        Host.click(Host.popup(), "去使用");
        Buy.shows(check, "已抵扣10.00元");
        screen = Host.screen(check);
        assertTrue(screen, screen.contains("满减优惠 | OFF | - ¥10.00 | 优惠券 | 已抵扣10.00元 | 优惠券抵扣 | - ¥10.00"));
        assertTrue(screen, screen.contains("商品金额 | ¥138.00") && screen.contains("应付： | ¥128.00"));

        // 编辑 opens the address list; picking an address and going back carries the choice into
        // checkout.
        Host.click(check, "编辑");
        Activity addresses = Buy.next(check);
        Buy.shows(addresses, "广东省深圳市南山区科技园南路2号");
        Host.click(addresses, "广东省深圳市南山区科技园南路2号");
        Host.back(check);
        Buy.shows(check, "广东省深圳市南山区科技园南路2号");
        Host.type(check, "选填，给商家留言（50字以内）", "请放门口");

        assertEquals(null, submit(check));
        Activity pay = Buy.next(check);
        assertTrue(pay instanceof PayWayActivity);
        Buy.shows(pay, "128");
        JsonObject order = Buy.newest(server);
        // The stored order carries the 128.00 total, the 10.00 coupon, the message and the 2
        // units; the status and balance fields are compared as the server stores them.
        assertEquals("[0, 1, 128.00, 10.00, 请放门口, 2, 20]", "[" + order.get("pstatus").getAsString() + ", " + order.get("ostatus").getAsString()
                + ", " + order.get("oamount").getAsString() + ", " + order.get("coupon_money").getAsString() + ", "
                + order.get("remarks").getAsString() + ", " + order.get("allcount").getAsString() + ", " + order.get("expend_balance").getAsString() + "]");
        // saddress is stored as a JSON string, so it is parsed here to check that address 2, the
        // one picked above, was saved.
        assertEquals("2", new JsonParser().parse(order.get("saddress").getAsString()).getAsJsonObject().get("aid").getAsString());
        assertEquals("1", Buy.user(server, 0).getAsJsonArray("coupons").get(0).getAsJsonObject().get("used").getAsString());
        assertEquals("100", Buy.user(server, 0).get("balance").getAsString());
        // The 原味 spec starts with 200 in stock, as the cart tests show, and the two units ordered
        // leave 198.
        assertEquals("198", server.list("goods").get(0).getAsJsonObject().getAsJsonArray("skus").get(0).getAsJsonObject().get("stock").getAsString());
    }

    /** No address: nothing is sent; more than the stock: the server refuses and the screen names the goods; the leave dialog. */
    @Test
    public void addressAndStockRules() throws Exception {
        ShopServer server = Host.backend();
        Buy.login("13800000002", "654321");
        // This user has no address on the server, so checkout asks for one and refuses to submit.
        Activity check = checkout("from", "1", "gid", "102", "pid", "1021");
        assertTrue(Host.screen(check), Host.screen(check).contains("请添加收货地址"));
        // The order count is taken first so that each refusal below can be checked to store
        // nothing.
        int orders = server.list("orders").size();
        assertEquals("收货地址不能为空", submit(check));
        assertEquals(orders, server.list("orders").size());

        Buy.login("13800000001", "123456");
        // Zeroes the first spec of the second goods entry, so the server refuses the order and the
        // message starts with the goods' name.
        server.list("goods").get(1).getAsJsonObject().getAsJsonArray("skus").get(0).getAsJsonObject().addProperty("stock", "0");
        check = checkout("from", "1", "gid", "102", "pid", "1021");
        assertEquals("黄油曲奇 400g库存不足", submit(check));
        assertEquals(orders, server.list("orders").size());

        // leaving by the title bar's back: 确定 stays with the order, 取消 leaves it
        check.findViewById(R.id.left_return_btn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's texts come back with both buttons first and the question last.
        assertEquals("[确定, 取消, 确定要继续本次订单吗？]", Host.texts(dialog).toString());
        Host.click(dialog, "确定");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(check.isFinishing());
        check.findViewById(R.id.left_return_btn).performClick();
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        assertTrue(check.isFinishing());
    }

    /** From a live room's goods (3, with its count) and from quick shopping's local cart (4, with the delivery minimum). */
    @Test
    public void liveRoomAndQuickShopping() throws Exception {
        ShopServer server = Host.backend();
        Buy.login("13800000001", "123456");
        // from 3 is the live-room path; the count extra, 3, sets the quantity shown as x3.
        Activity check = checkout("from", "3", "gid", "102", "cid", "1", "count", "3", "pid", "1021", "kid", "3");
        assertTrue(Host.screen(check), Host.screen(check).contains("x3 | 黄油曲奇 400g | 铁盒装"));
        assertTrue(Host.screen(check), Host.screen(check).contains("商品金额 | ¥119.70"));
        submit(check);
        Activity pay = Buy.next(check);
        Buy.shows(pay, "119");
        assertEquals("3", Buy.newest(server).get("allcount").getAsString());

        GoodsData rice = new GoodsData();
        rice.setGid("107");
        CarGoodsData item = new CarGoodsData();
        item.setGoodsbean(rice);
        item.setPid("1071");
        item.setNum(1);
        // With from 4, checkout takes its goods from Database.selectedList rather than the gid
        // extra, which is left empty; here that is one 招牌牛肉饭 at pid 1071.
        Database.selectedList.append(0, item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCheckOrderActivity.class);
        intent.putExtra("from", "4");
        intent.putExtra("gid", "");
        // send_fee, a float, acts as the delivery minimum here: 25.00 of goods is refused, and
        // 50.00 goes through.
        intent.putExtra("send_fee", 30f);
        Activity quick = Host.launch(MyCheckOrderActivity.class, intent);
        Buy.shows(quick, "招牌牛肉饭");
        Host.until(() -> Host.screen(quick).contains("商品金额 | ¥"), 5000);
        assertTrue(Host.screen(quick), Host.screen(quick).contains("商品金额 | ¥25.00 | 运费 | + ¥5.00"));
        assertEquals("商品金额未达到起送价", submit(quick));
        quick.findViewById(R.id.add_num).performClick();
        Buy.shows(quick, "¥50.00");
        submit(quick);
        // The pay screen shows 55, the 50.00 of goods plus the 5.00 delivery fee.
        Buy.shows(Buy.next(quick), "55");
        JsonArray goods = Buy.newest(server).getAsJsonArray("goods");
        assertEquals("1071 2 小厨外卖", goods.get(0).getAsJsonObject().get("aid").getAsString() + " "
                + goods.get(0).getAsJsonObject().get("count").getAsString() + " " + Buy.newest(server).get("appname").getAsString());
    }
}
