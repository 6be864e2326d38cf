// Stand-in for the Easemob chat SDK's coordinate pair (com.easemob.util.LatLng).
package com.easemob.util;

public class LatLng {

    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
