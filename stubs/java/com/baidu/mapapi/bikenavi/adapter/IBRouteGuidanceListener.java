// Stand-in for the Baidu bike navigation SDK's IBRouteGuidanceListener: guidance events of a ride.
package com.baidu.mapapi.bikenavi.adapter;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.bikenavi.model.RouteGuideKind;

public interface IBRouteGuidanceListener {

    void onRouteGuideIconUpdate(Drawable icon);

    void onRouteGuideKind(RouteGuideKind routeGuideKind);

    void onRoadGuideTextUpdate(CharSequence roadGuideText, CharSequence totalRemainDist);

    void onRemainDistanceUpdate(CharSequence remainDistance);

    void onRemainTimeUpdate(CharSequence remainTime);

    void onGpsStatusChange(CharSequence offlineLocation, Drawable offlineLocationIcon);

    void onRouteFarAway(CharSequence distance, Drawable routeMarkerIcon);

    void onRoutePlanYawing(CharSequence currentDistance, Drawable yawingIcon);

    void onReRouteComplete();

    void onArriveDest();

    void onVibrate();

    void onGetRouteDetailInfo(BikeRouteDetailInfo bikeRouteDetailInfo);
}
