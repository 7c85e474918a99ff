/*
 * Tests courier sign-in from the home screen's courier tab. signIn taps the prompt and the WeChat
 * button, then has the backend answer for an openid, and the login screen's polling picks that
 * answer up. One test registers a new courier with an SMS code, a changed sex and two gallery
 * pictures, then checks the server record and the uploaded files. The other covers a cancelled
 * answer, a courier who is already registered, and a restart that restores the session from what
 * the app kept.
 */
package com.belrerel.store.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.imagepicker.PhotosActivity;
import com.belrerel.store.ui.activity.express.ExpressEditPersonalInfoTestActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import shopstub.ShopServer;

/** COURIER-1: WeChat sign-in of a courier from the courier tab, registration with an SMS code and two ID pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SignInTest {

    @After
    public void stop() {
        Courier.stop();
    }

    /** The tab asks for sign-in; 微信登录 sends the request to WeChat, whose answer signs the courier in. */
    private static Activity signIn(ShopServer server, Activity home, String openid) {
        Host.click(home, "请先使用微信登录");
        // This is the screen started by the prompt. The rest of this method and the callers use
        // it.
        Activity login = Host.next(home);
        Host.click(login, "微信登录");
        // A null openid makes the answer a cancellation, which the second test relies on.
        Courier.weChatAnswers(server, login, openid);
        // 5200 ms covers one full polling interval plus 200 ms. A shorter run would return before
        // the answer is read.
        Host.run(5200); // the sign-in screen looks for the answer every 5 seconds
        return login;
    }

    /**
     * Writes a 120x80 JPEG that is all black except one pixel in the given colour. This makes the
     * two gallery files differ.
     */
    private static File picture(int rgb) throws Exception {
        File f = File.createTempFile("idcard", ".jpg");
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        img.setRGB(5, 5, rgb);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    @Test
    public void newCourierSignsInAndRegisters() throws Exception {
        ShopServer server = Courier.backend();
        Courier.installWeChat();
        // Both pictures go into the gallery before the app starts, so the album picker can offer
        // them as its first two items.
        Host.gallery(picture(0xff0000).getPath(), picture(0x00ff00).getPath());
        Activity home = Courier.home();
        Activity login = signIn(server, home, "wx-c1");
        assertTrue(login.isFinishing());
        // Once the answer is read, the app's user map holds the openid from it.
        assertEquals("wx-c1", Database.USER_MAP.get("openid"));

        // An openid the backend does not know leads on from the sign-in screen to registration.
        Activity reg = Host.next(login);
        assertTrue(String.valueOf(reg), reg instanceof ExpressEditPersonalInfoTestActivity);
        // The nickname comes from the sign-in answer, and the sex starts as 男.
        assertTrue(Host.screen(reg), Host.screen(reg).contains("李师傅 | 性别 | 男"));
        Host.type(reg, "请输入手机号", "13900000031");
        Host.click(reg, "获取验证码");
        // Asking for a code starts a countdown, and 59 seconds is its first shown value.
        assertTrue(Host.screen(reg), Host.screen(reg).contains("59秒后重新获取"));
        // The backend keeps each issued code under 1318, the phone and courier joined by '|'. The
        // test reads the code from there instead of receiving an SMS.
        String code = server.data().getAsJsonObject("smsCodes").get("1318|13900000031|courier").getAsString();
        Host.type(reg, "请输入验证码", code);
        Host.click(reg, "男");
        // Choosing 女 here is why the stored sex is 2 below.
        Host.click(Host.popup(), "女");

        ((RecyclerView) reg.findViewById(R.id.image_pickeer_recycler_view)).getChildAt(0).performClick();
        // The first picker cell opens the album.
        Activity photos = Host.next(reg);
        assertTrue(String.valueOf(photos), photos instanceof PhotosActivity);
        // This gives the album time to fill its grid before its children are read.
        Host.run(300);
        GridView grid = (GridView) photos.findViewById(R.id.album_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Host.click(photos, "已完成(2/2)");
        // After picking two pictures there are three items: the two pictures plus the first cell,
        // which stays in the list.
        assertEquals(3, ((RecyclerView) reg.findViewById(R.id.image_pickeer_recycler_view)).getAdapter().getItemCount());

        Host.click(reg, "提交");
        // The submit uploads the pictures and waits for the server, so the test waits up to 10
        // seconds for the screen to close.
        Host.until(() -> reg.isFinishing(), 10000);
        // The message carries the latest toast and the screen text, so a refused submit shows its
        // reason.
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + Host.screen(reg), reg.isFinishing());
        JsonObject courier = ShopServer.find(server.list("couriers"), "openid", "wx-c1");
        // The sex is stored as 2 for the 女 chosen above.
        assertEquals("[李师傅, 2, 13900000031]", "[" + courier.get("nickname").getAsString() + ", " + courier.get("sex").getAsString()
                + ", " + courier.get("phone").getAsString() + "]");
        // The picture addresses are stored as one ';'-separated string. Each one is fetched and
        // must return at least one byte.
        String[] pics = courier.get("idcardpic").getAsString().split(";");
        assertEquals(2, pics.length);
        for (String pic : pics) {
            try (InputStream in = new URL(pic).openStream()) {
                assertTrue(pic, in.read() != -1);
            }
        }

        Host.back(home);
        Host.run(1000);
        // Back on home, the courier tab replaces the sign-in prompt with the four order tabs.
        assertTrue(Host.screen(home), Host.screen(home).contains("待抢单 | 待取货 | 配送中 | 已完成"));
        assertFalse(Host.texts(home).contains("请先使用微信登录"));
    }

    /**
     * Cancelled in WeChat: the wait ends and nobody is signed in. A courier who registered before goes straight on to
     * the orders, and a new start of the app signs the courier in again from what it kept.
     */
    @Test
    public void cancelledSignInRegisteredCourierAndRestart() throws Exception {
        ShopServer server = Courier.backend();
        Courier.installWeChat();
        Activity home = Courier.home();
        Activity login = signIn(server, home, null);
        // After a cancelled answer, IS_WEIXIN_LOGIN holds 4 and no user map is set.
        assertEquals(4, Database.IS_WEIXIN_LOGIN);
        assertNull(Database.USER_MAP);
        assertFalse(login.isFinishing());
        // The waiting dialog is closed and the login screen stays open, so the second tap below
        // works.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Host.click(login, "微信登录");
        Courier.weChatAnswers(server, login, "wx-c2");
        Host.run(5200);
        assertTrue(login.isFinishing());
        // Drains every activity started from the login screen. None has a component, so a
        // registered courier is not sent to registration.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNull(String.valueOf(next), next.getComponent());
        }
        Host.back(home);
        Host.run(1000);
        // The registered courier's first order page shows the order's address.
        assertTrue(Host.texts(Courier.page(home, 0)).toString(), Host.texts(Courier.page(home, 0)).contains("建国路88号1单元101"));

        // The restart starts the app afresh. Without another sign-in, the user map comes back with
        // the openid and the token the server holds for it.
        Courier.restart();
        Activity again = Courier.home();
        assertEquals("wx-c2", Database.USER_MAP.get("openid"));
        assertEquals(ShopServer.s(Courier.courier(server, "wx-c2"), "token"), Database.USER_MAP.get("token"));
        assertTrue(Host.texts(Courier.page(again, 0)).toString(), Host.texts(Courier.page(again, 0)).contains("建国路88号1单元101"));
    }
}
