/*
 * Drives the login screen of the app running under Robolectric against the backend that
 * Host.backend starts before each test and Host.stopBackend stops after it. loginScreen and logIn
 * are static so other test classes can reach the screen and log in the same way. The tests cover a
 * successful login, two refusals the server sends back as toasts, and input checks the screen
 * makes on its own. Each outcome is judged by toasts, whether the screen finishes, and
 * Database.USER_MAP.
 */
package com.belrerel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store1318.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ACC-1: log in with phone and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void start() throws Exception {
        Host.backend();
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** The login screen, from the home screen's "my" tab and its 登录/注册. */
    static Activity loginScreen(Activity home) {
        Host.click(home, "我的");
        Host.click(home, "登录/注册");
        // Host.next gives the screen that the two clicks on home started.
        return Host.next(home);
    }

    /** Types phone and password on the login screen and clicks 登录. */
    static void logIn(Activity login, String phone, String password) {
        Host.type(login, "请输入手机号", phone);
        Host.type(login, "请输入密码", password);
        Host.click(login, R.id.login);
        // Gives the request 1500 ms to get its reply before callers assert on the outcome.
        Host.run(1500);
    }

    @Test
    public void logInFromHome() {
        Activity login = loginScreen(Host.home());
        logIn(login, "13800000001", "123456");
        // The screen closes itself once the login has succeeded.
        assertTrue(login.isFinishing());
        assertEquals("13800000001", Database.USER_MAP.get("phone"));
        assertFalse(Database.USER_MAP.get("token").isEmpty());
        // The phone and password are kept in the preferences exactly as typed; WelcomeTest sets
        // the same two keys to log in on a later start.
        assertEquals("13800000001", PreferenceHelper.getMyPreference().getSetting().getString("phone_account", ""));
        assertEquals("123456", PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", ""));
    }

    @Test
    public void serverRefusesWrongPasswordAndUnknownPhone() {
        // Opened directly, without going through home.
        Activity login = Host.launch(LoginActivity.class, null);
        logIn(login, "13800000001", "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        logIn(login, "13900000000", "123456");
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Neither refusal sets a user.
        assertNull(Database.USER_MAP);
    }

    /** Each local check shows its message and sends nothing (the server would answer otherwise). */
    @Test
    public void localChecksBlockTheRequest() {
        Activity login = Host.launch(LoginActivity.class, null);
        // Each row holds a phone, a password and the expected toast: a 10-digit phone, a
        // 5-character and a 21-character password break the length rules, and the other two
        // contain a space.
        String[][] cases = {
            {"1380000000", "123456", "请输入正确的手机号"},
            {"138 0000001", "123456", "手机号不允许有空格"},
            {"13800000001", "12345", "密码长度为6～20位"},
            {"13800000001", "123456789012345678901", "密码长度为6～20位"},
            {"13800000001", "123 456", "密码不允许有空格"},
        };
        for (String[] c : cases) {
            logIn(login, c[0], c[1]);
            // The phone/password pair is the assertion message, so a failure names its row.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(Database.USER_MAP);
    }
}
