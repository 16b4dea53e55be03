// Stand-in for the AMap map SDK (not served by any registry): a marker kept by the map stand-in.
package com.amap.api.maps.model;

public class Marker {

    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
