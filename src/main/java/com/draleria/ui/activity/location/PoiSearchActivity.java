/*
 * Lets the user pick a nearby place by typing a keyword. Each debounced, non-blank entry is
 * geocoded within the current city, the first geocode match becomes the centre of a POI keyword
 * search, and the POI results fill the list. Tapping a row posts the chosen AMapAddress on the
 * rxManager bus under EVENT_10 and closes the screen. The city comes from the C_CITY extra, from a
 * City posted under EVENT_11, or, when the extra is empty, from the first successful fix of the
 * location client. geocodeQuery and poiQuery hold the latest requests, so callbacks for older ones
 * are dropped.
 */
package com.draleria.ui.activity.location;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.draleria.App;
import com.draleria.R;
import com.draleria.model.AMapAddress;
import com.draleria.model.City;
import com.draleria.ui.adapter.RegeoSearchAdapter;
import com.draleria.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PoiSearchActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    private TextView doneButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RegeoSearchAdapter adapter;
    private EditText searchEdit;
    private ImageButton cityArrow;
    private TextView cityText;

    /**
     * Overwritten in initViews by the C_CITY extra, which may be null. The TextUtils.isEmpty check
     * there treats null and "" alike as "no city".
     */
    private String city = "";
    /**
     * Created on the first accepted POI result, then cleared and refilled on each later one, so
     * the same list object is handed to the adapter every time.
     */
    private List<AMapAddress> addressList = null;
    private CityFragment cityFragment = null;

    /**
     * Keyword of the latest search. Geocoding only finds a centre point, and this keyword is then
     * searched for around that point.
     */
    private String searchKeyword = "";

    private PoiSearch poiSearch;
    /**
     * Latest POI query; onPoiSearched ignores any result whose query is not equal to it.
     */
    private PoiSearch.Query poiQuery;
    private PoiResult poiResult;
    private List<PoiItem> poiItems;

    /**
     * Replaced on every emitted search text, so results for earlier texts fail the equals check in
     * onGeocodeSearched.
     */
    private GeocodeQuery geocodeQuery = null;
    private GeocodeSearch geocodeSearch;

    /**
     * Only created when no city was passed in and stays null otherwise, which
     * releaseLocationClient checks for.
     */
    private AMapLocationClient locationClient = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        initViews();
    }

    /**
     * The city is read first so the title can show it. The location client is started last and
     * only when that city is empty; its callback later overwrites both the title and the city
     * field.
     */
    protected void initViews() {
        city = getIntent().getStringExtra("C_CITY");
        cityArrow = findViewTyped(R.id.img_point);
        cityText = findTextView(R.id.titleBar_name);
        cityText.setText(city);
        searchEdit = findEditText(R.id.edt_search);
        doneButton = findTextView(R.id.actionButton3);

        recyclerView = findViewTyped(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RegeoSearchAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The picked row's AMapAddress is posted on the bus before finish, so a listener
                // gets it while this screen is closing.
                AMapAddress address = adapter.getItem(position);
                rxManager.post("EVENT_10", address);
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.actionButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Toggles the city picker overlay
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is created once and reused. The branches cover three states: not
                // yet added (add into layout_mask, shown), added but hidden (show), and visible
                // (hide). cityArrow's selected state tracks visibility, and the keyboard is hidden
                // only when the picker opens.
                if (cityFragment == null) {
                    cityFragment = new CityFragment();
                }
                FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                tx.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom);
                if (cityFragment.isAdded()) {
                    if (cityFragment.isHidden()) {
                        hideKeyboard(v.getWindowToken());
                        cityArrow.setSelected(true);
                        tx.show(cityFragment).commit();
                    } else {
                        cityArrow.setSelected(false);
                        tx.hide(cityFragment).commit();
                    }
                } else {
                    hideKeyboard(v.getWindowToken());
                    cityArrow.setSelected(true);
                    tx.add(R.id.layout_mask, cityFragment);
                    tx.commit();
                }
            }
        });
        // Touching the search field closes a visible city picker
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every branch returns false, so the EditText still handles the touch, takes focus
                // and opens the keyboard. The picker is hidden only if it was added and is
                // visible.
                if (cityFragment != null) {
                    FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                    tx.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom);
                    if (!cityFragment.isAdded() || cityFragment.isHidden()) {
                        return false;
                    }
                    cityArrow.setSelected(false);
                    tx.hide(cityFragment).commit();
                    return false;
                }
                return false;
            }
        });

        bindSearchInput();
        rxManager.on("EVENT_11", new Action1<Object>() {
            @Override
            public void call(Object obj) {
                // Anything other than a City is ignored. A City replaces the city for later
                // geocode queries and the title; a lookup already sent keeps the old city.
                if (obj == null || !(obj instanceof City)) {
                    return;
                }
                cityArrow.setSelected(false);
                City city = (City) obj;
                PoiSearchActivity.this.city = city.getCityName();
                cityText.setText(city.getCityName());
            }
        });


        // No city was given, so the device location supplies one; until the fix arrives, geocode
        // queries carry the empty or null city.
        if (TextUtils.isEmpty(city)) {
            initLocationClient();
            startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client holds a location session that keeps running until released, so it is freed
        // when the screen goes away.
        releaseLocationClient();
    }

    // Debounced, non-blank search text starts a geocode lookup in the current city
    void bindSearchInput() {
        // The 80 ms debounce emits only text that stays unchanged that long. Typing "c", "ca",
        // "caf" 30 ms apart yields one lookup, for "caf". Whitespace-only text such as "  " is
        // dropped, so clearing the field leaves the last results in the list.
        RxTextView.textChanges(searchEdit)
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(80L, TimeUnit.MILLISECONDS)
                .filter(new Func1() {
                    @Override
                    public Object call(Object charSequence) {
                        return isNotBlank((CharSequence) charSequence);
                    }

                    public Boolean isNotBlank(CharSequence text) {
                        return text.toString().trim().length() > 0;
                    }

                })
                .subscribe(new Action1() {
                    @Override
                    public void call(Object charSequence) {
                        handleSearchText((CharSequence) charSequence);
                    }

                    public void handleSearchText(CharSequence text) {
                        // Stored before the lookup because onGeocodeSearched reuses it as the POI
                        // keyword.
                        searchKeyword = text.toString();
                        geocodeAddress(searchKeyword);
                    }

                });
    }

    protected void searchPoiNearby(LatLonPoint point, String cityCode, String keyword) {
        // The type is empty and the third argument is the current city. Page size 20 with page 0
        // means at most the first 20 POIs are shown. With a null point no search is sent and the
        // list keeps its old contents.
        poiQuery = new PoiSearch.Query(keyword, "", cityCode);
        poiQuery.setPageSize(20);
        poiQuery.setPageNum(0);
        if (point != null) {
            poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            // A 600-metre circle around the geocoded point; true asks for results sorted by
            // distance.
            poiSearch.setBound(new PoiSearch.SearchBound(point, 600, true));
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only result code 1000 is handled. An empty or null POI list still reaches setData, as an
        // empty list.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(poiQuery)) {
                    if (addressList == null) {
                        addressList = new ArrayList<>();
                    }
                    addressList.clear();
                    poiResult = result;
                    poiItems = poiResult.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        for (PoiItem poi : poiItems) {
                            addressList.add(
                                    new AMapAddress(
                                            poi.getLatLonPoint().getLatitude(),
                                            poi.getLatLonPoint().getLongitude(),
                                            poi.getCityName() + poi.getAdName() + poi.getSnippet(), poi.getTitle()));
                        }
                    }
                    adapter.setData(addressList);
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    void geocodeAddress(String name) {
        // Created lazily once; later calls reuse it with a fresh query.
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
        geocodeQuery = new GeocodeQuery(name, city);
        geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only forward geocoding is requested here, so this callback just logs.
        timber.log.Timber.d("onRegeocodeSearched--> %d", rCode);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        timber.log.Timber.d("onGeocodeSearched--> %d", rCode);
        // The equals check drops results for queries superseded by newer text. A failed code
        // leaves the list as it was.
        if (rCode == 1000 && result != null && geocodeQuery != null && geocodeQuery.equals(result.getGeocodeQuery())) {
            // Only the first match is searched around, as on the map screen; no match empties
            // the list.
            List<GeocodeAddress> matches = result.getGeocodeAddressList();
            if (matches == null || matches.isEmpty()) {
                adapter.setData(new ArrayList<AMapAddress>());
            } else {
                searchPoiNearby(matches.get(0).getLatLonPoint(), city, searchKeyword);
            }
        }
    }

    private void initLocationClient() {
        locationClient = new AMapLocationClient(App.getAppContext());
        locationClient.setLocationOption(createLocationOption());
        locationClient.setLocationListener(locationListener);
    }

    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // Continuous updates every 2000 ms with address lookup turned on, so getCity is filled;
        // the listener stops the client after the first good fix. setLocationProtocol is static,
        // so HTTP applies to every client, not only this option.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(false);
        mOption.setHttpTimeOut(30000);
        mOption.setInterval(2000);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(false);
        AMapLocationClientOption
                .setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // Error code 0 is a usable fix and ends further updates. Any other result shows a
            // toast while the client keeps running, so a toast can repeat every interval.
            if (loc != null && loc.getErrorCode() == 0) {
                stopLocation();
                city = loc.getCity();
                cityText.setText(loc.getCity());
            } else {
                showToast("获取位置信息失败!");
            }
        }
    };

    private void startLocation() {
        // Options are applied again just before starting, so any change in createLocationOption
        // takes effect here.
        locationClient.setLocationOption(createLocationOption());
        locationClient.startLocation();
    }

    private void stopLocation() {
        locationClient.stopLocation();
    }

    private void releaseLocationClient() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
