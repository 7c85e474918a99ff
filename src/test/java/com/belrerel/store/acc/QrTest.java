/*
 * Tests the about screen's QR image and the scan screen against the local backend. about opens the
 * settings screen and follows its 关于我们 row. invitationQr calls it before and after Host.login to
 * compare the decoded QR text. scanAndShare goes from the home title bar's 扫一扫 to the scan screen
 * and fills in the capture screen by hand. It then feeds the capture's result back to the scan
 * screen through receiveResult before sharing it.
 */
package com.belrerel.store.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.HomeActivity;
import com.belrerel.store.ui.activity.SetUpActivity;
import com.belrerel.store1318.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** ACC-8 and ACC-9: the about screen's QR (from the settings screen) and the scan screen (from the home title bar). */
@RunWith(RobolectricTestRunner.class)
public class QrTest {

    /**
     * Runs after every test so the backend never carries over into the next one.
     */
    @After
    public void stop() {
        Host.stopBackend();
    }

    /**
     * Opens a fresh settings screen on each call, so the about screen reflects the login state at
     * that moment.
     */
    private static Activity about() {
        Activity setup = Host.open(SetUpActivity.class);
        Host.click(setup, "关于我们");
        Activity about = Host.next(setup);
        Host.run(500);
        return about;
    }

    /** Logged out the QR is the app's download link; logged in it is the user's invitation link, with the code shown. */
    @Test
    public void invitationQr() throws Exception {
        ShopServer server = Host.backend();
        // Both expected links are built from the backend's own port.
        String base = "http://127.0.0.1:" + server.port();
        Activity about = about();
        // Host.qr decodes the image. Logged out, it holds only the apk link.
        assertEquals(base + "/download/1318.apk", Host.qr((ImageView) about.findViewById(R.id.iv_qr_image)));
        assertTrue(Host.screen(about), Host.screen(about).contains("扫描二维码下载App"));

        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        about = about();
        // After login, the same link gains the user's invitation code as a query parameter, and
        // the code also shows as text.
        assertEquals(base + "/download/1318.apk?invitation=A1B2C3", Host.qr((ImageView) about.findViewById(R.id.iv_qr_image)));
        assertTrue(Host.screen(about), Host.screen(about).contains("邀请码：A1B2C3"));
    }

    /** The scan screen hands back the typed text as "result"; it shows, and 分享 shares it. */
    @Test
    public void scanAndShare() throws Exception {
        Host.backend();
        Activity home = Host.open(HomeActivity.class);
        // Gives the home screen two seconds to load before its title-bar button is tapped.
        Host.run(2000);
        Host.click(home, "扫一扫");
        Activity qr = Host.next(home);
        Host.run(500);
        Host.click(qr, "扫描二维码");
        // The scan screen starts the capture for a result. That request's Intent is kept so the
        // result can be delivered to it later.
        Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
        Activity capture = Host.next(qr);
        Host.click(capture, "确定");
        // 确定 with nothing typed is refused and the capture screen stays open.
        assertEquals("二维码内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) capture.findViewById(R.id.capture_input)).setText("取货码 8866");
        Host.click(capture, "确定");
        assertTrue(capture.isFinishing());
        ShadowActivity captured = shadowOf(capture);
        assertEquals("取货码 8866", captured.getResultIntent().getStringExtra("result"));

        // Hands the capture's result code and Intent back to the scan screen for the request it
        // made.
        shadowOf(qr).receiveResult(scan, captured.getResultCode(), captured.getResultIntent());
        Host.run(300);
        assertTrue(Host.screen(qr), Host.screen(qr).endsWith("取货码 8866 | 我的二维码 | 分享"));
        Host.click(qr, "分享");
        // 分享 starts an Intent that wraps the share Intent in EXTRA_INTENT. Its text must begin
        // with the scanned text and a newline.
        Intent share = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("取货码 8866\n"));
    }
}
