/*
 * Lets the user choose a delivery address: the list shows up to three points of interest within
 * 600 m of the device, under a header holding the current location, a search entry, a retry link
 * and the user's usual addresses, and above a footer that opens the map. Each choice is posted as
 * an AMapAddress on "EVENT_10" and the screen finishes; the screen also listens for "EVENT_10"
 * itself, so any post of that event closes it. Data flows from the first successful location fix,
 * which stores coordinates and city, into searchPoi, and from onPoiSearched into the list adapter.
 * The usual addresses load from the server independently.
 */
package com.draleria.ui.activity.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.draleria.App;
import com.draleria.R;
import com.draleria.util.NetworkUtil;
import com.draleria.http.Home;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.AMapAddress;
import com.draleria.model.Address;
import com.draleria.ui.adapter.LocationAdapter;
import com.draleria.ui.adapter.LocationPoiAdapter;
import com.draleria.ui.activity.BaseActivity;
import com.jaltevel.utils.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class LocationListActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Container for the usual-address list; made visible only when the server returns at least one
     * address.
     */
    private LinearLayout headerLayout;
    private RecyclerView headerRecyclerView;
    private LocationAdapter usualAddressAdapter = null;
    private RecyclerView recyclerView = null;
    private LocationPoiAdapter poiAdapter = null;
    private LinearLayoutManager layoutManager = null;
    private PoiSearch poiSearch;
    private PoiSearch.Query poiQuery;
    /**
     * Last accepted search result; only results whose query equals poiQuery are stored here.
     */
    private PoiResult poiResult;
    private List<PoiItem> poiItems;
    /**
     * Reused for every search: cleared and refilled with at most three entries, then handed to the
     * adapter.
     */
    private List<AMapAddress> addressList;
    private TextView currentCityText;
    private AMapLocationClient locationClient = null;
    /**
     * City from the last fix, passed as the "C_CITY" extra to the search and map screens; empty
     * before any fix.
     */
    private String currentCity = "";
    /**
     * Zero doubles as the no-fix marker, so a fix whose latitude is exactly 0 is handled as no fix
     * by the current-location click.
     */
    private double latitude = 0;
    private double longitude = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        initView();

    }

    private void initView() {
        setTitle("请选择收货地址");
        addressList = new ArrayList<>();
        recyclerView = findViewTyped(R.id.recyclerView);
        poiAdapter = new LocationPoiAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(poiAdapter);
        poiAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The row already holds an AMapAddress built in onPoiSearched, so it is posted
                // unchanged.
                AMapAddress address = poiAdapter.getItem(position);
                rxManager.post("EVENT_10", address);
                finish();
            }
        });
        // Inflated without a parent; the adapter attaches it as a header below.
        View headerView = View.inflate(this, R.layout.view_location_list_header, null);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.layout_address);
        headerRecyclerView = (RecyclerView) headerView.findViewById(R.id.recyclerView_head);
        usualAddressAdapter = new LocationAdapter(this);
        headerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        headerRecyclerView.setAdapter(usualAddressAdapter);
        usualAddressAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A usual Address is converted: its details become the POI name and its
                // coordinates come from getDoubleLat and getDoubleLng.
                Address address = usualAddressAdapter.getItem(position);
                AMapAddress mapAddress = new AMapAddress();
                mapAddress.setPoiName(address.getDetails());
                mapAddress.setLatitude(address.getDoubleLat());
                mapAddress.setLongitude(address.getDoubleLng());
                rxManager.post("EVENT_10", mapAddress);
                finish();
            }
        });
        // Added as an adapter header so it scrolls with the POI rows.
        poiAdapter.addHeaderView(headerView);

        currentCityText = (TextView) headerView.findViewById(R.id.txt_current_city);

        currentCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Latitude 0 means no fix has arrived, so nothing is posted.
                if (latitude == 0) {
                    showToast("获取位置失败，请重新定位");
                    return;
                }
                AMapAddress address = new AMapAddress();
                // The name comes from the displayed text, which after a fix holds the POI name,
                // not the city.
                address.setPoiName(currentCityText.getText().toString());
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                rxManager.post("EVENT_10", address);
                finish();
            }
        });

        headerView.findViewById(R.id.txt_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty network type counts as no connection; otherwise locating restarts with
                // fresh options and, on success, a new POI search.
                if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
                    showToast(getString(R.string.common_network_fail));
                    return;
                }
                startLocation();
            }
        });

        headerView.findViewById(R.id.edt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the last known city, which is empty if no fix has arrived yet.
                startActivity(new Intent(LocationListActivity.this, PoiSearchActivity.class)
                        .putExtra("C_CITY", currentCity));
            }
        });

        View footerView = View.inflate(this, R.layout.view_location_list_footer, null);
        poiAdapter.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LocationListActivity.this, MapViewActivity.class)
                        .putExtra("C_CITY", currentCity));
            }
        });
        // Closes this screen on any EVENT_10 post, including the ones it sends itself right before
        // calling finish.
        rxManager.on("EVENT_10", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
        // Created before asking for permission so the callback's null check passes; locating
        // starts only if the Boolean result is true.
        initLocation();
        new com.tbruyelle.rxpermissions.RxPermissions(this).request("android.permission.ACCESS_COARSE_LOCATION").subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if ((Boolean) o && locationClient != null) {
                    startLocation();
                }
            }
        });
        // Runs alongside locating; its result fills only the header list.
        loadUsualAddresses();
    }

    /**
     * 加载交货地址
     */
    void loadUsualAddresses() {
        // Only a successful response with a non-empty list shows the header and fills it; a failed
        // response, an empty list and errors leave the header unchanged, since _onError does
        // nothing.
        Home.addressUsuallist().compose(RxSchedulersHelper.io_main(false, this)).subscribe(new RxSubscriber() {
            @Override
            public void _onNext(Object data) {
                Response<List<Address>> res = (Response<List<Address>>) data;
                if (res.isSuc()) {
                    List<Address> list = res.getData();
                    if (list != null && list.size() > 0) {
                        headerLayout.setVisibility(View.VISIBLE);
                        usualAddressAdapter.setData(list);
                    }
                }
            }

            @Override
            public void _onError(String message) {

            }
        });
    }

    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            // The first successful fix stops updates, keeps the coordinates and city, and searches
            // POIs around the point. The area code is passed as the city.
            if (null != loc && loc.getErrorCode() == 0) {
                stopLocation();//停止定位
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
                currentCity = loc.getCity();
                // The header shows the POI name of the fix, while currentCity keeps the city for
                // the extras.
                currentCityText.setText(loc.getPoiName());
                searchPoi(new LatLonPoint(loc.getLatitude(), loc.getLongitude()), loc.getAdCode(), "");
            } else {
                // Shown for a null or failed fix. Updates keep running, because stopLocation is
                // skipped here.
                showToast("获取位置信息失败!");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client and nulls the field, so a later permission callback skips
        // startLocation.
        destroyLocationClient();
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(App.getAppContext());
        // 设置定位参数
        locationClient.setLocationOption(buildLocationOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Options shared with startLocation: continuous fixes every 2000 ms, a 30000 ms timeout and
     * address lookup, which supplies getCity, getPoiName and getAdCode. The protocol is set
     * through a static call, not on this object.
     */
    private AMapLocationClientOption buildLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        //可选，设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //可选，是否优先使用GPS定位
        option.setGpsFirst(false);
        //可选，设置网络请求超时时间
        option.setHttpTimeOut(30000);
        //可选，设置定位间隔
        option.setInterval(2000);
        //可选，设置是否返回逆地址信息
        option.setNeedAddress(true);
        //可选，设置是否单次定位
        option.setOnceLocation(false);
        //可选，设置是否等待wifi刷新
        option.setOnceLocationLatest(false);
        //可选，设置定位请求协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //可选，设置是否使用传感器
        option.setSensorEnable(false);
        //可选，设置是否开启wifi扫描
        option.setWifiScan(true);
        //可选，设置是否使用缓存定位
        option.setLocationCacheEnable(true);
        return option;
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(buildLocationOption());
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocationClient() {
        // The null check makes repeated release calls harmless.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 开始搜索
     */
    protected void searchPoi(LatLonPoint point, String city, String keywords) {
        // The query is stored before searching so onPoiSearched can match results against it; a
        // newer call replaces it.
        poiQuery = new PoiSearch.Query(keywords, "", city);
        // One page of up to 20 POIs is requested, of which at most three are shown.
        poiQuery.setPageSize(20);// 设置每页最多返回多少条poiItem
        poiQuery.setPageNum(0);//设置查询页码
        // With a null point no search is started and onPoiSearched is not reached, so the list
        // keeps its previous rows.
        if (point != null) {
            poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以point点为圆心，其周围600米范围
            poiSearch.setBound(new PoiSearch.SearchBound(point, 600, true));
            // Returns at once; the result arrives later in onPoiSearched.
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only rCode 1000 with a non-null result and query is read; any other case skips straight
        // to the final setData.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Drops results of an older query that poiQuery has since replaced.
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据
                    // addressList is cleared only when this search returned POIs, so an empty
                    // result keeps the earlier rows.
                    if (poiItems != null && poiItems.size() > 0) {
                        addressList.clear();
                        for (PoiItem poiItem : poiItems) {
                            // Caps the rows at three: for 20 returned POIs, the loop adds items 0
                            // to 2 and breaks at the fourth.
                            if (addressList.size() >= 3) break;
                            // Each row keeps the POI coordinates, an address joined from city
                            // name, district name and snippet with no separator, and the POI
                            // title.
                            addressList.add(new AMapAddress(
                                    poiItem.getLatLonPoint().getLatitude(),
                                    poiItem.getLatLonPoint().getLongitude(),
                                    poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet(),
                                    poiItem.getTitle()
                            ));

                        }
                    }
                }
            }
        }
        // Runs for every outcome, so after a failed or empty search the adapter gets addressList
        // unchanged; for example, three rows from an earlier search stay shown.
        poiAdapter.setData(addressList);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
