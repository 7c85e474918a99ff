package com.belrerel.store.dist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrerel.store.Host;
import com.belrerel.store.ui.fragment.FragmentHome;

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
        Activity home = Host.laterRun(phone, pwd);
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
}
