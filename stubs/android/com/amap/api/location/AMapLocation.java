// Stand-in for the AMap location SDK (not served by any registry): a device fix as the app reads
// it. AMapLocationClient reports the fix set with AMapLocationClient.setDeviceLocation. A test may
// give a fix the SDK's error code and text (setErrorCode/setErrorInfo) to stand for a failed one.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private String city;
    private String poiName;
    private String adCode;
    private String address;
    private int errorCode;
    private String errorInfo = "success";

    /** A fix with its reverse-geocoded address (what setNeedAddress(true) asks for). */
    public AMapLocation(double latitude, double longitude, String city, String adCode, String poiName,
                        String address) {
        super("lbs");
        setLatitude(latitude);
        setLongitude(longitude);
        this.city = city;
        this.adCode = adCode;
        this.poiName = poiName;
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
