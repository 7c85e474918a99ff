// Stand-in for the Baidu location SDK's LocationClient (a device service).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * It reports the host's own position. After start() it reads the last known location of the
 * Android LocationManager (GPS if opened, then network provider), else the system properties
 * baidu.lat/baidu.lng, else "no fix" (4.9E-324), and the address parts from the Android Geocoder
 * when asked for (else from the system properties baidu.city/baidu.district/baidu.street); it reports on the main looper, once, or every scan span while started.
 * Coordinates are reported as the host gives them (no datum shift).
 */
public class LocationClient {

    private static final double NO_FIX = 4.9E-324;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation locate() {
        Location last = option.openGps ? lastKnown(LocationManager.GPS_PROVIDER) : null;
        if (last == null) {
            last = lastKnown(LocationManager.NETWORK_PROVIDER);
        }
        double lat = NO_FIX;
        double lng = NO_FIX;
        float radius = 0;
        if (last != null) {
            lat = last.getLatitude();
            lng = last.getLongitude();
            radius = last.getAccuracy();
        } else if (System.getProperty("baidu.lat") != null && System.getProperty("baidu.lng") != null) {
            lat = Double.parseDouble(System.getProperty("baidu.lat"));
            lng = Double.parseDouble(System.getProperty("baidu.lng"));
        }
        Address address = null;
        if (option.isNeedAddress && lat != NO_FIX && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(lat, lng, 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (IOException e) {
                // 无法取得地址时只报告坐标
            }
        }
        if (address == null) {
            return new BDLocation(lat, lng, radius, System.getProperty("baidu.city"), System.getProperty("baidu.district"),
                    System.getProperty("baidu.street"), null);
        }
        return new BDLocation(lat, lng, radius, address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare());
    }

    private Location lastKnown(String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager == null ? null : manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            // 未获定位权限
            return null;
        }
    }
}
