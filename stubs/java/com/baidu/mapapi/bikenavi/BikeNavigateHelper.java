// Stand-in for the Baidu bike navigation SDK's BikeNavigateHelper (a navigation engine, not rebuilt).
package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLauchParam;
import com.baidu.mapapi.model.LatLng;

/**
 * The engine starts at once; a route plan succeeds when both points are real coordinates (not
 * missing, not 0,0 and not the "no fix" 4.9E-324) and fails otherwise; answers come on the main
 * looper. The navigation view is a plain empty view and no guidance events are produced.
 */
public class BikeNavigateHelper {

    private static final BikeNavigateHelper INSTANCE = new BikeNavigateHelper();

    private BikeNaviLauchParam routeParam;
    private IBTTSPlayer ttsPlayer;
    private IBRouteGuidanceListener guidanceListener;
    private boolean navigating;

    public static BikeNavigateHelper getInstance() {
        return INSTANCE;
    }

    public void initNaviEngine(Activity activity, final IBEngineInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.engineInitSuccess();
            }
        });
    }

    public void routePlanWithParams(final BikeNaviLauchParam param, final IBRoutePlanListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRoutePlanStart();
                if (isPoint(param.getStPt()) && isPoint(param.getEndPt())) {
                    routeParam = param;
                    listener.onRoutePlanSuccess();
                } else {
                    listener.onRoutePlanFail(BikeRoutePlanError.INVALID_POINT);
                }
            }
        });
    }

    private static boolean isPoint(LatLng p) {
        return p != null && p.latitude != 4.9E-324 && p.longitude != 4.9E-324
                && !(p.latitude == 0 && p.longitude == 0)
                && Math.abs(p.latitude) <= 90 && Math.abs(p.longitude) <= 180;
    }

    public View onCreate(Activity activity) {
        return new View(activity);
    }

    public void startBikeNavi(Activity activity) {
        navigating = true;
    }

    public void setTTsPlayer(IBTTSPlayer player) {
        ttsPlayer = player;
    }

    public void setRouteGuidanceListener(Activity activity, IBRouteGuidanceListener listener) {
        guidanceListener = listener;
    }

    public void resume() {
    }

    public void quit() {
        navigating = false;
        guidanceListener = null;
    }
}
