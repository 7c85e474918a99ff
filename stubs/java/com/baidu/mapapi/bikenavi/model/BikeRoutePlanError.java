// Stand-in for the Baidu bike navigation SDK's BikeRoutePlanError: why a route could not be planned.
package com.baidu.mapapi.bikenavi.model;

public enum BikeRoutePlanError {
    /** 起点或终点不是有效坐标 */
    INVALID_POINT
}
