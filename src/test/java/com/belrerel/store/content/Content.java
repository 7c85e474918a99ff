package com.belrerel.store.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.HomeActivity;

import org.robolectric.RuntimeEnvironment;

/** The content tests' steps: the home screen and views in it. */
final class Content {

    private Content() {
    }

    /** The home screen as the welcome screen opens it. */
    static Activity home() {
        Activity home = Host.launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Host.run(1500);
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
}
