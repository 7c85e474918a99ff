// Stand-in for the Baidu map SDK's BaiduMap (the map of a MapView, a renderer).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * It keeps what it is given (my-location data and mode, map status, overlays, info window).
 * Markers and the info window are shown as plain views in the MapView (not placed by coordinates);
 * a marker view's click goes to the marker click listener, and each status change is reported to
 * the status change listener.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private MapStatus mapStatus = new MapStatus(null, 12f);
    private InfoWindow infoWindow;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Only stored; the SDK would draw a location dot from it.
     */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /**
     * Sets the status at once and reports start, change and finish in one posted step; the SDK
     * animates and reports changes over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
        final MapStatus status = mapStatus;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(status);
                    statusChangeListener.onMapStatusChange(status);
                    statusChangeListener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    /**
     * Non-marker options draw nothing and give an empty overlay; the SDK renders polylines,
     * circles and other overlays.
     */
    public Overlay addOverlay(OverlayOptions options) {
        if (!(options instanceof MarkerOptions)) {
            return new Overlay(null);
        }
        MarkerOptions markerOptions = (MarkerOptions) options;
        ImageView view = new ImageView(mapView.getContext());
        if (markerOptions.icon != null) {
            if (markerOptions.icon.bitmap != null) {
                view.setImageBitmap(markerOptions.icon.bitmap);
            } else {
                view.setImageResource(markerOptions.icon.resourceId);
            }
        }
        final Marker marker = new Marker(view, markerOptions.position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        mapView.addView(view);
        return marker;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
