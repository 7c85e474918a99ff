package com.belrerel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belrerel.store.common.util.EncodeUtils;
import com.belrerel.store.ui.activity.SetUpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** ACC-3 forgot password (from the login screen) and ACC-4 change password (from the settings screen). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private ShopServer server;

    @Before
    public void start() throws Exception {
        server = Host.backend();
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    private String pwd(String phone) {
        return ShopServer.s(ShopServer.find(server.list("users"), "phone", phone), "pwd");
    }

    /** Asks for a code for the typed phone and types the one the server sent (`use` 2 forgot, 3 change). */
    private void smsCode(Activity screen, String phone, String use) {
        Host.type(screen, "请输入手机号", phone);
        Host.click(screen, "获取验证码");
        Host.run(1500);
        Host.type(screen, "请输入验证码", RegisterTest.sms(server, phone, use));
    }

    /** Logged in as `phone` from the home screen; the settings screen as the title bar's 设置 button (ColumnViewTitleBar) opens it. */
    private Activity setUpScreen(String phone, String password) {
        Activity home = Host.home();
        LoginTest.logIn(LoginTest.loginScreen(home), phone, password);
        home.startActivity(new Intent(home, SetUpActivity.class));
        return Host.next(home);
    }

    @Test
    public void forgotPassword() {
        Activity login = LoginTest.loginScreen(Host.home());
        Host.click(login, "忘记密码？");
        Activity forgot = Host.next(login);
        assertFalse(Host.texts(forgot).contains("请输入原密码"));
        Host.type(forgot, "请输入手机号", "13900000000");
        Host.click(forgot, "获取验证码");
        Host.run(1500);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        smsCode(forgot, "13800000001", "2");
        Host.type(forgot, "请输入新密码", "abc789");
        Host.click(forgot, "确定");
        Host.run(1000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
        LoginTest.logIn(login, "13800000001", "123456");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        LoginTest.logIn(login, "13800000001", "abc789");
        assertTrue(login.isFinishing());
    }

    /** On the settings screen: 修改密码, a code sent to `smsPhone`, the old and the new password, 确定. */
    private Activity changePassword(Activity setUp, String smsPhone, String old, String password) {
        Host.click(setUp, "修改密码");
        Activity change = Host.next(setUp);
        smsCode(change, smsPhone, "3");
        Host.type(change, "请输入原密码", old);
        Host.type(change, "请输入新密码", password);
        Host.click(change, "确定");
        Host.run(1000);
        return change;
    }

    @Test
    public void changePasswordFromSetUp() {
        Activity change = changePassword(setUpScreen("13800000002", "654321"), "13800000002", "654321", "xyz789");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals(EncodeUtils.MD5("xyz789"), pwd("13800000002"));
    }

    /** A wrong old password, and a code sent to another member's phone (the typed phone must be one's own). */
    @Test
    public void changeRefusals() {
        Activity setUp = setUpScreen("13800000002", "654321");
        changePassword(setUp, "13800000002", "111111", "xyz789");
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        changePassword(setUp, "13800000001", "654321", "xyz789");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(EncodeUtils.MD5("654321"), pwd("13800000002"));
    }
}
