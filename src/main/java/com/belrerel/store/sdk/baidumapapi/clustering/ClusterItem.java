package com.belrerel.store.sdk.baidumapapi.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * 可聚合的地图标注点
 */
public interface ClusterItem {

    /**
     * 标注点的经纬度
     */
    LatLng getPosition();

    /**
     * 单独显示时的标注图标
     */
    BitmapDescriptor getBitmapDescriptor();

    /**
     * 标注点的序号
     */
    int getItemNum();
}
