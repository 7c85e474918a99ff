package com.belrerel.store.dist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belrerel.store.Host;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.ui.activity.HomeActivity;
import com.belrerel.store.ui.activity.WelcomeActivity;
import com.belrerel.store.ui.fragment.FragmentHome;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.List;

/** The user's path for the distribution and franchise tests: the launcher with a saved account, then the my tab. */
final class Dist {

    private Dist() {
    }

    /** From the launcher (guide pages seen, account saved, so the app logs in by itself) to the home screen's my tab. */
    static Activity myTab(String phone, String pwd) {
        FragmentHome.ShoppingCartViewList.clear();
        FragmentHome.pCenterColumnViewList.clear();
        FragmentHome.pCenterOrderColumnViewList.clear();
        FragmentHome.pCWalletList.clear();
        PreferenceHelper.getMyPreference().getEditor().putString("GuidePage", Constant.VERSIONNAME)
                .putString("phone_account", phone).putString("pwd_account", pwd).commit();
        Activity welcome = Host.launch(WelcomeActivity.class, null);
        Activity home = null;
        for (int i = 0; i < 40 && home == null; i++) {
            Host.run(250);
            home = Host.next(welcome);
        }
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
        Host.run(1000);
        Host.click(home, "我的");
        Host.run(500);
        return home;
    }

    /** Clicks `text` on `from` and returns the screen that opens, once it has loaded. */
    static Activity open(Activity from, String text) {
        Host.click(from, text);
        Activity next = Host.next(from);
        assertTrue("\"" + text + "\" opened nothing: " + Host.screen(from), next != null);
        Host.run(800);
        return next;
    }

    static void assertShows(Activity a, String... texts) {
        String shown = Host.screen(a);
        assertTrue(a.getClass().getSimpleName() + ": " + shown, shown.contains(String.join(" | ", texts)));
    }

    static void assertShowsAll(Activity a, String... texts) {
        List<String> shown = Host.texts(a);
        for (String t : texts) {
            assertTrue("\"" + t + "\" not on " + a.getClass().getSimpleName() + ": " + shown, shown.contains(t));
        }
    }

    /** What a generated QR image reads (its transparent background shows the white screen). */
    static String qr(ImageView image) throws Exception {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = 0; i < px.length; i++) {
            px[i] = (px[i] >>> 24) == 0 ? 0xFFFFFFFF : px[i];
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
