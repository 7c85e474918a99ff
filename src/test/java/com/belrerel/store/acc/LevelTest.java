package com.belrerel.store.acc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.UserLevelActivity;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/** ACC-10: the member levels as the "my" tab's VIP row opens them (Intent of ColumnViewPersonalCenter.startIntent). */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** The server's levels show with the spending each needs; a shop without levels says it has none. */
    @Test
    public void levels() throws Exception {
        ShopServer server = Host.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLevelActivity.class);
        Activity a = Host.launch(UserLevelActivity.class, intent);
        Host.run(500);
        assertTrue(Host.screen(a), Host.screen(a).contains("普通会员 | 0 | 银卡会员 | 500 | 金卡会员 | 2000 | 我知道了"));

        server.data().getAsJsonObject("shops").getAsJsonObject("1318").add("levels", new JsonArray());
        a = Host.launch(UserLevelActivity.class, intent);
        Host.run(500);
        assertTrue(Host.screen(a), Host.screen(a).contains("暂无会员等级 | 我知道了"));
    }
}
