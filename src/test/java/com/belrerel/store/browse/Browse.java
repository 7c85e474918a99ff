package com.belrerel.store.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belrerel.store.Host;
import com.belrerel.store1318.R;

/** Steps shared by the browse tests: the home screen, a view of a class, scrolling a list to its end. */
final class Browse {

    private Browse() {
    }

    /** The app from its launcher to the home screen on a later run (guide pages seen), once the home has loaded. */
    static Activity home() {
        Activity home = Host.laterRun(null, null);
        Host.until(() -> Host.texts(home).contains("我的"), 8000);
        // the user skips the splash ad rather than wait for its countdown
        View skip = home.findViewById(R.id.btn_skip_ad);
        if (skip.isShown()) {
            skip.performClick();
        }
        Host.run(1000);
        return home;
    }

    /** The screen the last tap opened, after it has loaded. */
    static Activity opened(Activity from) {
        Activity next = Host.next(from);
        Host.run(1000);
        return next;
    }

    /** The first shown view of that class under `v`. */
    static <T extends View> T find(View v, Class<T> cls) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user flings the list to its end and it comes to rest there (the tall test screen shows every row). */
    static void scrollToEnd(ListView list) {
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.run(800);
    }
}
