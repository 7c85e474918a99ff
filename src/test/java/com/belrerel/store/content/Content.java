package com.belrerel.store.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import shopstub.ShopServer;

/** The content tests' host steps: the home screen, and the host's media player set up for the stand-in's videos. */
final class Content {

    private Content() {
    }

    /** The home screen as the welcome screen opens it. */
    static Activity home() {
        Activity home = Host.launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Host.run(2000);
        return home;
    }

    /** The first shown view with that id under `v` (hidden tabs hold views with the same ids). */
    static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view with that id in the list row that shows `text` (e.g. a goods row's add button). */
    static void clickInRow(Activity a, String text, int id) {
        View row = Host.withText(a.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        Host.run(700);
    }

    /** The host's media player knows the stand-in's video addresses (short videos and video news): 60 s each, ready after 200 ms. */
    static void videos(ShopServer server) {
        String base = "http://127.0.0.1:" + server.port();
        for (JsonElement e : server.list("videos")) {
            media(base, e.getAsJsonObject().get("link").getAsString());
        }
        for (JsonElement e : server.list("news")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("ntype").getAsString().equals("6")) {
                media(base, n.get("content").getAsString());
            }
        }
    }

    private static void media(String base, String link) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link.replace("{base}", base)), new ShadowMediaPlayer.MediaInfo(60000, 200));
    }
}
