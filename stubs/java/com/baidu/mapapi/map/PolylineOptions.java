// Stand-in for the Baidu map SDK's PolylineOptions: a line to draw on the map (drawn by no one here).
package com.baidu.mapapi.map;

public class PolylineOptions extends OverlayOptions {
}
