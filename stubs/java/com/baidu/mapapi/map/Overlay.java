// Stand-in for the Baidu map SDK's Overlay: something added to the map; remove() takes it off again.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

public class Overlay {

    final View view;

    Overlay(View view) {
        this.view = view;
    }

    public void remove() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
