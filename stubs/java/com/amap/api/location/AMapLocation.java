// Stand-in for the AMap location SDK (not served in this API): a platform fix with the city and
// address that LocationManagerProxy looked up for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String city;
    private final String address;
    private final AMapLocException exception;

    public AMapLocation(Location fix, String city, String address, int errorCode) {
        super(fix);
        this.city = city;
        this.address = address;
        this.exception = new AMapLocException(errorCode);
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
