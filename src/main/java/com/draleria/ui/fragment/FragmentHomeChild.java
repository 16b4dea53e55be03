/*
 * Hosts one home tab's web page inside a pull-to-refresh frame. initView builds a fresh web view
 * in code, but the page URL is loaded only through onRetry. lazyLoad calls onRetry while the page
 * has not finished, and onResume calls it when the main activity asks for a home reload. onRetry
 * swaps the container between the web view and a failure view, depending on whether a network type
 * is reported. Page script calls back through a bridge registered as JSInterface, whose callbacks
 * land on the listener methods at the end. pageLoaded, set once a page finishes, stops lazyLoad
 * from loading again.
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
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draleria.R;
import com.draleria.util.AppUtils;
import com.draleria.util.NetworkUtil;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.html.JavaScripInterface;
import com.draleria.ui.activity.html.JavaScriptListener;
import com.draleria.widget.HorizontalScrollWebView;
import com.trello.rxlifecycle.android.FragmentEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrGifFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import rx.Observable;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentHomeChild extends BaseFragment implements JavaScriptListener {

    /**
     * Bundle keys shared by newInstance, which writes the URL and position, and onCreate, which
     * reads them back.
     */
    final static String ARG_URL = "URL";
    final static String ARG_POSITION = "POSTION";
    private FrameLayout navContent = null;
    private PtrGifFrameLayout refreshLayout = null;
    private HorizontalScrollWebView webView = null;
    private String url = "";
    private int position;
    /**
     * Stays false until onPageFinished runs; while it is false, lazyLoad calls onRetry once the
     * fragment is prepared.
     */
    private boolean pageLoaded = false;

    /**
     * Packs the URL and tab position into the fragment arguments so they are restored if the
     * fragment is re-created; FragmentHomeNew passes -10 for the first category and 0 for every
     * other one.
     */
    public static FragmentHomeChild newInstance(String url, int position) {
        Timber.d("=== FragmentHome ===");
        FragmentHomeChild fragmentHomeChild = new FragmentHomeChild();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putInt(ARG_POSITION, position);
        fragmentHomeChild.setArguments(args);
        return fragmentHomeChild;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; position falls back to 0 when the key is
        // absent.
        url = getArguments().getString(ARG_URL);
        position = getArguments().getInt(ARG_POSITION, 0);
    }

    @Override
    protected int getLayoutId() {
        Timber.d("=== getLayoutId ===");
        return R.layout.fragment_home_child;
    }

    @Override
    protected void initView() {
        Timber.d("=== initView ===");
        navContent = findView(R.id.nav_content);
        // The web view is created here rather than taken from the layout, so any earlier child of
        // the container is cleared before the new one is added.
        navContent.removeAllViews();
        webView = new HorizontalScrollWebView(getContext());
        navContent.addView(webView);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        // HTTP caching is off, so each onRetry fetches the page from the network, while DOM
        // storage and the app cache stay on for the page's own script.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCacheEnabled(true);
        // Page script reaches this fragment through the name JSInterface, and its calls arrive at
        // the JavaScriptListener methods below; the cast assumes the host activity is a
        // BaseActivity.
        webView.addJavascriptInterface(new JavaScripInterface((BaseActivity) getActivity(), this), "JSInterface");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // consume long clicks so the web view shows no context actions
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        refreshLayout = findView(R.id.store_house_ptr_frame);
        refreshLayout.setKeepHeaderWhenRefresh(false);
        // Horizontal drags don't start a refresh, so sideways swipes can still move between tabs.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the web view itself rather than the content view passed in, so a pull
                // starts only when the page is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }
        });

    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // An empty network type counts as offline and puts the failure view in place of the web
        // view. Otherwise the web view is restored, and syncCookies runs with the same URL just
        // before loadUrl.
        if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            navContent.removeAllViews();
            navContent.addView(getLoadFailView());
        } else {
            navContent.removeAllViews();
            navContent.addView(webView);
            syncCookies(webView, url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // -10 marks the first tab, which is visible from the start
        if (position == -10) {
            setUserVisibleHint(true);
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        Timber.d("isPrepared=" + prepared + "  isVisible=" + visibleToUser);
        // Loads only while the page hasn't finished; once onPageFinished has set pageLoaded,
        // becoming visible again does not reload.
        if (prepared && !pageLoaded) {
            onRetry();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("=== onResume ===");
        // Assumes the host is MainActivity; the flag is cleared after onRetry so the next resume
        // doesn't reload again.
        MainActivity activity = (MainActivity) getActivity();
        if (activity.isHomeReloadNeeded()) {
            onRetry();
            activity.setHomeReloadNeeded(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("=== onStop ===");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is detached from its container first and then destroyed.
        if (navContent != null)
            navContent.removeAllViews();
        if (webView != null)
            webView.destroy();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        // Returns true for every link, so the web view never navigates itself. Offline it shows a
        // toast; an app page opens in HtmlActivity with the URL extra; any other URL goes to an
        // ACTION_VIEW intent.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("Url=" + url);

            if (TextUtils.isEmpty(NetworkUtil.getNetworkType()))
                FragmentHomeChild.this.showToast(FragmentHomeChild.this.getString(R.string.common_network_fail));
            else if (!AppUtils.isAppPage(url))
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            else
                startActivity(new Intent(getContext(), HtmlActivity.class).putExtra("URL", url));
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
            Timber.d("======== onPageFinished   ======= %s", url);
            // Ends any running pull-to-refresh animation, then marks the page loaded so lazyLoad
            // won't load it again.
            if (refreshLayout != null)
                refreshLayout.refreshComplete();
            pageLoaded = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Timber.d("00000onReceivedError" + errorCode + description);

            // Swaps in the failure view; a later onRetry with a network type reported puts the web
            // view back and reloads.
            if (navContent != null) {
                navContent.removeAllViews();
                navContent.addView(getLoadFailView());
            }
        }
    };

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

    @Override
    public void goBack() {

    }

    @Override
    public void onReward(String orderNo, String amount) {

    }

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
    public void onFocusStateChanged(String doyenId, int state, int count) {

    }

    @Override
    public void onLike(String articleId) {

    }

    @Override
    public void onCollect(String goodsId) {

    }

    @Override
    public void sendPrivateMessage(String touid, String nickname) {

    }

    @Override
    public void shareItem(String shareId, String shareType) {

    }

    @Override
    public void openSay(String id) {

    }

    @Override
    public void openShow(String id) {

    }

    @Override
    public void redirectTo(String url) {

    }

    @Override
    public void reloadPage() {
        // Reloads the current page when page script asks for it.
        webView.reload();
    }

    @Override
    public void enablePullToRefresh() {
        // Emits one item on the main thread so the refresh layout is enabled there, whatever
        // thread made the call; binding until DESTROY drops the item if the fragment is destroyed
        // first.
        Observable.just("")
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        enableRefresh((String) o);
                    }

                    public void enableRefresh(String result) {
                        if (refreshLayout != null)
                            refreshLayout.setEnabled(true);
                    }
                });
    }
}
