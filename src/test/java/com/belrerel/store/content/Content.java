package com.belrerel.store.content;

import android.app.Activity;
import android.view.View;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.HomeActivity;


/** The content tests' steps: the home screen and views in it. */
final class Content {

    private Content() {
    }

    /** The home screen as the welcome screen opens it. */
    static Activity home() {
        Activity home = Host.open(HomeActivity.class);
        Host.run(1500);
        return home;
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
