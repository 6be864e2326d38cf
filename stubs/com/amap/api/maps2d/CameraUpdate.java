// Stand-in for the AMap 2D map's camera move (com.amap.api.maps2d.CameraUpdate).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
