/*
 * Signs in a clerk through the launcher with a saved account and walks through 我的推广. The QR must
 * decode to the user's twocode, and the goods list shows price and commission. Sharing builds a
 * text whose link carries the user token, and the proceeds tab lists totals per day. Emptying the
 * user's fx array on the backend then makes the record list and the proceeds tab report no data,
 * while the goods tab still lists goods.
 */
package com.belrerel.store.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.distribution.DistributionManagementActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopstub.ShopServer;

/** SELLER-11: a clerk's 我的推广 (distribution management: goods to share, proceeds) and the promotion records. */
@RunWith(RobolectricTestRunner.class)
public class ClerkDistributionTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** The clerk's QR, goods with commission and their share link, proceeds per day, records; with no sales both lists say so. */
    @Test
    public void goodsProceedsAndRecords() throws Exception {
        ShopServer server = Host.backend();
        Activity manage = Dist.open(Dist.myTab("13800000002", "654321"), "我的推广");
        assertTrue(manage instanceof DistributionManagementActivity);
        // The QR image is decoded and compared with the twocode value that the login stored in the
        // user map.
        assertEquals(Database.USER_MAP.get("twocode"), Host.qr((ImageView) manage.findViewById(R.id.myqr_code)));
        Dist.assertShows(manage, "分销管理", "分销记录");
        Dist.assertShows(manage, "分销商品", "收益", "黄油曲奇 400g", "¥39.90", "佣金", "¥3.00", "分享");

        Host.click(manage, "分享");
        // The share tap starts a chooser, and its EXTRA_INTENT holds the actual send intent that
        // carries the text.
        Intent share = shadowOf(manage).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is the goods name, a newline, then the backend's share URL with goods
        // id 102 and the user's token. The port is that of the running backend.
        assertEquals("黄油曲奇 400g\nhttp://127.0.0.1:" + server.port() + "/index.php/shop/share/getwx/gid/102/token/"
                + Database.USER_MAP.get("token"), share.getStringExtra(Intent.EXTRA_TEXT));

        Host.click(manage, "收益");
        // Switching tabs loads from the server, and 800 ms of simulated time lets that load
        // finish.
        Host.run(800);
        Dist.assertShows(manage, "分销商品", "收益", "2024-05-02", "¥39.90", "¥6.80", "2024-04-25", "¥69.00", "¥12.50");

        Activity records = Dist.open(manage, "分销记录");
        Dist.assertShows(records, "分销记录", "下拉刷新", "黄油曲奇 400g", "¥39.90", "¥6.80", "每日坚果 750g", "¥69.00", "¥12.50");

        // users index 1 holds the records shown for this clerk. An empty fx array leaves no
        // records.
        server.data().getAsJsonArray("users").get(1).getAsJsonObject().add("fx", new JsonArray());
        records = Dist.open(manage, "分销记录");
        assertTrue(Host.screen(records), Host.texts(records).contains("暂无数据"));
        Host.back(manage);
        Dist.assertShows(manage, "分销商品", "收益", "暂无数据");
        // The goods tab is checked after fx was emptied and still lists the goods with commission.
        Host.click(manage, "分销商品");
        Host.run(800);
        Dist.assertShows(manage, "分销商品", "收益", "黄油曲奇 400g");
    }
}
