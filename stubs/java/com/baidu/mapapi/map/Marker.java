// Stand-in for the Baidu map SDK's Marker: a marker on the map, shown as a plain image view.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private final LatLng position;

    Marker(View view, LatLng position) {
        super(view);
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
