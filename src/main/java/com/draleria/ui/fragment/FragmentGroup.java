/*
 * Hosts the group page in a WebView that initView builds once but does not load. The first load
 * happens through lazyLoad: it calls onRetry, which either shows the load-fail view when
 * NetworkUtil reports no network type, or puts the WebView back into contentFrame, syncs cookies
 * and loads the page. The WebViewClient never lets the WebView follow a link itself: in-app pages
 * open in HtmlActivity and any other URL goes to an external viewer. Pull-to-refresh starts
 * disabled and is switched on only when page script calls enablePullToRefresh through the
 * JavaScript bridge. onResume reloads when MainActivity's group flag is set, then clears that
 * flag.
 */
package com.draleria.ui.fragment;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draleria.R;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.html.JavaScripInterface;
import com.draleria.ui.activity.html.JavaScriptListener;
import com.draleria.util.AppUtils;
import com.draleria.util.NetworkUtil;
import com.trello.rxlifecycle.android.FragmentEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentGroup extends BaseFragment implements JavaScriptListener {

    /**
     * Holds either the WebView or the load-fail view at any time; onRetry and onReceivedError swap
     * between them.
     */
    private FrameLayout contentFrame = null;
    private PtrClassicFrameLayout refreshLayout = null;
    private WebView webView = null;
    private String url = "";
    /**
     * Set in onPageFinished; once true, lazyLoad stops calling onRetry, so switching back to this
     * tab does not reload the page.
     */
    private boolean pageLoaded = false;

    public static FragmentGroup newInstance() {
        Timber.d("=== FragmentHome ===");
        return new FragmentGroup();
    }

    @Override
    protected int getLayoutId() {
        Timber.d("=== getLayoutId ===");
        return R.layout.fragment_group;
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void initView() {
        Timber.d("=== initView ===");

        url = "https://m.artshop.example/mobile-group/index";
        contentFrame = findView(R.id.nav_content);
        // Empties the frame so the WebView created next is its only child.
        contentFrame.removeAllViews();

        // Created in code rather than inflated, so onRetry can re-add the same instance after the
        // fail view has replaced it.
        webView = new WebView(getContext());
        contentFrame.addView(webView);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        // Every load bypasses the HTTP cache; the home fragment uses LOAD_DEFAULT instead.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCacheEnabled(true);

        // The bridge receives this fragment as its JavaScriptListener; of the listener methods
        // below, only enablePullToRefresh has a body.
        webView.addJavascriptInterface(new JavaScripInterface((BaseActivity) getActivity(), this), "JSInterface");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        // Consume long presses so the page shows no context menu
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        refreshLayout = findView(R.id.store_house_ptr_frame);
        // Stays disabled until page script calls enablePullToRefresh.
        refreshLayout.setEnabled(false);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (webView != null) {
                    // The reload ends in onPageFinished, which calls refreshComplete to close the
                    // pull header.
                    webView.reload();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the WebView itself cannot scroll further up; it is
                // checked instead of the content argument.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }
        });
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // An empty network type counts as offline, and the fail view is shown instead of the page.
        if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            contentFrame.removeAllViews();
            contentFrame.addView(getLoadFailView());
        } else {
            contentFrame.removeAllViews();
            contentFrame.addView(webView);
            // Cookies are synced before loadUrl; onResume keeps the same order before reload.
            syncCookies(webView, url);
            webView.loadUrl(url);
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
                startActivity(new Intent(getContext(), HtmlActivity.class).putExtra("URL", url));
            }
            // Returning true stops the WebView from navigating on every branch. For example,
            // offline gives only a toast and the current page stays.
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
            // Set after any finished load, including a pull-to-refresh reload.
            pageLoaded = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Timber.d("00000onReceivedError" + errorCode + description);
            // Replaces the WebView with the fail view; onRetry later puts the WebView back.
            if (contentFrame != null) {
                contentFrame.removeAllViews();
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

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        Timber.d("isPrepared=" + prepared + "  isVisible=" + visibleToUser);
        // prepared and visibleToUser come from BaseFragment. pageLoaded limits this to reaching
        // the first finished load.
        if (prepared && !pageLoaded) {
            onRetry();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("=== onResume ===");
        // Requires the host activity to be MainActivity. The flag is cleared right after the
        // reload so the next resume does not reload again.
        if (((MainActivity) getActivity()).isGroupReloadNeeded()) {
            syncCookies(webView, url);
            webView.reload();
            ((MainActivity) getActivity()).setGroupReloadNeeded(false);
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

    @Override
    public void onReward(String orderNo, String amount) {
    }

    @Override
    public void onCartChanged() {

    }

    @Override
    public void openShopCart() {

    }

    @Override
    public void quickPay(String orderId, String amount, String paytoken) {

    }

    @Override
    public void onLike(String aid) {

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
    public void sendPrivateMessage(String touid, String nickname) {

    }

    @Override
    public void reloadPage() {

    }

    @Override
    public void openSay(String id) {

    }

    @Override
    public void openShow(String id) {

    }

    @Override
    public void enablePullToRefresh() {
        // Delegates so that enabling happens on the main thread, whatever thread the bridge calls
        // from.
        enableRefreshOnMainThread();
    }

    @Override
    public void onFocusStateChanged(String doyenId, int state, int count) {

    }

    // Turns pull-to-refresh on from the main thread while the fragment is not destroyed
    private void enableRefreshOnMainThread() {
        // The empty string only triggers the chain and its value is unused. bindUntilEvent drops
        // it if the fragment reaches DESTROY first.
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
}
