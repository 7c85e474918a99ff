// Stand-in for the Baidu bike navigation SDK's BikeNaviLauchParam: start and end point of a ride.
package com.baidu.mapapi.bikenavi.params;

import com.baidu.mapapi.model.LatLng;

public class BikeNaviLauchParam {

    private LatLng stPt;
    private LatLng endPt;

    public BikeNaviLauchParam stPt(LatLng stPt) {
        this.stPt = stPt;
        return this;
    }

    public BikeNaviLauchParam endPt(LatLng endPt) {
        this.endPt = endPt;
        return this;
    }

    public LatLng getStPt() {
        return stPt;
    }

    public LatLng getEndPt() {
        return endPt;
    }
}
