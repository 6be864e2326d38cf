// Stand-in for the AMap 2D map's camera move factory (com.amap.api.maps2d.CameraUpdateFactory).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
