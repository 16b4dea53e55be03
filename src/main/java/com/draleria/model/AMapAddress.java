/*
 * Holds one picked location: latitude and longitude as doubles, plus an address and a POI name. It
 * can be built empty and filled through setters, or filled in one constructor call.
 */
package com.draleria.model;

/**
 * 选中的位置（EVENT_10）：POI 名称、地址和经纬度。
 */
public class AMapAddress {

    private double latitude;
    private double longitude;
    private String address;
    private String poiName;

    public AMapAddress() {
    }

    /**
     * Argument order is latitude, longitude, address, poiName. Swapping the two doubles still
     * compiles, so check call sites.
     */
    public AMapAddress(double latitude, double longitude, String address, String poiName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.poiName = poiName;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
