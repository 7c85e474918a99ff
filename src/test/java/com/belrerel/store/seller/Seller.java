package com.belrerel.store.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrerel.store.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The seller tests' steps: the shopkeeper's login, waiting for screens and toasts. */
final class Seller {

    static final String SHOPKEEPER = "13800000021";

    private Seller() {
    }

    /** Logged in as the shopkeeper, as LoginActivity does. */
    static void shopkeeper() {
        Host.login(RuntimeEnvironment.getApplication(), SHOPKEEPER, "123456");
    }

    /** Waits until the screen shows these texts, in this order. */
    static void shows(Activity a, String texts) {
        assertTrue(Host.screen(a), Host.until(() -> Host.screen(a).contains(texts), 10000));
    }

    /** Waits for the screen `from` starts next (after the app's request is answered), started as Host.next does. */
    static Activity next(Activity from) {
        Activity[] next = new Activity[1];
        assertTrue("nothing started from " + from, Host.until(() -> next[0] != null || (next[0] = Host.next(from)) != null, 10000));
        return next[0];
    }

    /** Waits for this toast; a later wait sees only toasts shown after it. */
    static void toast(String text) {
        Host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }
}
