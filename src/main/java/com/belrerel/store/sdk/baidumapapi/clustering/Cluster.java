/*
 * Holds the items that ClusterManager merged into one marker; the manager fills the
 * package-private list directly.
 */
package com.belrerel.store.sdk.baidumapapi.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组相互靠近的标注点，位置取各点经纬度的平均值
 */
public class Cluster<T extends ClusterItem> {

    final List<T> items = new ArrayList<T>();

    /**
     * 组内标注点个数
     */
    public int getSize() {
        return items.size();
    }

    LatLng getPosition() {
        double lat = 0, lng = 0;
        for (T item : items) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        // (30, 120) and (32, 122) average to (31, 121). An empty list divides zero by zero and
        // gives NaN.
        return new LatLng(lat / items.size(), lng / items.size());
    }
}
