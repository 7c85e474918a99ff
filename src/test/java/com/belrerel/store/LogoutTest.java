/*
 * Logs in with LoginTest's helpers, opens the settings screen by an intent from home and logs out
 * through its confirm dialog. The first test checks what logging out clears and how the settings
 * screen then behaves with no user. The second edits the stub server's shop data so the first user
 * holds a member level, then checks that the level does not carry over to the next user who logs
 * in.
 */
package com.belrerel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.SetUpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopstub.ShopServer;

/** ACC-5: log out on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * Kept so a test can change the stub server's data before the app reads it.
     */
    private ShopServer server;

    @Before
    public void start() throws Exception {
        server = Host.backend();
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    @Test
    public void logOutClearsTheUser() {
        Activity home = Host.home();
        LoginTest.logIn(LoginTest.loginScreen(home), "13800000001", "123456");
        home.startActivity(new Intent(home, SetUpActivity.class));
        Activity setUp = Host.next(home);
        Host.click(setUp, "退出登录");
        assertTrue(Host.texts(setUp).contains("确定要退出登录吗？"));
        Host.click(setUp, "确定");
        assertTrue(setUp.isFinishing());
        assertNull(Database.USER_MAP);
        // Null defaults make an absent key fail, so these checks show that logging out writes
        // empty strings rather than removing the keys.
        assertEquals("", PreferenceHelper.getMyPreference().getSetting().getString("phone_account", null));
        assertEquals("", PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", null));

        home.startActivity(new Intent(home, SetUpActivity.class));
        setUp = Host.next(home);
        // With no user, the settings screen offers no logout, and 修改密码 leads to the login screen
        // instead.
        assertFalse(Host.texts(setUp).contains("退出登录"));
        Host.click(setUp, "修改密码");
        assertEquals(LoginActivity.class, Host.next(setUp).getClass());
    }

    /** The next user to log in, who has reached no member level, is not shown the earlier user's level. */
    @Test
    public void theNextUserHasNotTheEarlierLevel() throws Exception {
        // Sets the fee of shop 1318's first level to "1", which lets the first user show 银卡会员 on
        // home while the second user does not.
        server.data().getAsJsonObject("shops").getAsJsonObject("1318").getAsJsonArray("levels").get(0).getAsJsonObject().addProperty("fee", "1");
        Activity home = Host.home();
        LoginTest.logIn(LoginTest.loginScreen(home), "13800000001", "123456");
        // Back to home, whose texts are checked next.
        Host.back(home);
        assertTrue(Host.texts(home).contains("银卡会员"));
        home.startActivity(new Intent(home, SetUpActivity.class));
        Activity setUp = Host.next(home);
        Host.click(setUp, "退出登录");
        Host.click(setUp, "确定");
        Host.back(home);
        LoginTest.logIn(LoginTest.loginScreen(home), "13800000003", "123456");
        Host.back(home);
        // The second user's name shows that home reloaded for the new login.
        assertTrue(Host.texts(home).contains("王店长"));
        assertFalse(Host.texts(home).contains("银卡会员"));
    }
}
