/*
 * Opens the distribution centre from the my tab for two accounts. For a clerk already authorised,
 * it checks the balance and goods, the share text, a withdrawal of the whole balance stored in the
 * user's fx array, a refused second withdrawal, and the income and expense tabs of the record
 * screen. For a user without authorisation, it checks the authorisation screen, saving its QR to
 * the pictures directory, and entering the centre once the QR's link has been opened.
 */
package com.belrerel.store.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.distribution.DistriAuthoActivity;
import com.belrerel.store.ui.activity.distribution.DistributionActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import shopstub.ShopServer;

/** SELLER-10: the distribution centre from the my tab's wallet 明细: WeChat authorisation, balance, share goods, withdraw, record. */
@RunWith(RobolectricTestRunner.class)
public class DistributionCentreTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    /**
     * Reads users[user].fx straight from the backend data, so assertions see what the server
     * stored rather than what a screen shows.
     */
    private static JsonArray records(ShopServer server, int user) {
        return server.data().getAsJsonArray("users").get(user).getAsJsonObject().getAsJsonArray("fx");
    }

    /** A clerk authorised in WeChat: shares a goods, withdraws the whole balance, and a second withdrawal is refused. */
    @Test
    public void shareWithdrawAndRecord() throws Exception {
        ShopServer server = Host.backend();
        Activity centre = Dist.open(Dist.myTab("13800000002", "654321"), "明细");
        assertTrue(centre instanceof DistributionActivity);
        Dist.assertShows(centre, "分销提现", "记录", "9.30", "立即提现");
        // The price is shown as three separate texts, ¥, 39 and .90.
        Dist.assertShows(centre, "黄油曲奇 400g", "¥", "39", ".90", "分享赚钱");

        Host.click(centre, "分享赚钱");
        Host.click(Host.popup(), "微信好友");
        // Choosing 微信好友 starts a chooser whose EXTRA_INTENT carries the share text.
        Intent share = shadowOf(centre).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Only the prefix is compared, because the link ends with the user's token.
        assertTrue(text, text.startsWith("黄油曲奇 400g\nhttp://127.0.0.1:" + server.port() + "/index.php/shop/share/getwx/gid/102/token/"));

        Host.click(centre, "立即提现");
        Host.run(500);
        // Withdrawing empties the balance of 9.30 and opens a popup confirming the transfer.
        assertTrue(String.valueOf(Host.texts(Host.popup())), Host.texts(Host.popup()).contains("提现成功，已转入微信零钱"));
        Dist.assertShows(centre, "分销提现", "记录", "0.00", "立即提现");
        assertEquals(4, records(server, 1).size());
        // The record at index 3 is the withdrawal, the fourth entry. passtime varies between runs,
        // so it is stripped before comparing. fxtotal is the whole former balance.
        assertEquals("{\"status\":\"3\",\"fxtotal\":\"9.30\",\"gname\":\"微信提现\"}",
                records(server, 1).get(3).toString().replaceAll("\"passtime\":\"\\d+\",", ""));
        Host.click(Host.popup(), "关闭");
        assertNull(Host.popup());

        Host.click(centre, "立即提现");
        Host.run(500);
        // With 0.00 left, the withdrawal is refused by a toast naming the 1-yuan minimum. No popup
        // opens and no record is added.
        assertEquals("微信提现金额不能少于1元", ShadowToast.getTextOfLatestToast());
        assertNull(Host.popup());
        assertEquals(4, records(server, 1).size());

        Activity record = Dist.open(centre, "记录");
        Dist.assertShows(record, "提现记录", "可提现金额（元）", "0.00", "收入", "支出");
        Host.assertShows(record, "黄油曲奇 400g", "+6.80", "每日坚果 750g", "+12.50");
        Host.click(record, "支出");
        Host.run(800);
        Host.assertShows(record, "微信提现", "-9.30", "-10.00");
        // The withdrawal just made must be listed above the -10.00 that was already among the
        // records.
        assertTrue(Host.texts(record).indexOf("-9.30") < Host.texts(record).indexOf("-10.00"));
    }

    /** Without WeChat authorisation the centre shows the authorisation QR; opening its link in WeChat lets the user in. */
    @Test
    public void authoriseInWeChatThenEnter() throws Exception {
        ShopServer server = Host.backend();
        Activity autho = Dist.open(Dist.myTab("13800000001", "123456"), "明细");
        // The account 13800000001 has no authorisation, so 明细 opens the authorisation screen
        // instead of the centre.
        assertTrue(autho instanceof DistriAuthoActivity);
        Dist.assertShows(autho, "分销授权", "保存二维码", "查看授权说明");
        Host.back(autho);
        // While the user is not authorised, going back starts nothing.
        assertNull(Host.next(autho));

        ImageView image = (ImageView) autho.findViewById(R.id.qrcode_image);
        // A long press on the QR opens the save popup, and the screen text changes to the scan
        // hint while it is open.
        image.performLongClick();
        Host.run(300);
        Dist.assertShows(autho, "分销授权", "请使用微信扫描二维码");
        Host.click(Host.popup(), "保存图片到相册");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "qrcode_1318.png");
        assertTrue(saved.length() > 0);
        // The saved file must be non-empty and announced by a broadcast whose data is that file's
        // Uri.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> Uri.fromFile(saved).equals(i.getData())));
        Dist.assertShows(autho, "分销授权", "保存二维码", "查看授权说明");

        String link = Host.qr(image);
        assertTrue(link, link.startsWith("http://127.0.0.1:" + server.port() + "/index.php/shop/share/getopenid/token/"));
        // Fetching the link authorises the user on the backend, and the page answers 授权成功.
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("授权成功"));
        }
        Host.back(autho);
        // Once authorised, going back starts the centre, which loads a balance of 0.00.
        Activity centre = Host.next(autho);
        assertTrue(String.valueOf(centre), centre instanceof DistributionActivity);
        Host.run(800);
        Dist.assertShows(centre, "分销提现", "记录", "0.00", "立即提现");
    }
}
