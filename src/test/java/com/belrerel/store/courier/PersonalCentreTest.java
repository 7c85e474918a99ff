/*
 * Checks the courier's personal centre against the stub shop backend, reached through the home
 * screen's menu drawer. The centre helper opens the drawer, draws frames so that it finishes
 * opening, and takes the started centre activity. The dialog helper returns the top view of the
 * latest dialog after checking that it is showing, and it is called again after each step. The
 * single test runs through the shown stats, a refused and an accepted withdrawal, the work time
 * and order type settings, the voice switch in the home title and logging out, checking backend
 * records and saved preferences.
 */
package com.belrerel.store.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrerel.store.Host;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** COURIER-5: the personal centre: stats, balance and withdrawal, work settings, voice on / off, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PersonalCentreTest {

    @After
    public void stop() {
        Courier.stop();
    }

    private static Activity centre(Activity home) {
        Host.click(home, "菜单");
        // Without drawn frames the drawer stays part open, and 个人中心 cannot be tapped.
        Courier.frames(home);
        Host.click(home, "个人中心");
        Activity centre = Host.next(home);
        Host.run(800);
        return centre;
    }

    /** Types into the input of the dialog shown last and taps its 提交. */
    private static View dialog() {
        // The dialog is looked up again on each call, so once a dialog is replaced, the next call
        // gives the new one.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    @Test
    public void statsBalanceWithdrawSettingsVoiceAndLogOut() throws Exception {
        ShopServer server = Courier.backend();
        Courier.signedInBefore();
        Activity home = Courier.home();
        Activity centre = centre(home);
        assertEquals("返回 | 个人中心 | 赵师傅 | 0 | 今日订单 | 1 | 累计完成 | 我的余额 | 50.00 | 接单时间 | 8:00-21:00 | 接单距离 | 5公里 | 接单类型 | 全部订单 | 退出登录",
                Host.screen(centre));

        // 80% of the balance can be taken out: more than that is refused before anything is sent
        Host.click(centre, "我的余额");
        // The amount that can be taken out is 80% of the 50.00 balance: 50.00 × 0.8 = 40.00.
        assertEquals("[可提现金额：, 40.00, 提现不能超过可提现比例80%, 请输入提现金额, 取消, 提交]", Host.texts(dialog()).toString());
        ((EditText) dialog().findViewById(R.id.inputEditText)).setText("45");
        Host.click(dialog(), "提交");
        // 45 is more than 40.00, so the request is refused, and the backend record checked next
        // still holds 50.00.
        assertEquals("提现金额超过可提现额度", ShadowToast.getTextOfLatestToast());
        JsonObject courier = Courier.courier(server, "wx-c2");
        assertEquals("50.00", courier.get("balance").getAsString());
        // an amount that is no number asks for the amount again
        ((EditText) dialog().findViewById(R.id.inputEditText)).setText(".");
        Host.click(dialog(), "提交");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        assertEquals("50.00", courier.get("balance").getAsString());
        ((EditText) dialog().findViewById(R.id.inputEditText)).setText("20");
        Host.click(dialog(), "提交");
        Host.run(800);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("30.00", courier.get("balance").getAsString());
        assertTrue(Host.screen(centre), Host.screen(centre).contains("我的余额 | 30.00"));

        // Only the start hour and minute are typed: 9 and 5 give 9:05, and the end time 21:00
        // stays.
        Host.click(centre, "接单时间");
        ((EditText) dialog().findViewById(R.id.inputStartHourEditText)).setText("9");
        ((EditText) dialog().findViewById(R.id.inputStartMinuteEditText)).setText("5");
        Host.click(dialog(), "提交");
        Host.run(800);
        assertTrue(Host.screen(centre), Host.screen(centre).contains("接单时间 | 9:05-21:00"));
        Host.click(centre, "接单类型");
        Host.click(dialog(), "商城订单");
        Host.click(dialog(), "提交");
        Host.run(800);
        assertTrue(Host.screen(centre), Host.screen(centre).contains("接单类型 | 商城订单"));
        // The backend stores the time as shown and stores the type 商城订单 as 3.
        assertEquals("9:05-21:00 3", courier.get("time").getAsString() + " " + courier.get("ordertype").getAsString());

        // voice: the title's switch turns the order sounds off and on again
        centre.finish();
        // Back from the centre returns to home, where the title's right image is the voice switch.
        Host.back(home);
        ImageView voice = (ImageView) home.findViewById(R.id.right_image_view);
        // Sounds are on at start, since restart sets IS_VOICE_AVAIABLE to true, and the switch
        // shows qd_qdsy_ksjd.
        assertEquals(R.drawable.qd_qdsy_ksjd, shadowOf(voice.getDrawable()).getCreatedFromResId());
        voice.performClick();
        Host.run(500);
        assertFalse(Database.IS_VOICE_AVAIABLE);
        // Off is saved in the preferences as isvoice 2 and on as 1, alongside the flag in memory.
        assertEquals("2", PreferenceHelper.getMyPreference().getSetting().getString("isvoice", ""));
        assertEquals(R.drawable.qd_qdsy_tzjd, shadowOf(voice.getDrawable()).getCreatedFromResId());
        voice.performClick();
        Host.run(500);
        assertTrue(Database.IS_VOICE_AVAIABLE);
        assertEquals("1", PreferenceHelper.getMyPreference().getSetting().getString("isvoice", ""));

        centre = centre(home);
        Host.click(centre, "退出登录");
        // Logging out finishes the centre at once and clears the signed-in user from memory.
        assertTrue(centre.isFinishing());
        assertNull(Database.USER_MAP);
        Host.back(home);
        assertTrue(Host.screen(home), Host.texts(home).contains("请先使用微信登录"));
        // restart clears only what is in memory, as a new process would; the preferences keep the
        // log-out, so the app still asks for a WeChat sign-in.
        Courier.restart();
        Activity again = Courier.home();
        assertNull(Database.USER_MAP);
        assertTrue(Host.screen(again), Host.texts(again).contains("请先使用微信登录"));
    }
}
