// Stand-in for the AMap map SDK (a renderer): draws nothing; its my-location layer activates the
// location source and keeps the last fix that it was given.
package com.amap.api.maps;

import android.location.Location;

public class AMap {
    private LocationSource locationSource;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener myLocationListener = location -> myLocation = location;

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(myLocationListener);
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationType(int type) {
        // how the map follows the fix: nothing is drawn here
    }

    public Location getMyLocation() {
        return myLocation;
    }
}
