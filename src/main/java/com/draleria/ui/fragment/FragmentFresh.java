/*
 * Shows a single web page in a WebView that is created in code and placed in navContent, and
 * reloads the page whenever the user's position changes. A position comes either from the AMap
 * location client, which lazyLoad starts once coarse-location permission is granted, or from an
 * AMapAddress posted on EVENT_10. Both sources store it in latitude, longitude, location and App's
 * statics, update the label and call onRetry. onRetry puts the WebView back, writes cookies
 * carrying the position, token and tag, and loads the page; when offline it shows the shared
 * load-fail view instead. Links clicked inside the page never navigate this WebView and open
 * another screen instead.
 */
package com.draleria.ui.fragment;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.draleria.App;
import com.draleria.R;
import com.draleria.util.AppUtils;
import com.draleria.util.NetworkUtil;
import com.draleria.util.PrefsUtil;
import com.draleria.model.AMapAddress;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.home.SearchActivity;
import com.draleria.ui.activity.html.JavaScripInterface;
import com.draleria.ui.activity.html.JavaScriptListener;
import com.draleria.ui.activity.location.LocationListActivity;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.FragmentEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FragmentFresh extends BaseFragment implements JavaScriptListener {

    public static FragmentFresh newInstance() {
        Timber.d("=== FragmentFresh ===");
        return new FragmentFresh();
    }

    @Override
    protected int getLayoutId() {
        Timber.d("=== getLayoutId ===");
        return R.layout.fragment_discovery1;
    }

    private TextView locationText;
    private FrameLayout navContent = null;
    private PtrClassicFrameLayout ptrFrame = null;
    private WebView webView = null;
    private String url = "";
    private boolean pageLoaded = false;

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initView() {
        Timber.d("=== initView ===");
        // The page address is fixed here. Every load uses it, and syncCookies uses it as the
        // cookie URL.
        this.url = "https://m.app.example/mobile-fresh-main";
        locationText = findTextView(R.id.txt_location);
        navContent = findView(R.id.nav_content);
        // navContent holds either this WebView or the load-fail view, and onRetry and
        // onReceivedError swap between the two.
        navContent.removeAllViews();
        webView = new WebView(getContext());
        navContent.addView(webView);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        // LOAD_NO_CACHE makes each load fetch from the network, so a reload picks up new content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCacheEnabled(true);
        // The bridge object receives this fragment as its JavaScriptListener and is exposed to
        // page scripts under the name JSInterface.
        webView.addJavascriptInterface(new JavaScripInterface((BaseActivity) getActivity(), this), "JSInterface");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses, so the WebView's own long-press handling,
                // such as text selection, does not start.
                return true;
            }
        });

        ptrFrame = findView(R.id.store_house_ptr_frame);
        // Pull-to-refresh stays off until enablePullToRefresh is called.
        ptrFrame.setEnabled(false);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (webView != null) {
                    // The spinner is stopped by onPageFinished, which calls refreshComplete.
                    webView.reload();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the WebView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }

        });

        // This has to run in initView: lazyLoad starts the client only once prepared is set, and
        // prepared is set after initView returns.
        initLocation();

        rxManager.on("EVENT_10", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Any other payload on EVENT_10 is ignored.
                if (o != null && o instanceof AMapAddress) {
                    AMapAddress aMapAddress = (AMapAddress) o;
                    locationText.setText(getString(R.string.fresh_dispatch, aMapAddress.getPoiName()));
                    latitude = String.valueOf(aMapAddress.getLatitude());
                    longitude = String.valueOf(aMapAddress.getLongitude());
                    App.latitude = latitude;
                    App.longitude = longitude;
                    // The same updates as a location fix, except that the label uses the picked
                    // address's POI name and the location client is not stopped.
                    location = formatLatLng(aMapAddress.getLatitude(), aMapAddress.getLongitude());
                    onRetry();
                }
            }
        });

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LocationListActivity.class));
            }
        });
        findView(R.id.ico_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // latitude and longitude are null until a fix or a picked address arrives, so the
                // search screen can receive null extras.
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("TYPE", 2).putExtra("lat", latitude).putExtra("lng", longitude));
            }
        });
    }

    private WebViewClient webViewClient = new WebViewClient() {

        // Every link is intercepted and true is returned, so the WebView itself never leaves the
        // loaded page. With no network type a toast is shown; pages that AppUtils does not treat
        // as app pages go to the system through ACTION_VIEW; app pages open in HtmlActivity with
        // the link passed as "URL".
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("Url=" + url);
            if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
                showToast(getString(R.string.common_network_fail));
            } else if (!AppUtils.isAppPage(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                startActivity(new Intent(getContext(), HtmlActivity.class).putExtra("URL", url));
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Timber.d("======== onPageStarted   =======");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Timber.d("======== onPageFinished   =======");
            if (ptrFrame != null) {
                // Ends a pull-down refresh once the page has finished loading.
                ptrFrame.refreshComplete();
            }
            pageLoaded = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Timber.d("00000onReceivedError" + errorCode + description);
            if (null != navContent) {
                // The WebView is replaced by the load-fail view. Its retry button calls onRetry,
                // which puts the WebView back.
                navContent.removeAllViews();
                navContent.addView(getLoadFailView());
            }
        }
    };

    @Override
    protected void onRetry() {
        super.onRetry();
        // The offline check comes first, so a retry without a network shows the fail view again
        // and does not load.
        if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            navContent.removeAllViews();
            navContent.addView(getLoadFailView());
        } else {
            navContent.removeAllViews();
            navContent.addView(webView);
            // Cookies are written before loadUrl so the request already carries the current
            // position and token.
            syncCookies(webView, url);
            webView.loadUrl(url);
        }
    }

    /**
     * These overrides only call super, apart from logging the title.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Timber.d("web site title= " + title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

    };

    private void enableRefreshOnMainThread() {
        // A one-item Observable moves the enable onto the main thread, and bindUntilEvent ends it
        // once the fragment reaches DESTROY. Calls from a WebView JavaScript bridge arrive on a
        // background thread, not the main thread.
        Observable.just("").compose(this.<String>bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if (ptrFrame != null) {
                    ptrFrame.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void enablePullToRefresh() {
        enableRefreshOnMainThread();
    }

    /**
     * location holds the "lat,lng" text from formatLatLng and stays empty until the first position
     * arrives; latitude and longitude hold the same numbers as separate strings and start as null.
     */
    String location = "";
    String latitude;
    String longitude;

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        Timber.d("isPrepared=" + prepared + "  isVisible=" + visibleToUser);
        if (prepared) {
            // The permission is requested each time the fragment becomes visible while prepared,
            // and only a grant starts the client. The page is first loaded through onRetry, which
            // otherwise runs only after a picked address or the MainActivity reload flag.
            new RxPermissions(getActivity()).request("android.permission.ACCESS_COARSE_LOCATION").subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (granted) {
                        startLocation();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a MainActivity host carries the reload flag. It is cleared after reloading so that
        // the next resume does not reload again.
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).isDiscoveryReloadNeeded()) {
                onRetry();
                ((MainActivity) getActivity()).setDiscoveryReloadNeeded(false);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forces the visible hint once the view exists, so lazyLoad runs with prepared already
        // true even when no pager ever sets the hint.
        this.setUserVisibleHint(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("=== onStop ===");
    }

    @Override
    public void onDestroy() {
        // super clears rxManager first; then the location client is released, and the WebView is
        // detached from navContent before destroy() is called.
        super.onDestroy();
        Timber.d("=== onDestroy ===");
        releaseLocation();
        if (null != navContent) {
            navContent.removeAllViews();
        }
        if (null != webView) {
            webView.destroy();
        }
    }

    /**
     * This and the other empty JavaScriptListener callbacks below do nothing in this fragment;
     * only enablePullToRefresh and syncCookies have an effect here.
     */
    @Override
    public void openShopCart() {

    }

    @Override
    public void onCartChanged() {

    }

    @Override
    public void quickPay(String orderId, String amount, String paytoken) {

    }

    @Override
    public void onReward(String orderNo, String amount) {

    }

    @Override
    public void onLike(String articleId) {

    }

    @Override
    public void onCollect(String goodsId) {

    }

    @Override
    public void goBack() {

    }

    @Override
    public void shareItem(String shareId, String shareType) {

    }

    @Override
    public void redirectTo(String url) {

    }

    @Override
    public void reloadPage() {

    }

    @Override
    public void sendPrivateMessage(String userId, String nickname) {

    }

    @Override
    public void openSay(String postId) {

    }

    @Override
    public void openShow(String showId) {

    }

    @Override
    public void onFocusStateChanged(String doyenId, int state, int count) {

    }

    /**
     * Overrides BaseFragment's delegation to the activity. Every cookie in the WebView cookie
     * store is removed first. Then os, __LOCATION, the stored token string and, if present, __TAG
     * are set for url. Before Lollipop the write is pushed with CookieSyncManager.sync; from
     * Lollipop on, the method also accepts third-party cookies for this WebView and calls flush.
     */
    @Override
    public void syncCookies(WebView webView, String url) {
        Timber.d("latLng--->%s", location);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        String selectTag = AppUtils.getSelectTag();
        String token = PrefsUtil.getString("TOKEN", "");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getContext());
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, "os=android");
            cookieManager.setCookie(url, "__LOCATION=" + location);
            // The TOKEN preference is passed verbatim as the whole cookie string, with no name
            // prefix added.
            cookieManager.setCookie(url, token);
            if (!TextUtils.isEmpty(selectTag)) {
                cookieManager.setCookie(url, "__TAG=" + selectTag);
            }
            cookieSyncManager.sync();
        } else {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.setCookie(url, "os=android");
            cookieManager.setCookie(url, "__LOCATION=" + location);
            cookieManager.setCookie(url, token);
            if (!TextUtils.isEmpty(selectTag)) {
                cookieManager.setCookie(url, "__TAG=" + selectTag);
            }
            cookieManager.flush();
        }
    }

    // ==========================================================================================
    // 高德地图

    private AMapLocationClient locationClient = null;

    private void initLocation() {
        // Built on the application context. The options and listener are set here, but nothing
        // starts until startLocation.
        locationClient = new AMapLocationClient(App.getAppContext());
        locationClient.setLocationOption(buildLocationOption());
        locationClient.setLocationListener(locationListener);
    }

    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            // errorCode 0 marks a successful fix. The first one stops the client, so despite the
            // continuous options it acts as a single lookup for each start.
            if (null != location && location.getErrorCode() == 0) {
                stopLocation();
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                App.latitude = latitude;
                App.longitude = longitude;

                // The listener's parameter shadows the field, hence the qualified name.
                FragmentFresh.this.location = formatLatLng(location.getLatitude(), location.getLongitude());
                locationText.setText(getString(R.string.fresh_dispatch, location.getPoiName()));
                onRetry();
            } else {
                // The client keeps running after a failure, so with the 2000 ms interval this
                // toast can repeat about every two seconds until a fix arrives.
                showToast("获取位置信息失败!");
            }
        }
    };

    private AMapLocationClientOption buildLocationOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(false);
        mOption.setHttpTimeOut(30000);
        // 设置发送定位请求的时间间隔
        mOption.setInterval(2000);
        // 设置是否返回地址信息
        mOption.setNeedAddress(true);
        // 设置是否只定位一次
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(false);
        // setLocationProtocol is static and applies to every AMapLocationClient in the process,
        // not only to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        // 设置是否开启定位缓存机制
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    private void startLocation() {
        // Options are rebuilt and reapplied on every start, so each start uses the settings above.
        locationClient.setLocationOption(buildLocationOption());
        locationClient.startLocation();
    }

    private void stopLocation() {
        locationClient.stopLocation();
    }

    private void releaseLocation() {
        if (locationClient != null) {
            // The field is nulled after onDestroy, so a second release call does nothing.
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    String formatLatLng(double lat, double lng) {
        // Plain concatenation using Java's double formatting: 1.5 and 2.25 give "1.5,2.25", and a
        // whole value such as 30 gives "30.0".
        return lat + "," + lng;
    }

}
