/*
 * Declares callbacks for location updates and for provider enable, disable and status changes, as
 * android.location.LocationListener does.
 */
package com.belrerel.store.ui.activity.express;

import android.location.Location;
import android.os.Bundle;

public interface BDLocationListener {
    void onLocationChanged(Location location);

    void onProviderDisabled(String provider);

    void onProviderEnabled(String provider);

    void onStatusChanged(String provider, int status, Bundle extras);
}
