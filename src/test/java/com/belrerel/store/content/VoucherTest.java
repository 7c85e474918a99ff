/*
 * Checks buying a group voucher, the pay screen's balance switch and third-party pay, the stock
 * and end-date checks, the voucher list with its redeem QR, and refunds, all against the seeded
 * ShopServer. check opens the voucher screen and the chosen kind's order check, submit opens the
 * pay screen, and paid pays and returns the result screen. mine seeds two owned vouchers for the
 * list and refund tests. The asserted balances start from ¥35.50 for user 1, as the unchanged
 * balance in the third-party test shows.
 */
package com.belrerel.store.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.PayWayActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherCheckOrderActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherDrawbackStatusActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherOrderDetailActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherOrderListActivity;
import com.belrerel.store.ui.activity.sugoo.SupVouchersActivity;
import com.belrerel.store1318.R;
import com.belrerel.store1318.wxapi.PayResultsEntryActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** CONTENT-6, 7, 8: buying a group voucher and paying it, my vouchers with the redeem QR, refunds and their status. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class VoucherTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    private static JsonObject user(ShopServer server) {
        // User cid 1 is the logged-in account, and its money field is the balance the asserts
        // follow.
        return ShopServer.find(server.list("users"), "cid", "1");
    }

    private static JsonObject voucher(ShopServer server, String vid) {
        return ShopServer.find(server.list("vouchers"), "vid", vid);
    }

    /** The voucher screen as the supplier home's 代金券 service opens it, then the chosen kind's 立即抢购: the order check. */
    private static Activity check(String chip) {
        // Passes vid 1, as the supplier home's 代金券 service does. The chip picks the voucher kind
        // before 立即抢购 is tapped.
        Activity vouchers = Host.open(SupVouchersActivity.class, "vid", "1");
        Host.run(600);
        Host.click(vouchers, chip);
        Host.run(500);
        Host.click(vouchers, "立即抢购");
        Activity check = Host.next(vouchers);
        Host.run(500);
        assertTrue(check instanceof SugooVoucherCheckOrderActivity);
        return check;
    }

    /** Submits the order: the pay screen it opens. */
    private static Activity submit(Activity check) {
        // Tapping the submit layout opens the pay screen. If it opens anything else, the opened
        // activity's description becomes the failure message.
        Host.click(check, R.id.sugoo_voucher_submit_layout);
        Host.run(500);
        Activity pay = Host.next(check);
        Host.run(500);
        assertTrue(String.valueOf(pay), pay instanceof PayWayActivity);
        return pay;
    }

    private static Activity paid(Activity pay) {
        // 立即支付 leads to the pay result screen whether or not payment went through, and the
        // screen's text tells which.
        Host.click(pay, "立即支付");
        Host.run(800);
        Activity result = Host.next(pay);
        assertTrue(String.valueOf(result), result instanceof PayResultsEntryActivity);
        Host.run(300);
        return result;
    }

    @Test
    public void buyVoucherWithBalance() throws Exception {
        ShopServer server = Host.backend();
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity check = check("15元代20元");
        // One voucher costs ¥15.00. Tapping + makes it 2, and both the subtotal and the total
        // become ¥30.00.
        assertTrue(Host.screen(check), Host.screen(check).contains("20元代金券 | 午市通用 | ¥15.00 | 随时退 | 购买数量 | - | 1 | + | 小计 | ¥15.00 | 手机号码 | 138****0001 | ¥15.00 提交订单"));
        Host.click(check, "+");
        assertTrue(Host.screen(check), Host.screen(check).contains("- | 2 | + | 小计 | ¥30.00 | 手机号码 | 138****0001 | ¥30.00 提交订单"));

        Activity pay = submit(check);
        // The balance covers the whole ¥30.00, so switching it on leaves ¥0.00 to pay.
        assertTrue(Host.screen(pay), Host.screen(pay).contains("订单支付 | 订单金额 | ¥ | 30 | .00 | K币可抵扣¥30.00 | OFF | 还需支付 | ¥ | 30 | .00 | 微信支付 | 支付宝支付 | 立即支付"));
        ((ToggleButton) pay.findViewById(R.id.mTogBtn)).setChecked(true);
        assertTrue(Host.screen(pay), Host.screen(pay).contains("K币可抵扣¥30.00 | ON | 还需支付 | ¥ | 0 | .00"));
        Activity result = paid(pay);
        assertTrue(Host.screen(result), Host.screen(result).contains("支付成功"));

        // The balance is 35.50 − 30.00 = 5.50. Voucher 3's stock falls by the 2 bought to 0 and
        // its sales rise to 10, two owned vouchers are added, and the order's pstatus is 1.
        assertEquals("5.50", user(server).get("money").getAsString());
        assertEquals("0", voucher(server, "3").get("voucher_inventory").getAsString());
        assertEquals("10", voucher(server, "3").get("voucher_sales").getAsString());
        assertEquals(2, server.list("myVouchers").size());
        assertEquals("1", server.list("voucherOrders").get(0).getAsJsonObject().get("pstatus").getAsString());
    }

    /** Third-party pay (its service is billing) leaves the order unpaid; balance that does not cover the order cannot be switched on. */
    @Test
    public void thirdPartyPayLeavesOrderUnpaid() throws Exception {
        ShopServer server = Host.backend();
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        // The balance does not cover 45元代50元, so the switch is still off after setChecked(true).
        Activity pay = submit(check("45元代50元"));
        ToggleButton balance = (ToggleButton) pay.findViewById(R.id.mTogBtn);
        balance.setChecked(true);
        assertFalse(balance.isChecked());
        Host.click(pay, "支付宝支付");
        Activity result = paid(pay);
        assertTrue(Host.screen(result), Host.screen(result).contains("支付失败"));

        // Nothing changes: the balance stays 35.50, the order stays at pstatus 0, no voucher is
        // owned, and voucher 1's stock is still 100.
        assertEquals("35.50", user(server).get("money").getAsString());
        assertEquals("0", server.list("voucherOrders").get(0).getAsJsonObject().get("pstatus").getAsString());
        assertEquals(0, server.list("myVouchers").size());
        assertEquals("100", voucher(server, "1").get("voucher_inventory").getAsString());
    }

    /** More than the stock, or a voucher past its end date, is not sold. */
    @Test
    public void pastStockOrEndDateRefused() throws Exception {
        ShopServer server = Host.backend();
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity check = check("15元代20元");
        // Three of voucher 3 exceed its stock of 2 (the first test sells exactly 2 down to 0), so
        // submit shows 库存不足 and opens nothing.
        Host.click(check, "+");
        Host.click(check, "+");
        Host.click(check, R.id.sugoo_voucher_submit_layout);
        Host.run(500);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Host.next(check));

        // Sets end_time one minute in the past, in seconds since the epoch. The check screen then
        // shows 获取数据失败 without the price, submit is refused with 所选商品暂不提供购买, and no order is
        // stored.
        voucher(server, "3").addProperty("end_time", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        check = check("15元代20元");
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.screen(check), Host.screen(check).contains("¥15.00"));
        Host.click(check, R.id.sugoo_voucher_submit_layout);
        Host.run(500);
        assertEquals("所选商品暂不提供购买", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.list("voucherOrders").size());
    }

    /** Two vouchers of user 1, bought with balance: 20元代金券 (id 1, unused) and 50元代金券 (id 2, used). */
    private static void mine(ShopServer server) {
        // Each row holds id (also used as oid), vid, password and status. Id 1 is vid 3, 20元代金券,
        // with status 1 (unused); id 2 is vid 1, 50元代金券, with status 2 (used). Both have paytype
        // 2.
        String[][] rows = {{"1", "3", "260417830915", "1"}, {"2", "1", "731502968844", "2"}};
        for (String[] r : rows) {
            JsonObject c = new JsonObject();
            c.addProperty("id", r[0]);
            c.addProperty("oid", r[0]);
            c.addProperty("cid", "1");
            c.addProperty("vid", r[1]);
            c.addProperty("password", r[2]);
            c.addProperty("status", r[3]);
            c.addProperty("paytype", "2");
            server.list("myVouchers").add(c);
        }
    }

    /** 我的 → 我的钱包's 消费券: my vouchers. */
    private static Activity myVouchers() {
        // The wallet's 消费券 entry is reached from the home's 我的 tab.
        Activity home = Content.home();
        Host.click(home, "我的");
        Host.run(800);
        Host.click(home, "消费券");
        Activity list = Host.next(home);
        Host.run(600);
        return list;
    }

    /** A voucher's detail, opened from my vouchers (as the wallet's 消费券 starts it). */
    private static Activity detail(String name) {
        // Opens the list screen directly rather than through the wallet, then opens the named
        // voucher's detail.
        Activity list = Host.open(SugooVoucherOrderListActivity.class);
        Host.run(600);
        Host.click(list, name);
        Activity detail = Host.next(list);
        Host.run(500);
        return detail;
    }

    /** What the QR image of the dialog shown last reads. */
    private static String qr() throws Exception {
        // Takes the latest dialog, which must be showing, and reads its QR image with Host.qr. It
        // then dismisses the dialog so that the next call reads a new one.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String text = Host.qr((ImageView) d.findViewById(R.id.image));
        d.dismiss();
        return text;
    }

    @Test
    public void myVouchersAndRedeemQr() throws Exception {
        ShopServer server = Host.backend();
        mine(server);
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity list = myVouchers();
        // The list shows the used 50元 voucher first and then the unused 20元 one, each with its
        // password as the code.
        assertTrue(Host.screen(list), Host.screen(list).contains(
                "我的消费券 | 下拉刷新 | 50元代金券 | 1张 | 已使用 | 731502968844 | 20元代金券 | 1张 | 未使用 | 260417830915"));
        Content.clickInRow(list, "260417830915", R.id.voucher_qr_code_im);
        // The QR in the row's dialog reads the voucher's password.
        assertEquals("260417830915", qr());

        Host.click(list, "20元代金券");
        Activity detail = Host.next(list);
        Host.run(500);
        assertTrue(detail instanceof SugooVoucherOrderDetailActivity);
        assertTrue(Host.screen(detail), Host.screen(detail).contains(
                "订单详情 | 20元代金券 | 午市通用 | ¥15.00 | 随时退 | 有效期至：2030-01-01 | 申请退款 | 券码： | 260417830915 | 未消费 | 悦享美食城 | 建国路92号3层"));
        Host.click(detail, "260417830915");
        // Tapping the code on the detail screen shows the same QR.
        assertEquals("260417830915", qr());
    }

    @Test
    public void refundWithReasonAndStatus() throws Exception {
        ShopServer server = Host.backend();
        mine(server);
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity detail = detail("20元代金券");
        Host.click(detail, "申请退款");
        Activity reason = Host.next(detail);
        Host.run(500);
        // The refund goes back to the balance (零钱) as 15元, the price paid.
        assertTrue(Host.screen(reason), Host.screen(reason).contains("消费券编号：260417830915 | 退款方式 | 零钱： | 15元 | 退款原因 | 买多了/买错了"));
        Host.click(reason, R.id.submit_drawback_tv);
        // Submitting with no reason ticked is refused with a toast.
        assertEquals("请至少选择一个退款原因", ShadowToast.getTextOfLatestToast());

        // 选“其他原因”只勾上这个原因，表单留着
        Host.click(reason, "其他原因");
        assertNull(Host.next(reason));

        Host.click(reason, "预约不上");
        Host.click(reason, R.id.submit_drawback_tv);
        Host.run(500);
        // With 预约不上 and 其他原因 both ticked, submit succeeds, closes the form and opens the status
        // screen, which lists the reasons as 预约不上;其他原因.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reason.isFinishing());
        Activity status = Host.next(reason);
        Host.run(500);
        assertTrue(status instanceof SugooVoucherDrawbackStatusActivity);
        String shown = Host.screen(status);
        assertTrue(shown, shown.contains("退款金额： | 15.00元 | 退款方式 | 零钱 | 预计"));
        assertTrue(shown, shown.contains("申请退款") && shown.contains("退款原因：预约不上;其他原因") && shown.contains("退款成功")
                && shown.contains("已退回零钱"));
        // The balance becomes 35.50 + 15.00 = 50.50.
        assertEquals("50.50", user(server).get("money").getAsString());

        Host.back(detail);
        Host.run(300);
        // Back on the detail screen, the code line shows 退款已完成 and 申请退款 is gone.
        assertTrue(Host.screen(detail), Host.screen(detail).contains("260417830915 | 退款已完成"));
        assertFalse(Host.screen(detail), Host.texts(detail).contains("申请退款"));
    }

    /** A voucher the shop redeems while its refund form is open is not refunded. */
    @Test
    public void usedVoucherRefundRefused() throws Exception {
        ShopServer server = Host.backend();
        mine(server);
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity detail = detail("20元代金券");
        Host.click(detail, "申请退款");
        Activity reason = Host.next(detail);
        Host.run(500);
        // Voucher id 1 is marked used (status 2) on the server after the form has opened, so the
        // form still offers the refund.
        ShopServer.find(server.list("myVouchers"), "id", "1").addProperty("status", "2");
        Host.click(reason, "买多了/买错了");
        Host.click(reason, R.id.submit_drawback_tv);
        Host.run(500);
        // Submit fails with 提交失败, the form stays open, the voucher stays used and the balance
        // stays 35.50.
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(reason.isFinishing());
        assertEquals("2", ShopServer.find(server.list("myVouchers"), "id", "1").get("status").getAsString());
        assertEquals("35.50", user(server).get("money").getAsString());
    }
}
