// Stand-in for the AMap search SDK (not served by any registry): one point of interest of the
// local POI table (LocalData).
package com.amap.api.services.core;

/**
 * Holds only the fields set here. The SDK's PoiItem also carries a POI id and more, filled from
 * the AMap service's reply.
 */
public class PoiItem {

    private final String title;
    private final String typeDes;
    private final LatLonPoint point;
    private final String cityName;
    private final String adName;
    private final String adCode;
    private final String snippet;

    public PoiItem(String title, String typeDes, LatLonPoint point, String cityName, String adName,
                   String adCode, String snippet) {
        this.title = title;
        this.typeDes = typeDes;
        this.point = point;
        this.cityName = cityName;
        this.adName = adName;
        this.adCode = adCode;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getSnippet() {
        return snippet;
    }
}
