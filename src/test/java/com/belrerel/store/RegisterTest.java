/*
 * Registers through the register screen, reached from the login screen, against the stub backend.
 * SMS codes are read from the stub's smsCodes data rather than typed from a message, and sms is
 * static so PasswordTest reads codes the same way. One test goes from asking for a code to the
 * bonus-points dialog and a logged-in user. The other checks that refusals leave the server's user
 * count and USER_MAP untouched.
 */
package com.belrerel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrerel.store.constant.Database;
import com.belrerel.store1318.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** ACC-2: register with an SMS code, get the bonus points, be logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Kept to read the codes and users the stub holds.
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

    /** The register screen from the login screen's 注册 (the home screen has told the app SMS checks are on). */
    private static Activity registerScreen() {
        Activity login = LoginTest.loginScreen(Host.home());
        Host.click(login, "注册");
        return Host.next(login);
    }

    /** The code the server sent to `phone` for `use` (1 register, 2 forgot, 3 change), as the user reads the SMS. */
    static String sms(ShopServer server, String phone, String use) {
        // Codes are keyed "1318|phone|use"; with no smsCodes object or no entry this returns null,
        // which lets a test assert that no code was sent.
        JsonObject codes = server.data().getAsJsonObject("smsCodes");
        JsonElement code = codes == null ? null : codes.get("1318|" + phone + "|" + use);
        return code == null ? null : code.getAsString();
    }

    private static void fill(Activity register, String phone, String code, String password, String again) {
        Host.type(register, "请输入手机号", phone);
        Host.type(register, "请输入验证码", code);
        Host.type(register, "请输入密码", password);
        Host.type(register, "请再次输入密码", again);
        Host.click(register, R.id.register);
        Host.run(1500);
    }

    @Test
    public void registerWithSmsCode() {
        Activity register = registerScreen();
        Host.type(register, "请输入手机号", "13900000009");
        Host.click(register, "获取验证码");
        Host.run(1500);
        // After the request the button counts down; the whole screen text serves as the failure
        // message.
        assertTrue(Host.screen(register), Host.screen(register).matches(".*\\d+秒后重新获取.*"));
        fill(register, "13900000009", sms(server, "13900000009", "1"), "abc123", "abc123");
        assertTrue(Host.screen(register), Host.texts(register).contains("100积分已存入您的账户，积分可以当钱花哟"));
        JsonObject user = ShopServer.find(server.list("users"), "phone", "13900000009");
        // The server side holds the 100 points as the string "100".
        assertEquals("100", ShopServer.s(user, "balance"));
        // Confirming the dialog logs the new user in and closes the screen.
        Host.click(register, "确定");
        Host.run(1500);
        assertTrue(register.isFinishing());
        assertEquals("13900000009", Database.USER_MAP.get("phone"));
        assertFalse(Database.USER_MAP.get("token").isEmpty());
    }

    @Test
    public void wrongCodeExistingPhoneAndMismatchAreRefused() {
        Activity register = registerScreen();
        // The user count before, so the end can show that nothing was added.
        int users = server.list("users").size();
        Host.type(register, "请输入手机号", "13800000001");
        Host.click(register, "获取验证码");
        Host.run(1500);
        assertEquals("该账号已注册", ShadowToast.getTextOfLatestToast());
        // An already registered phone is refused before any code is stored.
        assertNull(sms(server, "13800000001", "1"));
        Host.type(register, "请输入手机号", "13900000009");
        Host.click(register, "获取验证码");
        Host.run(1500);
        String code = sms(server, "13900000009", "1");
        // Picks a code sure to differ from the real one: 654321 when the real code is 123456,
        // otherwise 123456.
        fill(register, "13900000009", code.equals("123456") ? "654321" : "123456", "abc123", "abc123");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The right code, but the second password differs in its last character.
        fill(register, "13900000009", code, "abc123", "abc124");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(users, server.list("users").size());
        assertNull(Database.USER_MAP);
    }
}
