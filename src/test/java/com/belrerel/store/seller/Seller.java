package com.belrerel.store.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrerel.store.Host;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The seller tests' steps: a screen from the Intent the app builds for it, list rows, toasts, what a QR reads. */
final class Seller {

    static final String SHOPKEEPER = "13800000021";

    private Seller() {
    }

    /** Logged in as the shopkeeper, as LoginActivity does. */
    static void shopkeeper() {
        Host.login(RuntimeEnvironment.getApplication(), SHOPKEEPER, "123456");
    }

    /** The screen the app opens with `new Intent(context, cls)` and these string extras (name, value, ...). */
    static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Host.launch(cls, intent);
    }

    /** The row of the screen's list that shows `text`. */
    static View row(Activity a, int listId, String text) {
        ListView rows = (ListView) a.findViewById(listId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Host.withText(rows.getChildAt(i), text) != null) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row with \"" + text + "\": " + Host.screen(a));
    }

    /** Lets the app run until `done` holds (at most 10 s). */
    static boolean until(BooleanSupplier done) {
        for (int t = 0; t < 10000 && !done.getAsBoolean(); t += 100) {
            Host.run(100);
        }
        return done.getAsBoolean();
    }

    /** Waits until the screen shows these texts, in this order. */
    static void shows(Activity a, String texts) {
        assertTrue(Host.screen(a), until(() -> Host.screen(a).contains(texts)));
    }

    /** Waits for the screen `from` starts next (after the app's request is answered), started as Host.next does. */
    static Activity next(Activity from) {
        Activity[] next = new Activity[1];
        assertTrue("nothing started from " + from, until(() -> next[0] != null || (next[0] = Host.next(from)) != null));
        return next[0];
    }

    /** Waits for this toast; a later wait sees only toasts shown after it. */
    static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /** What the QR code an image view shows reads (a transparent background counts as white). */
    static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = 0; i < px.length; i++) {
            px[i] = (px[i] >>> 24) == 0 ? 0xFFFFFFFF : px[i];
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
