// Stand-in for the AMap search SDK (not served by any registry): a geocoding request, name within
// city (empty: anywhere). Equal by value.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName == null ? "" : locationName;
        this.city = city == null ? "" : city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeocodeQuery && locationName.equals(((GeocodeQuery) o).locationName)
                && city.equals(((GeocodeQuery) o).city);
    }

    @Override
    public int hashCode() {
        return (locationName + "|" + city).hashCode();
    }
}
