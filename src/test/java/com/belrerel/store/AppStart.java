package com.belrerel.store;

import android.app.Activity;

import com.belrerel.store.ui.activity.WelcomeActivity;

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
        Host.passGuide(screen);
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
