package com.belrerel.store.buy;

import android.app.Activity;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/** Steps the buy tests share: waiting for the app, the logged-in user, the stand-in's state. */
final class Buy {

    private Buy() {
    }

    /** Logged in as LoginActivity does (the test's subject is elsewhere). */
    static void login(String phone, String password) {
        Host.login(RuntimeEnvironment.getApplication(), phone, password);
        Host.until(() -> Database.USER_MAP != null, 5000);
    }

    /** The screen `from` starts next, once it has started one. */
    static Activity next(Activity from) {
        Activity[] a = new Activity[1];
        Host.until(() -> (a[0] = Host.next(from)) != null, 5000);
        if (a[0] == null) {
            throw new AssertionError("nothing opened from " + from.getClass().getSimpleName() + ": " + Host.screen(from));
        }
        Host.run(500);
        return a[0];
    }

    /** Waits until the screen shows `text`. */
    static void shows(Activity a, String text) {
        Host.until(() -> Host.texts(a).contains(text), 5000);
        if (!Host.texts(a).contains(text)) {
            throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + Host.screen(a));
        }
    }

    /** Waits until the screen's texts, joined by " | ", hold `part`. */
    static void showsPart(Activity a, String part) {
        Host.until(() -> Host.screen(a).contains(part), 5000);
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
}
