// Stand-in for the AMap geocoder (not served by any registry): a small working replacement over
// the local area and POI table (LocalData). A name gives the areas (cities, districts) called so,
// then the POIs whose title contains it, within the query's city; the reply comes on the main
// thread with rCode 1000, as the SDK's does. Only a test's own GeocodeSearch.setResultCode(code)
// makes the replies fail as the SDK's do without network: that code and a null result.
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

    private static int resultCode = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    /** The setting: the rCode of the replies from now on (other than 1000: a failed, null result). */
    public static void setResultCode(int code) {
        resultCode = code;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final int code = resultCode;
        final GeocodeResult result = code == 1000 ? new GeocodeResult(query, geocode(query)) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, code);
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
