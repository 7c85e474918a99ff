package com.belrerel.store;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belrerel.store.ui.activity.WelcomeActivity;
import com.belrerel.store1318.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the backend stand-in on the `shop.port` setting, then the app from its launcher on its host,
 * followed to the home screen, whose texts are printed: first as a first run (through the guide pages), then
 * started again as a later run (guide done: the welcome screen goes on by itself).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @After
    public void stop() {
        Host.stopBackend();
    }

    @Test
    public void start() throws Exception {
        Host.backend(Integer.getInteger("shop.port", 18318));
        System.out.println("-- first run");
        follow(Host.launch(WelcomeActivity.class, null));
        System.out.println("-- later run");
        follow(Host.launch(WelcomeActivity.class, null));
    }

    private static void follow(Activity screen) {
        Host.run(4000);
        show(screen);
        ViewPager guide = (ViewPager) screen.findViewById(R.id.welcome_page);
        if (guide.getVisibility() == View.VISIBLE) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            Host.run(500);
            show(screen);
            screen.findViewById(R.id.the_comeon).performClick();
            Host.run(500);
        }
        Activity next;
        while ((next = Host.next(screen)) != null) {
            screen = next;
            Host.run(3000);
            show(screen);
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + Host.screen(screen));
    }
}
