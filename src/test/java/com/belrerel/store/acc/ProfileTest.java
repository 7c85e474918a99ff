/*
 * Exercises the account screen against the local backend: nickname and gender edits through its
 * popups, and an avatar upload through the gallery pick and crop screen. Each test logs in with
 * account, acts through Host's click and popup helpers, and checks both the user's JSON in
 * server.data() and the screen text. pickAndCrop is shared by the two upload tests. It answers the
 * crop screen's gallery request with a generated PNG, taps 确定, and waits for the toast that
 * reports the upload's outcome.
 */
package com.belrerel.store.acc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.AccountManagementActivity;
import com.belrerel.store.ui.activity.ShearPicturesActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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

    /**
     * Runs after every test so the backend never carries over into the next one.
     */
    @After
    public void stop() {
        Host.stopBackend();
    }

    /**
     * Logs in before opening, so the screen shows the given user's profile.
     */
    private static Activity account(String phone, String password) {
        Host.login(RuntimeEnvironment.getApplication(), phone, password);
        return Host.open(AccountManagementActivity.class);
    }

    /** A new nickname keeps the gender; a new gender shows after the screen logs in again. */
    @Test
    public void editNicknameAndGender() throws Exception {
        ShopServer server = Host.backend();
        // The user's JSON object is held directly, so changes the backend makes to it show without
        // re-reading.
        JsonObject user = server.data().getAsJsonArray("users").get(1).getAsJsonObject();
        Activity a = account("13800000002", "654321");
        assertTrue(Host.screen(a), Host.screen(a).contains("昵称 | 小红 | 性别 | 女"));

        // 确定 with the field still empty must be refused by a toast. The same popup is then reused
        // for the real entry.
        Host.click(a, "昵称");
        Host.click(Host.popup(), "确定");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) Host.popup().findViewById(R.id.name)).setText("红红");
        Host.click(Host.popup(), "确定");
        Host.run(500);
        // Changing the nickname must leave sex at 2, which the screen shows as 女.
        assertEquals("红红", user.get("nick").getAsString());
        assertEquals("2", user.get("sex").getAsString());
        assertTrue(Host.screen(a), Host.screen(a).contains("昵称 | 红红 | 性别 | 女"));

        // Choosing 男 must store sex 1, and the screen must show it after the update.
        Host.click(a, "性别");
        Host.click(Host.popup(), "男");
        Host.run(500);
        assertEquals("1", user.get("sex").getAsString());
        assertTrue(Host.screen(a), Host.screen(a).contains("昵称 | 红红 | 性别 | 男"));
    }

    /**
     * A picture from the host's gallery is cropped and uploaded to the OSS stand-in, which keeps its bytes; the
     * profile gets the object's address, and the account screen loads the avatar from there.
     */
    @Test
    public void avatarUpload() throws Exception {
        ShopServer server = Host.backend();
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        Activity a = account("13800000001", "123456");
        ShearPicturesActivity shear = pickAndCrop(a);
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        String clogo = user.get("clogo").getAsString();
        assertTrue(clogo, clogo.matches("http://localhost:\\d+/shop1318/1318/avatar_\\d+\\.jpg"));
        // The logged-in user held in Database.USER_MAP must carry the same address as the server.
        assertEquals(clogo, Database.USER_MAP.get("clogo"));
        File got = File.createTempFile("got", ".jpg");
        // Downloads the object over HTTP, so the comparison covers what the backend serves and not
        // only what it stored.
        try (InputStream in = new URL(clogo).openStream()) {
            Files.copy(in, got.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The crop screen's result carries the path of the file it produced. Those bytes must
        // match the download byte for byte.
        File sent = new File(shadowOf(shear).getResultIntent().getStringExtra("path"));
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(got.toPath()));
        // Back on the account screen, the image loader's memory cache must hold a key starting
        // with the new address. The longer run gives that load time to finish.
        Host.back(a);
        Host.run(1000);
        assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().keys().toString(),
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(clogo)));
    }

    /** The OSS stand-in refuses keys it does not know: the screen says the upload failed and the profile keeps its avatar. */
    @Test
    public void refusedUploadIsReported() throws Exception {
        ShopServer server = Host.backend();
        // Changing the access key id makes the upload get refused. clogo is read beforehand so the
        // test can show the failure left it unchanged.
        server.data().getAsJsonObject("ossAccount").addProperty("accessKeyId", "revoked");
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        String clogo = user.get("clogo").getAsString();
        pickAndCrop(account("13800000001", "123456"));
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(clogo, user.get("clogo").getAsString());
    }

    /** 头像 -> 从相册选择: the host's gallery answers with a picture made here; 确定 crops and uploads it. */
    private static ShearPicturesActivity pickAndCrop(Activity a) throws Exception {
        Host.click(a, "头像");
        Host.click(Host.popup(), "从相册选择");
        ShearPicturesActivity shear = (ShearPicturesActivity) Host.next(a);
        // The crop screen asks the gallery for a result, and that request's Intent must target
        // MediaStore's external images.
        Intent pick = shadowOf(shear).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // An 80 by 60 RGB image with one red pixel is written as PNG, giving the crop screen a
        // real picture to decode.
        File png = File.createTempFile("avatar", ".png");
        BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 10, 0xff0000);
        ImageIO.write(img, "png", png);
        // Delivers the file as the gallery's OK answer to that same request.
        shadowOf(shear).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Host.click(shear, "确定");
        // Waits up to five seconds for any toast; the callers then assert which message it was.
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return shear;
    }
}
