// Stand-in for the AMap location SDK: asks the platform's LocationManager (network provider) for
// fixes and turns each into an AMapLocation whose city and address come from the Geocoder; a fix
// for which no address is found carries a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    public static final int ERROR_NO_ADDRESS = 33;

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();

    private LocationManagerProxy(Context context) {
        this.geocoder = new Geocoder(context);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** The provider name is AMap's ("lbs"); fixes come from the platform's network provider. */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        LocationListener platform = fix -> listener.onLocationChanged(toAMapLocation(fix));
        listeners.put(listener, platform);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, platform,
                Looper.getMainLooper());
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener platform = listeners.remove(listener);
        if (platform != null) {
            locationManager.removeUpdates(platform);
        }
    }

    public void destroy() {
        for (LocationListener platform : listeners.values()) {
            locationManager.removeUpdates(platform);
        }
        listeners.clear();
    }

    public void destory() {
        destroy();
    }

    private AMapLocation toAMapLocation(Location fix) {
        try {
            List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                return new AMapLocation(fix, a.getLocality(), a.getAddressLine(0), 0);
            }
        } catch (IOException e) {
            // no address: reported through the error code below
        }
        return new AMapLocation(fix, "", "", ERROR_NO_ADDRESS);
    }
}
