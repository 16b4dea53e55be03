// Stand-in for the AMap geocoder (not served by any registry): a small working replacement over
// the local area and POI table (LocalData). A name gives the areas (cities, districts) called so,
// then the POIs whose title contains it, within the query's city; the reply (never null) comes on
// the main thread with rCode 1000, as the SDK's does.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LocalData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final GeocodeResult result = new GeocodeResult(query, geocode(query));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, 1000);
                }
            }
        });
    }

    private static List<GeocodeAddress> geocode(GeocodeQuery query) {
        List<GeocodeAddress> found = new ArrayList<>();
        String name = query.getLocationName().trim();
        if (name.isEmpty()) {
            return found;
        }
        for (LocalData.Area area : LocalData.AREAS) {
            boolean sameName = area.name.equals(name) || area.name.replaceAll("[市区]$", "").equals(name);
            if (sameName && LocalData.inCity(area.cityName, area.adCode, query.getCity())) {
                found.add(new GeocodeAddress(area.centre, area.adCode));
            }
        }
        for (PoiItem poi : LocalData.POIS) {
            if (poi.getTitle().contains(name) && LocalData.inCity(poi, query.getCity())) {
                found.add(new GeocodeAddress(poi.getLatLonPoint(), poi.getAdCode()));
            }
        }
        return found;
    }
}
