package com.belrerel.store.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.AccountManagementActivity;
import com.belrerel.store.ui.activity.ShearPicturesActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * ACC-6: the account screen as the "my" tab opens it (Intent of ColumnViewPersonalCenter.startIntent), logged in
 * as LoginActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    private static Activity account(String phone, String password) {
        Host.login(RuntimeEnvironment.getApplication(), phone, password);
        return Host.launch(AccountManagementActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountManagementActivity.class));
    }

    /** A new nickname keeps the gender; a new gender shows after the screen logs in again. */
    @Test
    public void editNicknameAndGender() throws Exception {
        ShopServer server = Host.backend();
        JsonObject user = server.data().getAsJsonArray("users").get(1).getAsJsonObject();
        Activity a = account("13800000002", "654321");
        assertTrue(Host.screen(a), Host.screen(a).contains("昵称 | 小红 | 性别 | 女"));

        Host.click(a, "昵称");
        Host.click(Host.popup(), "确定");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) Host.popup().findViewById(R.id.name)).setText("红红");
        Host.click(Host.popup(), "确定");
        Host.run(500);
        assertEquals("红红", user.get("nick").getAsString());
        assertEquals("2", user.get("sex").getAsString());
        assertTrue(Host.screen(a), Host.screen(a).contains("昵称 | 红红 | 性别 | 女"));

        Host.click(a, "性别");
        Host.click(Host.popup(), "男");
        Host.run(500);
        assertEquals("1", user.get("sex").getAsString());
        assertTrue(Host.screen(a), Host.screen(a).contains("昵称 | 红红 | 性别 | 男"));
    }

    /**
     * The avatar is picked and cropped, but the OSS SDK cannot upload on this host (Robolectric counts every
     * resolvable host name as an IP address, and for those the SDK needs a Host header the app does not set):
     * the screen says so and the profile keeps its avatar.
     */
    @Test
    public void avatarUploadFailureIsReported() throws Exception {
        ShopServer server = Host.backend();
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        String clogo = user.get("clogo").getAsString();
        Activity a = account("13800000001", "123456");
        Host.click(a, "头像");
        Host.click(Host.popup(), "从相册选择");
        Activity shear = Host.next(a);
        assertTrue(shear instanceof ShearPicturesActivity);
        Intent pick = shadowOf(shear).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        File png = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(shear).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Host.click(shear, "确定");
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Host.run(500); // the SDK retries twice before it gives up
        }
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(clogo, user.get("clogo").getAsString());
    }
}
