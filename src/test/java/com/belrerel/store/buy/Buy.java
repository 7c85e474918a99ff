package com.belrerel.store.buy;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/** Steps the buy tests share: waiting for the app, the logged-in user, the stand-in's state. */
final class Buy {

    private Buy() {
    }

    /** Lets the app run until `done` holds (at most `ms`). */
    static void until(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            Host.run(100);
        }
    }

    /** Logged in as LoginActivity does (the test's subject is elsewhere). */
    static void login(String phone, String password) {
        Host.login(RuntimeEnvironment.getApplication(), phone, password);
        until(() -> Database.USER_MAP != null, 5000);
    }

    /** The screen `from` starts next, once it has started one. */
    static Activity next(Activity from) {
        Activity[] a = new Activity[1];
        until(() -> (a[0] = Host.next(from)) != null, 5000);
        if (a[0] == null) {
            throw new AssertionError("nothing opened from " + from.getClass().getSimpleName() + ": " + Host.screen(from));
        }
        Host.run(500);
        return a[0];
    }

    /** Waits until the screen shows `text`. */
    static void shows(Activity a, String text) {
        until(() -> Host.texts(a).contains(text), 5000);
        if (!Host.texts(a).contains(text)) {
            throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + Host.screen(a));
        }
    }

    /** Waits until the screen's texts, joined by " | ", hold `part`. */
    static void showsPart(Activity a, String part) {
        until(() -> Host.screen(a).contains(part), 5000);
        if (!Host.screen(a).contains(part)) {
            throw new AssertionError("no \"" + part + "\" on " + a.getClass().getSimpleName() + ": " + Host.screen(a));
        }
    }

    static JsonObject user(ShopServer server, int i) {
        return server.data().getAsJsonArray("users").get(i).getAsJsonObject();
    }

    static JsonObject order(ShopServer server, String oid) {
        return ShopServer.find(server.list("orders"), "oid", oid);
    }

    /** The order created last. */
    static JsonObject newest(ShopServer server) {
        return server.list("orders").get(server.list("orders").size() - 1).getAsJsonObject();
    }

    /** The row of list `list` (under `root`) that shows `text`. */
    static View row(View root, int list, String text) {
        AdapterView<?> rows = (AdapterView<?>) root.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Host.withText(rows.getChildAt(i), text) != null) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row with \"" + text + "\": " + Host.texts(root));
    }
}
