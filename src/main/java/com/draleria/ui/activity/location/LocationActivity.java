/*
 * Shows the same city list from city.json, with a side index bar and section decoration, and fills
 * the title bar and the current-city row from the first successful location fix. onCreate builds
 * the views and loads the data, then creates the location client and starts it at once, with no
 * permission request on this screen. The listener stops updates after that first fix. Tapping the
 * search row opens MapViewActivity and the first action button goes back; onDestroy releases the
 * client.
 */
package com.draleria.ui.activity.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.HeaderRecyclerAndFooterWrapperAdapter;
import com.mcxtzhang.indexlib.ViewHolder;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.draleria.R;
import com.draleria.util.AppUtils;
import com.draleria.model.City;
import com.draleria.ui.adapter.CityAdapter;
import com.draleria.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity {
    private TextView titleText;
    private TextView searchText;
    private TextView currentCityText;
    private TextView retryText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CityAdapter cityAdapter;
    private HeaderRecyclerAndFooterWrapperAdapter headerAdapter;
    private SuspensionDecoration suspensionDecoration;
    private List<City> cityList;
    private IndexBar indexBar;
    private TextView sideBarHint;
    /**
     * Set in onCreate before startLocation, which dereferences it, and cleared again by
     * destroyLocationClient.
     */
    private AMapLocationClient locationClient = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // initView must run first because the location listener writes to titleText and
        // currentCityText; initLocation must precede startLocation so the client exists.
        initView();
        initLocation();
        startLocation();
    }

    private void initView() {
        titleText = findTextView(R.id.titleBar_name);
        currentCityText = findTextView(R.id.txt_current_city);
        retryText = findTextView(R.id.txt_retry);
        cityList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        cityAdapter = new CityAdapter(this);
        headerAdapter = new HeaderRecyclerAndFooterWrapperAdapter(cityAdapter) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, int position, int isStick, Object item) {
                holder.setText(R.id.txt_city_name, (String) item);
            }
        };
        recyclerView.setAdapter(headerAdapter);
        // Built over the still-empty cityList and told the header count; initDatas later hands it
        // the filled list.
        suspensionDecoration = new SuspensionDecoration(this, cityList).setHeaderViewCount(headerAdapter.getHeaderViewCount());
        recyclerView.addItemDecoration(suspensionDecoration);
        recyclerView.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        sideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
        indexBar = (IndexBar) findViewById(R.id.indexBar);
        // The index bar shows the pressed letter in sideBarHint and scrolls through the shared
        // layout manager.
        indexBar.setmPressedShowTextView(sideBarHint).setNeedRealIndex(true).setmLayoutManager(layoutManager);

        // Called only after the adapters, decoration and index bar exist, since it pushes data
        // into each of them.
        initDatas();

        searchText = findTextView(R.id.edt_search);

        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the map screen without passing any city.
                startActivity(new Intent(LocationActivity.this, MapViewActivity.class));
            }
        });
        findViewById(R.id.actionButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Parses city.json with Gson and refills cityList in place, keeping the list object the
     * decoration already holds, then updates the index bar, adapter and decoration and refreshes
     * the wrapper.
     */
    void initDatas() {
        String json = AppUtils.readAssetFile("city.json");
        Gson mGson = new Gson();
        List<City> citys = mGson.fromJson(json, new TypeToken<List<City>>() {
        }.getType());
        cityList.clear();
        cityList.addAll(citys);
        indexBar.setmSourceDatas(cityList).setHeaderViewCount(headerAdapter.getHeaderViewCount()).invalidate();
        cityAdapter.setData(cityList);
        headerAdapter.notifyDataSetChanged();
        suspensionDecoration.setmDatas(cityList);
    }


    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            // The first successful fix stops the continuous updates, so each start sets the title
            // once.
            if (null != loc && loc.getErrorCode() == 0) {
                stopLocation();//停止定位
                // The city goes into both views but is kept in no field, so nothing else on this
                // screen reads it later.
                currentCityText.setText(loc.getCity());
                titleText.setText(loc.getCity());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client and nulls the field, so a second release does nothing.
        destroyLocationClient();
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位参数
        locationClient.setLocationOption(buildLocationOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Continuous mode at 2000 ms with a 30000 ms timeout and address lookup, which getCity relies
     * on; the static setLocationProtocol call sets HTTP outside this option object. startLocation
     * rebuilds these options each time.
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
        // The null check guards against repeated calls after the client was already released.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

}
