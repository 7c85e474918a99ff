package com.belrerel.store.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.MyWalletActivity;
import com.belrerel.store.ui.activity.shopkeeper.AddBankCardActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopstub.ShopServer;

/** SELLER-7 and SELLER-8: bank cards and commission withdrawals, from the wallet that the "my" tab opens. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    private static final String CARD = "6222021234567890123";

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        Seller.shopkeeper();
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    private JsonObject shopkeeper() {
        return ShopServer.find(server.list("users"), "phone", Seller.SHOPKEEPER);
    }


    /** Card number (its first eight digits show the bank), then the holder's details; the next screen. */
    private static Activity verify(Activity add) {
        Host.type(add, "请输入银行卡号", CARD.substring(0, 8));
        Host.type(add, "请输入银行卡号", CARD);
        Seller.shows(add, "添加银行卡 | 6222 0212 3456 7890 123 | 中国工商银行 | 下一步");
        Host.click(add, "下一步");
        Activity verify = Host.next(add);
        Host.type(verify, "请输入持卡人姓名", "王掌柜");
        Host.type(verify, "请输入身份证号", "110101199003070011");
        Host.type(verify, "请输入银行预留手机号", Seller.SHOPKEEPER);
        Host.run(300);
        Seller.shows(verify, "验证银行卡 | 中国工商银行 | 6222 0212 3456 7890 123 | 王掌柜");
        Host.click(verify, "下一步");
        return verify;
    }

    /**
     * SELLER-7: with no card the list opens the add screen; the card is checked, the server sends an SMS code (a
     * wrong one is refused), then the card is listed, a second binding of it is refused, and it is unbound.
     */
    @Test
    public void bindACardWithTheSmsCodeThenUnbindIt() {
        Activity wallet = Host.open(MyWalletActivity.class);
        Host.click(wallet, "立即绑定");
        Activity cards = Host.next(wallet);
        Activity add = Seller.next(cards);
        assertTrue(cards.isFinishing());
        Activity sms = Seller.next(verify(add));
        Seller.shows(sms, "短信验证 | 请输入手机138****0021收到的短信验证码 | 59秒后重新获取");
        JsonObject pending = server.data().getAsJsonArray("pendingCards").get(0).getAsJsonObject();
        String code = pending.get("code").getAsString();
        Host.type(sms, "请输入验证码", code.equals("123456") ? "654321" : "123456");
        Host.run(300);
        Host.click(sms, "下一步");
        Seller.toast("验证失败");
        assertEquals(0, shopkeeper().getAsJsonArray("cards").size());
        Host.type(sms, "请输入验证码", code);
        Host.run(300);
        Host.click(sms, "下一步");
        Seller.toast("添加成功");
        assertTrue(sms.isFinishing());
        assertEquals(CARD, shopkeeper().getAsJsonArray("cards").get(0).getAsJsonObject().get("bankcard").getAsString());

        Host.click(wallet, "立即绑定");
        cards = Host.next(wallet);
        Seller.shows(cards, "我的银行卡 | 中国工商银行 | 储蓄卡  尾号 0123");
        verify(Host.open(AddBankCardActivity.class));
        Seller.toast("该银行卡已绑定");

        Host.click(cards, "中国工商银行");
        Activity details = Host.next(cards);
        Seller.shows(details, "银行卡详情 | 中国工商银行 | 储蓄卡  尾号 0123 | 解除绑定");
        Host.click(details, "解除绑定");
        Seller.toast("解绑成功");
        assertTrue(details.isFinishing());
        assertEquals(0, shopkeeper().getAsJsonArray("cards").size());
    }

    /**
     * SELLER-8: without a card a withdrawal asks for one; with one, a commission is withdrawn from the withdrawable
     * amount and waits for audit, one past what is left is refused, and the record lists the withdrawal.
     */
    @Test
    public void withdrawCommissionsToTheCard() {
        Activity wallet = Host.open(MyWalletActivity.class);
        Host.click(wallet, "提现");
        Activity withdraw = Host.next(wallet);
        Seller.shows(withdraw, "提现 | 明细 | 下拉刷新 | ¥12.50 | 提现 | 每日坚果 750g | ¥69.00 | 13800000001");
        Host.click(Host.row(withdraw.getWindow().getDecorView(), R.id.list_view, "¥12.50"), "提现");
        Seller.shows(withdraw, "您还没有绑定银行卡，请先绑定");
        Host.click(withdraw, "去绑卡");
        assertTrue(Host.next(withdraw) instanceof AddBankCardActivity);

        JsonArray cards = shopkeeper().getAsJsonArray("cards");
        cards.add(new JsonParser().parse("{\"id\": \"1\", \"bankcard\": \"" + CARD + "\", \"bankname\": \"中国工商银行\"}"));
        Host.click(Host.row(withdraw.getWindow().getDecorView(), R.id.list_view, "¥12.50"), "提现");
        Seller.shows(withdraw, "取消 | 确定 | 提现申请已提交，请等待审核");
        Host.click(withdraw, "确定");
        Seller.toast("提交成功");
        Seller.shows(withdraw, "¥12.50 | 审核中 | 每日坚果 750g");
        assertEquals("7.50", shopkeeper().get("commission").getAsString());

        Host.click(Host.row(withdraw.getWindow().getDecorView(), R.id.list_view, "¥10.00"), "提现");
        Seller.shows(withdraw, "提现申请已提交，请等待审核");
        Host.click(withdraw, "确定");
        Seller.toast("提交失败");
        Seller.shows(withdraw, "¥10.00 | 提现 | 玻璃保鲜盒三件套");
        assertEquals("7.50", shopkeeper().get("commission").getAsString());

        Host.click(withdraw, "明细");
        Activity record = Host.next(withdraw);
        Seller.shows(record, "提现申请 ¥12.50，审核中 | 转入银行卡：中国工商银行 **** 0123");
        Seller.shows(record, "提现成功 ¥6.80 | 转入银行卡：**** 0021");
    }
}
