/*
 * Shows an AMap map centred on the device's location fix or on a city the user picks, and lists
 * points of interest within 600 metres of that centre across four tabs. Once location permission
 * is granted, the map calls activate, which starts the location client. onLocationChanged then
 * moves the camera and marker, stores the centre in searchPoint and adCode, and runs an untyped
 * POI search. A city posted as "EVENT_11" is geocoded, and onGeocodeSearched does the same with
 * its first match. Tabs 1 to 3 rerun the search with their title as keyword, and onPoiSearched
 * hands the shared addresses list to the tab whose title matches.
 */
package com.draleria.ui.activity.location;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.draleria.R;
import com.draleria.model.AMapAddress;
import com.draleria.model.City;
import com.draleria.ui.adapter.TitledFragmentPagerAdapter;
import com.draleria.ui.activity.BaseActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import timber.log.Timber;

public class MapViewActivity extends BaseActivity implements
        AMapLocationListener, LocationSource,
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener{

    /**
     * The map view must get each lifecycle call forwarded from the activity methods below, or it
     * does not draw, pause or release correctly.
     */
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocodeSearch;
    /**
     * Set by the map in activate and cleared in deactivate; onLocationChanged does nothing while
     * it is null.
     */
    LocationSource.OnLocationChangedListener locationListener;
    /**
     * Centre of every POI search; it stays null until a location fix or a geocoded city arrives,
     * and searchPois sends nothing while it is null.
     */
    private LatLonPoint searchPoint = null;
    /**
     * District code used as the city of each POI query; it is empty until the first fix or geocode
     * result sets it.
     */
    private String adCode = "";
    /**
     * The one marker, created in initView and moved to each new centre rather than added again.
     */
    private Marker marker;
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;


    //amap 当前位置
    private ImageButton cityArrow;
    private LinearLayout poiLayout;
    /**
     * One list shared by all searches: onPoiSearched clears and refills it, then passes this same
     * reference to the matching PoiFragment.
     */
    private List<AMapAddress> addresses;
    /** The own position from the location fix, first in tab 0's list. */
    private AMapAddress myAddress;

    //地图定点样式
    private static final int strokeColor = Color.argb(180, 3, 145, 255);// 定位圈颜色
    private static final int fillColor = Color.argb(10, 0, 0, 180);// 定位点颜色

    //poi search
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    private List<PoiItem> poiItems;

    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TitledFragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;

    /**
     * The titles double as search keywords for tabs 1 to 3, and onPoiSearched finds a result's tab
     * by comparing its query string with them, so they must stay distinct; tab 0 searches with an
     * empty keyword.
     */
    String[] tabTitles = {"全部", "写字楼", "小区", "学校"};
    /**
     * Created on the first title tap and afterwards only shown or hidden, never added twice.
     */
    private CityFragment cityFragment = null;
    private String cityName = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mapView = (MapView) findViewById(R.id.mapview);
        // The map view must receive the saved state here, before initView calls getMap on it.
        mapView.onCreate(savedInstanceState);
        // Created before initView because the tab listener and the search callbacks write into it.
        addresses = new ArrayList<>();
        initView();
    }


    private void initView() {

        // The starting title comes from the "C_CITY" extra; the first successful location fix
        // replaces it with the fix's city.
        cityName =  getIntent().getStringExtra("C_CITY");
        cityArrow = findViewTyped(R.id.img_point);
        titleView = findTextView(R.id.titleBar_name);
        titleView.setText(cityName);

        poiLayout = findViewTyped(R.id.layout_poi);
        //poi tab pager
        tabLayout = findViewTyped(R.id.tabs);
        viewPager = findViewTyped(R.id.viewpager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        fragments = new ArrayList<>();
        fragments.add(PoiFragment.newInstance(0));
        fragments.add(PoiFragment.newInstance(1));
        fragments.add(PoiFragment.newInstance(2));
        fragments.add(PoiFragment.newInstance(3));

        pagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        pagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps all four pages alive, so each PoiFragment has its adapter ready when
        // results are delivered to it.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                Timber.d("onTabSelected--> %d", index);
                viewPager.setCurrentItem(index);

                // Tab 0 is not searched again on selection; only searches with an empty keyword,
                // from a fix or a geocoded city, fill it. Selecting index 3, for example, clears
                // the list and searches for "学校" around searchPoint.
                if (index != 0) {
                    addresses.clear();
                    searchPois(searchPoint, adCode, tabTitles[index]);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                Timber.d("onTabReselected--> %d", index);

            }
        });

        //app actions
        findViewTyped(R.id.actionButton1).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        onBackPressed();

                    }
                }
        );

        titleView.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // The first tap adds the city picker under layout_mask and selects the
                        // arrow; later taps toggle between show and hide and keep the arrow's
                        // state in step.
                        if (cityFragment == null) {
                            cityFragment = new CityFragment();
                        }
                        FragmentTransaction ft =
                                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom);
                        if (cityFragment.isAdded()) {
                            if (cityFragment.isHidden()) {
                                cityArrow.setSelected(true);
                                ft.show(cityFragment).commit();
                            } else {
                                cityArrow.setSelected(false);
                                ft.hide(cityFragment).commit();
                            }
                        } else {
                            cityArrow.setSelected(true);
                            ft.add(R.id.layout_mask, cityFragment);
                            ft.commit();
                        }
                    }
                }
        );

        findViewById(R.id.edt_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        // The current city goes along so the search screen works in the same city
                        // as the map.
                        startActivity(new Intent(MapViewActivity.this, PoiSearchActivity.class)
                                .putExtra("C_CITY", cityName));
                    }
                });

        /**
         * 订阅选择城市刷新地图定点
         */
        rxManager.on("EVENT_11", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Only City payloads change the title and start a geocode of the new city name;
                // other payloads are ignored.
                if (o!=null && o instanceof City) {
                    cityArrow.setSelected(false);
                    City city = (City) o;
                    cityName = city.getCityName();
                    titleView.setText(cityName);
                    searchCity(cityName);
                }
            }
        });
        /**
         * 订阅POI addr
         */
        rxManager.on("EVENT_10", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Any "EVENT_10" post closes this screen, whatever its payload; PoiFragment posts
                // it with the chosen address.
                finish();
            }
        });

        //init map view
        if (aMap == null) {
            // The map and its single marker are created here; the 0.5, 0.5 anchor centres the
            // marker icon on its point.
            aMap = mapView.getMap();
            marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
                    BitmapDescriptorFactory.defaultMarker(0.0f)));
        }

        //request permission
        new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted){
                            // Registering this activity as location source makes the map call
                            // activate, which starts locating; when permission is refused, nothing
                            // is located and no search runs until a city is picked.
                            aMap.setLocationSource(MapViewActivity.this);
                            aMap.setMyLocationEnabled(true);
                            aMap.setMyLocationType(1);
                            setLocationStyle();
                            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                                @Override
                                public void onCameraChange(CameraPosition cameraPosition) {

                                }

                                @Override
                                public void onCameraChangeFinish(CameraPosition cameraPosition) {

                                }
                            });
                        }
                    }
                });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client is null here if deactivate already released it or if activate never ran.
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    /**
     * Styles the own-position display: a custom icon plus an accuracy circle drawn with the stroke
     * and fill colours above.
     */
    private void setLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.gps_point));// 设置小蓝点的图标
        myLocationStyle.strokeColor( strokeColor);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor( fillColor);// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
    }


    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        // Only one client exists at a time; a second activate while one exists just swaps the
        // listener.
        if (locationClient == null) {
            locationClient = new AMapLocationClient( this);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // The client is set for a single fix rather than continuous updates, so each client
            // feeds onLocationChanged once.
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest( true);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }


    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();

        }
        // Clearing the field lets a later activate build a fresh client.
        locationClient = null;
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // 落地定位回调服务
        if (locationListener!=null && aMapLocation!=null ) {
            // Only error code 0 is handled as a fix; any other code is logged and changes nothing.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                locationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                // The title follows the fix's city, replacing the value from the "C_CITY" extra.
                cityName = aMapLocation.getCity();
                titleView.setText(cityName);

                //add marker
                LatLng loctPos = new LatLng(
                        aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The new camera is built from the current one, so tilt and bearing stay while the
                // target moves to the fix at zoom 16.
                final CameraPosition position = aMap.getCameraPosition();
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        CameraPosition.builder(position)
                                .target(loctPos).zoom(16.0f)
                                .build()));
                marker.setPosition(loctPos);

                //add own address: kept to head tab 0's list, before the POIs found around it
                myAddress = new AMapAddress(
                        aMapLocation.getLatitude(),
                        aMapLocation.getLongitude(),
                        aMapLocation.getAddress(),
                        aMapLocation.getPoiName());

                //add poiItem
                searchPoint = new LatLonPoint(
                        aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // Kept so that later tab searches reuse the same centre and district.
                adCode = aMapLocation.getAdCode();
                // An empty keyword marks this as tab 0's search, and tab 0 alone gets myAddress at
                // its head.
                searchPois(searchPoint, adCode, "");

            } else {
                final String errText = "定位失败," + aMapLocation.getErrorCode() + ": "
                        + aMapLocation.getErrorInfo();
                Timber.e("AmapErr %s", errText);
            }
        }
    }


    /**
     * 开始进行poi搜索
     */
    protected void searchPois(LatLonPoint searchPoint, String newAdCode, String keyword) {
        // Each call replaces poiQuery, and onPoiSearched accepts only a result whose query equals
        // it, so replies to earlier searches are discarded.
        poiQuery = new PoiSearch.Query(keyword, "", newAdCode);
        poiQuery.setPageSize(20);
        poiQuery.setPageNum(0);
        // With no centre yet, poiQuery is still replaced but nothing is sent.
        if (searchPoint != null) {
            poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以searchPoint点为圆心，其周围600米范围
            poiSearch.setBound(new PoiSearch.SearchBound(searchPoint, 600, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }


    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Results with any code other than 1000 are ignored and leave every list as it was.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    addresses.clear();
                    // The own position heads only the untyped search's list, and only while
                    // myAddress is set; a geocoded city clears it.
                    if (TextUtils.isEmpty(poiQuery.getQueryString()) && myAddress != null) {
                        addresses.add(myAddress);
                    }
                    poiResult = result;

                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null && poiItems.size() > 0) {//搜索poi的结果
                        for (PoiItem item : poiItems) {
                            // Each POI becomes an address whose text joins city name, district
                            // name and snippet with no separator, and whose name is the POI title.
                            addresses.add(new AMapAddress(
                                    item.getLatLonPoint().getLatitude(),
                                    item.getLatLonPoint().getLongitude(),
                                    item.getCityName() + item.getAdName() + item.getSnippet(),
                                    item.getTitle()));
                        }
                    }

                    // Routing: a keyword equal to tab i's title goes to fragment i, and an empty
                    // keyword goes to fragment 0; a keyword matching no title is delivered
                    // nowhere.
                    String queryText = poiQuery.getQueryString();
                    if (!TextUtils.isEmpty(queryText)) {
                        for (int i = 0; i < tabTitles.length; i++) {
                            if (tabTitles[i].equals(queryText)) {
                                ((PoiFragment) fragments.get(i)).setAddresses(addresses);
                                return;
                            }
                        }
                    } else {
                        ((PoiFragment) fragments.get(0)).setAddresses(addresses);
                    }
                }
            }
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    GeocodeQuery geocodeQuery = null;

    /**
     * 选择城市后刷新地图位置
     */
    void searchCity(String cityName) {
        // The geocoder is built once, on the first city choice, and reused for later ones.
        if (geocodeSearch ==null) {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
        // Stored so that onGeocodeSearched can match the reply to this request.
        geocodeQuery = new GeocodeQuery(cityName, "");
        geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        Timber.d("onRegeocodeSearched--> %d", rCode);
    }


    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        Timber.d("onGeocodeSearched--> %d", rCode);
        // A failed lookup, or a reply for an older one (compared with the last query), is dropped.
        // Only the first address is used, and an empty list changes nothing.
        if (rCode == 1000 && geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                && geocodeQuery!=null && geocodeQuery.equals(geocodeResult.getGeocodeQuery())) {
            for (GeocodeAddress addr:geocodeResult.getGeocodeAddressList()) {
                LatLonPoint lp = addr.getLatLonPoint();
                // As with a location fix, the camera keeps its tilt and bearing and moves to the
                // city's point at zoom 16.
                final CameraPosition position = aMap.getCameraPosition();
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        CameraPosition.builder(position)
                                .target(new LatLng(lp.getLatitude(), lp.getLongitude())).zoom(16.0f)
                                .build()));
                marker.setPosition(new LatLng(lp.getLatitude(), lp.getLongitude()));

                //add poiItem
                searchPoint = new LatLonPoint(
                        lp.getLatitude(), lp.getLongitude());
                adCode = addr.getAdcode();
                // The new centre and district code replace the ones from the location fix, so
                // later tab searches run around the chosen city, and the own position no
                // longer heads tab 0's list.
                myAddress = null;
                searchPois(searchPoint, adCode, "");
                break;
            }

        }
    }
}
