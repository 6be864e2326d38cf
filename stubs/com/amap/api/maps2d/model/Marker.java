// Stand-in for the AMap 2D map's marker (com.amap.api.maps2d.model.Marker): one marker placed on
// the map from its options.
package com.amap.api.maps2d.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
