// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation): an Android
// Location with its street address and an error report.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String address;
    private final AMapLocException exception;

    AMapLocation(Location location, String address) {
        super(location);
        this.address = address;
        this.exception = new AMapLocException(AMapLocException.ERROR_CODE_NONE, "ok");
    }

    AMapLocation(String provider, int errorCode, String message) {
        super(provider);
        this.address = null;
        this.exception = new AMapLocException(errorCode, message);
    }

    public String getAddress() {
        return address;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
