/*
 * Shows a city list loaded from the bundled city.json asset, with a side index bar and a section
 * decoration, plus a row holding the city from the device location; picking either one posts a
 * City on "EVENT_11" and hides the fragment. initView builds the views, adapters, decoration and
 * index bar, then initDatas fills them, so every consumer of the list exists before data arrives.
 * It then creates the location client and starts it only after coarse-location permission is
 * granted. The listener stores the first successful city and stops updates, and onDestroy releases
 * the client.
 */
package com.draleria.ui.activity.location;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.draleria.App;
import com.draleria.R;
import com.draleria.util.AppUtils;
import com.draleria.util.NetworkUtil;
import com.draleria.model.City;
import com.draleria.ui.adapter.CityAdapter;
import com.draleria.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CityFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CityAdapter cityAdapter;
    private HeaderRecyclerAndFooterWrapperAdapter headerAdapter;
    private SuspensionDecoration suspensionDecoration;
    private List<City> cityList;
    private IndexBar indexBar;
    private TextView sideBarHint;
    private TextView currentCityText;
    private TextView retryText;
    /**
     * Null until initLocation runs and again after destroyLocationClient; the permission callback
     * checks it, so a late grant after destruction starts nothing.
     */
    private AMapLocationClient locationClient = null;
    /**
     * Empty until a successful fix arrives; the current-city click refuses to post while it is
     * empty.
     */
    private String currentCity = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    protected void initView() {
        currentCityText = findTextView(R.id.txt_current_city);
        retryText = findTextView(R.id.txt_retry);
        currentCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty city means no fix has been stored yet, so nothing is posted.
                if (TextUtils.isEmpty(currentCity)) {
                    showToast("获取位置失败，请重新定位");
                    return;
                }
                // Only the name is set on the posted City, so listeners of this event get no other
                // data from this row.
                City model = new City();
                model.setCityName(currentCity);
                rxManager.post("EVENT_11", model);
                // The fragment is hidden, not removed, so it and its location client stay alive
                // until onDestroy.
                getFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.slide_in_top,
                        R.anim.slide_out_bottom
                ).hide(CityFragment.this).commit();
            }
        });
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty network type is taken as no connection; only otherwise does retry
                // restart locating with freshly built options.
                if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
                    showToast(getString(R.string.common_network_fail));
                    return;
                }
                startLocation();
            }
        });
        cityList = new ArrayList<>();
        recyclerView = findView(R.id.rv);
        // The same layout manager is handed to the index bar below, which uses it to move the
        // list.
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));
        cityAdapter = new CityAdapter(getContext());
        cityAdapter.setListener(new CityAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Posts the tapped City object itself on the same event as the current-city row,
                // then hides the fragment the same way.
                rxManager.post("EVENT_11", cityAdapter.getItem(position));

                getFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.slide_in_top,
                        R.anim.slide_out_bottom
                ).hide(CityFragment.this).commit();
            }
        });
        // Header rows wrap the city adapter; the header binder casts each header item to String,
        // so any header data must be strings.
        headerAdapter = new HeaderRecyclerAndFooterWrapperAdapter(cityAdapter) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, int position, int isStick, Object item) {
                holder.setText(R.id.txt_city_name, (String) item);
            }
        };

        recyclerView.setAdapter(headerAdapter);
        // Created once per fragment instance and reused if initView runs again; it starts on the
        // still-empty cityList and is told the header count so its positions line up with the
        // wrapped list.
        if (suspensionDecoration == null) {
            suspensionDecoration = new SuspensionDecoration(getContext(), cityList).setHeaderViewCount(headerAdapter.getHeaderViewCount());
        }
        recyclerView.addItemDecoration(suspensionDecoration);
        recyclerView.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        sideBarHint = findTextView(R.id.tvSideBarHint);
        indexBar = findView(R.id.indexBar);
        // Pressing the index bar shows the letter in sideBarHint and moves the list through the
        // shared layout manager.
        indexBar.setmPressedShowTextView(sideBarHint).setNeedRealIndex(true).setmLayoutManager(layoutManager);
        // Must follow the creation of the adapters, decoration and index bar, because initDatas
        // pushes the list into each of them.
        initDatas();


        // The client is created before the permission request so the callback's null check passes;
        // the callback receives a Boolean and starts locating only when permission was granted.
        initLocation();
        new com.tbruyelle.rxpermissions.RxPermissions(getActivity()).request("android.permission.ACCESS_COARSE_LOCATION").subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                if ((Boolean) o && locationClient != null) {
                    startLocation();
                }
            }
        });
    }


    /**
     * Parses city.json with Gson into City objects and refills cityList in place with clear and
     * addAll, so the same list object already held by the decoration stays current; then it feeds
     * the index bar, the adapter and the decoration and refreshes the wrapper adapter.
     */
    void initDatas() {
        Timber.d("=============  initDatas =============");
        String json = AppUtils.readAssetFile("city.json");
        Gson mGson = new Gson();
        List<City> citys = mGson.fromJson(json, new TypeToken<List<City>>(){}.getType());
        cityList.clear();
        cityList.addAll(citys);
        // The header count lets the index bar offset its positions past the header rows.
        indexBar.setmSourceDatas(cityList).setHeaderViewCount(headerAdapter.getHeaderViewCount()).invalidate();
        cityAdapter.setData(cityList);
        headerAdapter.notifyDataSetChanged();
        suspensionDecoration.setmDatas(cityList);
    }


    /**
     * Updates are continuous every 2000 ms, but the first successful fix stops them. Each start
     * therefore yields one city.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null result or a nonzero error code is ignored, so the client keeps trying every
            // 2000 ms until one succeeds or onDestroy runs.
            if (null != loc && loc.getErrorCode() == 0) {
                stopLocation();//停止定位
                // Stored so the current-city click can post it; the text view shows the same
                // value.
                currentCity = loc.getCity();
                currentCityText.setText(currentCity);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the client here also makes any later permission callback skip startLocation.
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
     * Builds the options used at init and again on every startLocation: continuous updates every
     * 2000 ms, a 30000 ms network timeout and address lookup, which getCity in the listener
     * depends on. setLocationProtocol is a static setter, so the HTTP choice is not kept on this
     * option object.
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
        // The null check makes a second call harmless, and clearing the field marks the client as
        // gone for the permission callback.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

}
