// Stand-in for the AMap POI search (not served by any registry): a small working replacement that
// searches the local POI table (LocalData) by keyword, city and search bound, and answers on the
// main thread with rCode 1000 (success), as the SDK does.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the fixed table in LocalData on the device, whereas the SDK's PoiSearch sends the query
 * to the AMap web service.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** keyword (empty: any), category (empty: any), city (name or adcode; empty: anywhere). */
        public Query(String queryString, String category, String city) {
            this.queryString = queryString == null ? "" : queryString;
            this.category = category == null ? "" : category;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getQueryString() {
            return queryString;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Query)) {
                return false;
            }
            Query q = (Query) o;
            return queryString.equals(q.queryString) && category.equals(q.category)
                    && city.equals(q.city) && pageSize == q.pageSize && pageNum == q.pageNum;
        }

        @Override
        public int hashCode() {
            return (queryString + "|" + category + "|" + city).hashCode() * 31 + pageSize * 7 + pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint centre;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint centre, int radiusMeters, boolean distanceSort) {
            this.centre = centre;
            this.radius = radiusMeters;
            this.distanceSort = distanceSort;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        // The whole search runs on the calling thread before the reply is posted. The SDK does its
        // network request off the caller's thread.
        final PoiResult result = new PoiResult(query, search());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The rCode is 1000 on every call here, even when nothing matches. The SDK
                    // reports an error code instead when its request fails.
                    listener.onPoiSearched(result, 1000);
                }
            }
        });
    }

    private List<PoiItem> search() {
        List<PoiItem> found = new ArrayList<>();
        String keyword = query.queryString.trim();
        for (PoiItem poi : LocalData.POIS) {
            if (!LocalData.inCity(poi, query.city)) {
                continue;
            }
            if (!query.category.isEmpty() && !query.category.equals(poi.getTypeDes())) {
                continue;
            }
            if (!keyword.isEmpty() && !poi.getTitle().contains(keyword)
                    && !poi.getTypeDes().equals(keyword) && !poi.getSnippet().contains(keyword)) {
                continue;
            }
            if (bound != null && bound.centre.distanceTo(poi.getLatLonPoint()) > bound.radius) {
                continue;
            }
            found.add(poi);
        }
        if (bound != null && bound.distanceSort) {
            final LatLonPoint centre = bound.centre;
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(centre.distanceTo(a.getLatLonPoint()),
                            centre.distanceTo(b.getLatLonPoint()));
                }
            });
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        return found.subList(from, Math.min(found.size(), from + query.pageSize));
    }
}
