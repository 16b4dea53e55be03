/*
 * Shows the home page in a WebView that initView builds and loads at once, or replaces with the
 * load-fail view when no network type is reported. Page script calls HomeJsBridge to open native
 * screens, log analytics events, enable pull-to-refresh and switch MainActivity to its find tab;
 * two of these calls hop to the main thread through Rx. In the other direction,
 * refreshFollowStatus, refreshJoinStatus and onResume push state into the page by loading
 * javascript: URLs. MainActivity holds shared state: onResume reloads when its home flag is set,
 * onPageFinished clears that flag, and the liked-article ids it collected are sent to the page and
 * then cleared.
 */
package com.draleria.ui.fragment;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.draleria.R;
import com.draleria.model.DoyenCate;
import com.draleria.model.FollowStatus;
import com.draleria.payshare.UmengEvents;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.home.ArtSpecialActivity;
import com.draleria.ui.activity.home.DoyenActivity;
import com.draleria.ui.activity.home.FindActivity;
import com.draleria.ui.activity.home.SearchActivity;
import com.draleria.ui.activity.usercenter.login.LoginActivity;
import com.draleria.util.AppUtils;
import com.draleria.util.NetworkUtil;
import com.trello.rxlifecycle.android.FragmentEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentHome extends BaseFragment {

    private FrameLayout contentFrame = null;
    private PtrClassicFrameLayout refreshLayout = null;
    private WebView webView = null;
    private String url = "";

    public static FragmentHome newInstance() {
        Timber.d("=== FragmentHome ===");
        return new FragmentHome();
    }

    @Override
    protected int getLayoutId() {
        Timber.d("=== getLayoutId ===");
        return R.layout.fragment_home;
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void initView() {
        Timber.d("=== initView ===");

        // Loaded straight away below, unlike the group fragment, which waits for lazyLoad.
        url = "https://m.artshop.example/app-main";
        contentFrame = findView(R.id.nav_content);
        contentFrame.removeAllViews();

        webView = new WebView(getContext());
        contentFrame.addView(webView);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        // Uses cached responses when they are valid, unlike the group fragment's LOAD_NO_CACHE.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCacheEnabled(true);

        // Page script can call only the @JavascriptInterface methods of this bridge, under the
        // name JSInterface.
        webView.addJavascriptInterface(new HomeJsBridge(), "JSInterface");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // The first load happens here. If it is offline, onRetry repeats the load once a network
        // type is reported.
        if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            contentFrame.removeAllViews();
            contentFrame.addView(getLoadFailView());
        } else {
            syncCookies(webView, url);
            webView.loadUrl(url);
        }

        // Consume long presses so the page shows no context menu
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        refreshLayout = findView(R.id.store_house_ptr_frame);
        refreshLayout.setEnabled(false);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (webView != null) {
                    webView.reload();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }
        });

        // throttleFirst passes the first click and drops the rest for 2 seconds. For example, taps
        // at 0 s, 1 s and 2.5 s open search twice, at 0 s and 2.5 s.
        RxView.clicks(findView(R.id.actionButton2)).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        openSearch((Void) o);
                    }

                    public void openSearch(Void aVoid) {
                        startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("TYPE", 1));
                    }
                });

    }

    /**
     * Ignores a null status. For example, id 12, state 1 and count 30 give
     * "javascript:nativeChangeFocus(12,1,30)", with the values unquoted.
     */
    public void refreshFollowStatus(FollowStatus status) {
        if (webView != null && status != null) {
            webView.loadUrl("javascript:nativeChangeFocus(" + status.getDoyen_id() + "," + status.getState() + "," + status.getCount() + ")");
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Unlike the group fragment, a retry while offline leaves the current view as it is.
        if (!TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            contentFrame.removeAllViews();
            contentFrame.addView(webView);
            syncCookies(webView, url);
            webView.loadUrl(url);
        }
    }

    /**
     * The id is wrapped in single quotes, so "a9" gives nativeChangeJoin('a9'); a null id becomes
     * the text 'null'.
     */
    public void refreshJoinStatus(String activityId) {
        if (webView != null) {
            webView.loadUrl("javascript:nativeChangeJoin('" + activityId + "')");
        }
    }

    private void trackEvent(String eventName) {
        UmengEvents.onEvent(getContext(), eventName);
    }

    /**
     * WebView calls these methods on its own background thread, which is why openDoyenPage and
     * refreshPage route their UI work through Rx to the main thread.
     */
    public class HomeJsBridge {

        @JavascriptInterface
        public void openArtSpecial() {
            Timber.d("====== toArtSpecial ======");
            startActivity(new Intent(getActivity(), ArtSpecialActivity.class));
        }

        @JavascriptInterface
        public void openDoyenPage() {
            Timber.d("====== toDoyen ======");
            // Switches MainActivity's tab instead of opening a screen; compare openFind.
            openFindTab();
        }

        @JavascriptInterface
        public void openDoyenList(String type, String title) {
            Timber.d("====== toDoyen list ======" + type);
            // Both values are required; if either is empty, the call does nothing.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(title)) {
                DoyenCate doyen = new DoyenCate();
                doyen.setDoyen_type(type);
                doyen.setName(title);
                startActivity(new Intent(getActivity(), DoyenActivity.class).putExtra("doyen", doyen));
            }
        }

        @JavascriptInterface
        public void openFind() {
            // Opens FindActivity directly rather than switching tabs.
            openFindPage();
        }

        @JavascriptInterface
        public void shareLink(String eventName) {
            // An empty name logs nothing.
            if (!TextUtils.isEmpty(eventName)) {
                trackEvent(eventName);
            }
        }

        @JavascriptInterface
        public void refreshPage() {
            enableRefreshOnMainThread();
        }

        @JavascriptInterface
        public void openLogin() {
            Timber.d("--login--");
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }

    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("Url=" + url);
            if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
                showToast(getString(R.string.common_network_fail));
            } else if (!AppUtils.isAppPage(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                // Only URLs that AppUtils accepts as app pages stay inside the app.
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
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
            ((MainActivity) getActivity()).setHomeReloadNeeded(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Timber.d("00000onReceivedError" + errorCode + description);
            if (contentFrame != null) {
                contentFrame.removeAllViews();
                // Replaces the WebView with the fail view; onRetry puts it back.
                contentFrame.addView(getLoadFailView());
            }
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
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

    // Turns pull-to-refresh on from the main thread while the fragment is not destroyed
    private void enableRefreshOnMainThread() {
        Observable.just("")
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    public void enableRefresh(String tab) {
                        if (refreshLayout != null) {
                            refreshLayout.setEnabled(true);
                        }
                    }

                    @Override
                    public void call(Object o) {
                        enableRefresh((String) o);
                    }
                });
    }

    private void openFindPage() {
        startActivity(new Intent(getActivity(), FindActivity.class));
    }

    private void openFindTab() {
        // Uses the same pattern as enableRefreshOnMainThread: the value is unused, and nothing
        // happens if the fragment reaches DESTROY first.
        Observable.just("")
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    public void onFindTabEvent(String id) {
                        ((MainActivity) getActivity()).selectFindTab();
                    }

                    @Override
                    public void call(Object o) {
                        onFindTabEvent((String) o);
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks this fragment visible as soon as its activity exists; lazyLoad here only logs,
        // because initView has already loaded the page.
        setUserVisibleHint(true);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        Timber.d("isPrepared=" + prepared + "  isVisible=" + visibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("=== onResume ===");
        // The flag is left set here; onPageFinished clears it once the reload completes.
        if (((MainActivity) getActivity()).isHomeReloadNeeded()) {
            syncCookies(webView, url);
            webView.reload();
        }
        List<String> lists = ((MainActivity) getActivity()).getLikedArticleIds();
        // Joins the ids with a trailing comma. For example, [3, 7] sends refreshLike('3,7,'). The
        // list is then cleared so the same ids are not sent again.
        if (lists != null && lists.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String id : lists) {
                builder.append(id).append(",");
            }
            Timber.d("ArtLists-> %s", builder.toString());
            webView.loadUrl("javascript:refreshLike('" + builder.toString() + "')");
            ((MainActivity) getActivity()).clearLikedArticleIds();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("=== onStop ===");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("=== onDestroy ===");
        contentFrame.removeAllViews();
        // The WebView is detached from the frame before it is destroyed.
        webView.destroy();
    }
}
