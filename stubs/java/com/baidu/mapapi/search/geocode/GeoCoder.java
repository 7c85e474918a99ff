// Stand-in for the Baidu map search SDK's GeoCoder (a map service).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * A reverse geocode answers, on the main looper, with the point it was given and an address
 * written from its coordinates (there is no address database here).
 */
public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng location = option.location;
        String address = location == null ? null
                : String.format(Locale.US, "%.6f,%.6f", location.latitude, location.longitude);
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(location, address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
