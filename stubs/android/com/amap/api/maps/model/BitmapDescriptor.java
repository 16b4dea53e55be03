// Stand-in for the AMap map SDK (not served by any registry): a marker icon, kept as a reference.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
