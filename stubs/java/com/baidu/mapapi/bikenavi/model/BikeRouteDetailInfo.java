// Stand-in for the Baidu bike navigation SDK's BikeRouteDetailInfo: details of the planned route.
package com.baidu.mapapi.bikenavi.model;

public class BikeRouteDetailInfo {
}
