/*
 * Shows a product page in a WebView that is built in code and placed in the layout's container,
 * with the URL and title taken from the launching intent. The page calls back through JSInterface
 * to open the cart, start a reward payment, ask for sharing, log analytics events, reload, and
 * report cart, like and collect changes. Those change records stay in fields and are posted as
 * Events on the RxBus only when the user leaves through onBackPressed. Links the page tries to
 * follow open new activities instead of navigating in place. The cookie store is rebuilt with the
 * session token before the first load, before each retry and after a login event.
 */
package com.draleria.ui.activity;

import timber.log.Timber;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draleria.R;
import com.draleria.payshare.ShareHelper;
import com.draleria.payshare.UmengEvents;
import com.draleria.util.AppUtils;
import com.draleria.util.Constants;
import com.draleria.util.NetworkUtil;
import com.draleria.util.PrefsUtil;
import com.draleria.http.Common;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxBus1;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.Event;
import com.draleria.model.OrderInfo;
import com.draleria.model.ShareInfo;
import com.draleria.ui.activity.cart.SettlementActivity;
import com.draleria.ui.activity.cart.SingleCartActivity;
import com.draleria.ui.activity.usercenter.login.LoginActivity;
import com.draleria.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Acts as its own share callback and share-dialog listener, so the share flow below both starts
 * and ends in this activity.
 */
public class GoodsDetailActivity extends BaseActivity implements ShareHelper.ShareCallback, ShareDialog.OnShareListener {

    private WebView webView;
    private FrameLayout container;

    private String url = "";
    private String title = "";
    private ShareHelper shareHelper = null;
    /**
     * shareId and shareType come from the page's share call. shareTo is the target picked in the
     * dialog and is cleared each time the dialog opens.
     */
    private String shareId = "";
    private int shareType = 0;
    private String shareTo = "";
    /**
     * Change records posted on back navigation; likedIds holds the net set of ids the page
     * toggled.
     */
    private boolean cartChanged = false;
    private List<String> likedIds = null;
    private String collectData = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        // Either extra may be missing, giving null.
        url = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("TITLE");
        setTitle(title);
        Timber.i("url: " + url);
        // Listens for login events for the activity's whole life; BaseActivity.onDestroy cancels
        // the subscription.
        registerRxBus();
        container = findViewTyped(R.id.container);
        // Built in code so container can swap it out for the failure view and back again.
        webView = new WebView(this);
        container.addView(webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        // With JavaScript enabled, each @JavascriptInterface method of JSInterface can be called
        // by page scripts under the name "JSInterface". These calls run on a WebView background
        // thread, not the UI thread.
        webView.addJavascriptInterface(new JSInterface(), "JSInterface");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // An empty network type counts as offline. The WebView is replaced by the failure view,
        // whose refresh button leads to onRefreshClick.
        if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            container.removeAllViews();
            container.addView(getLoadFailView());
        } else {
            setupCookies();
            webView.loadUrl(url);
        }
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected void onRefreshClick() {
        super.onRefreshClick();
        // Retries only when a network is present; otherwise the failure view stays in place.
        if (!TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            container.removeAllViews();
            container.addView(webView);
            setupCookies();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed. Up to three events are posted: a cart refresh, the
        // liked ids and the latest collect data. Each is posted only if something changed and,
        // through postEvent, only if the bus has observers. The screen then animates and finishes.
        if (cartChanged) {
            Event event = new Event();
            event.action = Constants.cartChangedAction;
            event.toCart = false;
            event.refresh = true;
            postEvent(event);
        }
        // A like toggled on and off again leaves an empty list, so no liked event is sent.
        if (likedIds != null && likedIds.size() > 0) {
            Event event = new Event();
            event.action = Constants.likedArticlesAction;
            event.data = likedIds;
            postEvent(event);
        }
        if (!TextUtils.isEmpty(collectData)) {
            Event event = new Event();
            event.action = Constants.collectChangedAction;
            event.data = collectData;
            postEvent(event);
        }
        applyBackAnimation();
        finish();
    }

    private void setCollectData(String data) {
        this.collectData = data;
    }


    private void onGoodsDetailPage(int pageId) {
    }

    private void payReward(String sn, String amount) {
        // An amount that cannot be parsed ends the call silently. Example: "12.50" becomes 12.5 on
        // the OrderInfo. Request code 666 makes a successful return call the page's rewardOk
        // function.
        float fAmount = 0;
        try {
            fAmount = Float.valueOf(amount).floatValue();
        } catch (Exception e) {
            return;
        }
        Timber.d("===payReward=== > %s  -> %s", sn, amount);
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrder_sn(sn);
        orderInfo.setOrder_amount(fAmount);
        startActivityForResult(new Intent(this, SettlementActivity.class)
                .putExtra("ORDERINFO", orderInfo)
                .putExtra("payType", 0), 666);
    }

    private void openEvent(String eventName) {
        UmengEvents.onEvent(this, eventName);
    }

    private void openShopCart() {
        // Reached from the JS bridge thread. observeOn(mainThread) moves the activity start onto
        // the UI thread. Request code 777 makes a successful return reload the page.
        addSubscription(Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String o) {
                        startActivityForResult(new Intent(GoodsDetailActivity.this, SingleCartActivity.class), 777);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shareHelper exists only after a share has been requested, and once it does it sees every
        // result before the request-code checks below.
        if (shareHelper!=null){
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 666) {
                webView.loadUrl("javascript:rewardOk()");
            }else if(requestCode == 777){
                webView.reload();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("=== onDestroy ===");
        // Detached from container before being destroyed.
        container.removeAllViews();
        webView.destroy();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        // Each navigation the page starts is handled here and returns true, so the WebView never
        // leaves the current page. Offline shows a toast. Non-app URLs go to an external viewer
        // through ACTION_VIEW. App product-detail URLs open a new GoodsDetailActivity, whose title
        // then comes only from onReceivedTitle. Other app URLs open HtmlActivity.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("Url=" + url);
            if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
                showToast(getString(R.string.common_network_fail));
            } else {
                if (!AppUtils.isAppPage(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (url.contains("app-goods/detail")) {
                    startActivity(new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class).putExtra("URL", url));
                } else {
                    startActivity(new Intent(GoodsDetailActivity.this, HtmlActivity.class).putExtra("URL", url));
                }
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
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any reported load error swaps in the failure view; refreshing sets the cookies again
            // and reloads url.
            container.removeAllViews();
            container.addView(getLoadFailView());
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
            // The page's own title replaces the intent title once the document reports one; a null
            // title becomes empty.
            setTitle(TextUtils.isEmpty(title) ? "" : title);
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

    /**
     * Every method is invoked on a WebView background thread. reload, toShopCart and share move
     * their UI work to the main thread; the other methods run on the calling thread.
     */
    public class JSInterface {
        @JavascriptInterface
        public void toGoodsDetailPage(int pageId) {
            onGoodsDetailPage(pageId);
        }

        @JavascriptInterface
        public void toShopCart() {
            Timber.d("====== toShopCart ======");
            openShopCart();
        }
        @JavascriptInterface
        public void back(){
            Timber.d("back");
            onBackPressed();
        }

        @JavascriptInterface
        public void share(String shareId, String type) {
            Timber.d("share-> shareId=%s type=%s", shareId, type);
            GoodsDetailActivity.this.shareId = shareId;
            try {
                // A non-numeric type keeps the previous shareType, which is 0 at first. The stored
                // id and type are then used by requestShareInfo after the same dialog the title
                // bar's right button opens.
                shareType = Integer.parseInt(type);
            } catch (Exception e) {

            }
            onRightClick();
        }

        @JavascriptInterface
        public void login() {
            Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void reload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

        @JavascriptInterface
        public void event(String name) {
            if (!TextUtils.isEmpty(name)) {
                openEvent(name);
            }
        }

        @JavascriptInterface
        public void reward(String sn, String amount) {
            // Both values must be non-empty; payReward still drops an amount that is not a number.
            if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(amount)) {
                payReward(sn, amount);
            }
        }

        @JavascriptInterface
        public void cartChanged() {
            Timber.d("== cartChanged ==");
            // Only sets the flag; the cart refresh event is posted on back navigation.
            cartChanged = true;
        }

        @JavascriptInterface
        public void likeEvent(String id) {
            Timber.d("likeEvent-> " + id);
            // Each call toggles the id: the first call adds it and the next removes it. Example:
            // likeEvent("7"), likeEvent("9"), likeEvent("7") leaves ["9"]. The loop checks every
            // entry, so find ends true if any entry equals id.
            if (!TextUtils.isEmpty(id)) {
                if (likedIds == null) {
                    likedIds = new ArrayList<>();
                    likedIds.add(id);
                } else {
                    boolean find = false;
                    for (String eid : likedIds) {
                        find = eid.equals(id) || find;
                    }
                    if (find) {
                        likedIds.remove(id);
                    } else {
                        likedIds.add(id);
                    }
                }
            }
        }

        @JavascriptInterface
        public void collectEvent(String data){
            Timber.d("collectEvent--> %s",data);
            // Only the latest data is kept, and an empty value means no collect event is posted.
            setCollectData(data);
        }
    }

    @Override
    public void onRightClick() {
        // Clears the earlier target so requestShareInfo runs only after a new choice in the
        // dialog.
        shareTo = "";
        showShareDialog();
    }


    private void prepareCountObservable() {
        addSubscription(Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onNext(0);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer count) {

            }
        }));
    }

    private void showShareDialog() {
        // Posted to the UI thread because onRightClick is also reached from the page's share call
        // on the bridge thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareDialog(GoodsDetailActivity.this, GoodsDetailActivity.this).show();
            }
        });
    }

    @Override
    public void onShareSelected(int select) {
        // Maps dialog positions 0 to 3 to a share target key. Any other position leaves shareTo
        // empty, as cleared in onRightClick, so no request is made.
        switch (select) {
            case 0:
                //分享到微信朋友圈
                shareTo = "WEIXIN_CIRCLE";
                break;
            case 1:
                //分享到微信好友
                shareTo = "WEIXIN";
                break;
            case 2:
                //分享到微博
                shareTo = "SINA";
                break;
            case 3:
                //分享到QQ好友
                shareTo = "QQ";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(shareTo)) {
            requestShareInfo();
        }
    }

    @Override
    public void onShareResult(String msg, Throwable throwable) {
        showToast(msg);
    }

    private void requestShareInfo() {
        // Needs a shareId from the page's share call. On success the response data is cast to
        // ShareInfo and passed to a ShareHelper created on first use, which reports back through
        // onShareResult. A refused response or an error is shown as a toast.
        if (!TextUtils.isEmpty(shareId) && shareType != -1) {
            Request request = new Request();
            request.put("type", shareType);
            request.put("id", shareId);
            request.put("shareTo", shareTo);
            Common.cmShareinfo(request)
                    .compose(RxSchedulersHelper.<Response>io_main(this))
                    .subscribe(new RxSubscriber<Response>() {
                        @Override
                        public void _onNext(Response response) {
                            if (response.isSuc()) {
                                ShareInfo shareInfo = (ShareInfo) response.getData();

                                if (shareHelper == null) {
                                    shareHelper = new ShareHelper(GoodsDetailActivity.this);
                                }
                                shareHelper.share(shareInfo.getTitle(), shareInfo.getContent(), shareInfo.getImg(), shareInfo.getUrl(), shareTo, GoodsDetailActivity.this);

                            } else {
                                showToast(response.getMsg());
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                            showToast(msg);
                        }
                    });
        }
    }

    private void registerRxBus() {
        addSubscription(RxBus1.getInstance().toObserverable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof Event) {
                            // Only login events matter. Cookies are rebuilt with the new token,
                            // then the page reloads; any other bus traffic, including the events
                            // this activity posts, is ignored.
                            if (((Event) o).action == Constants.loginAction) {
                                setupCookies();
                                webView.reload();
                            }
                        }
                    }
                }));
    }

    private void setupCookies(){
        // Clears the whole cookie store, then sets the token and os=android for url. Unlike
        // BaseActivity.syncCookies, it keeps no earlier cookies and sets no __TAG. For non-app
        // URLs the token is empty.
        String token = AppUtils.isAppPage(url) ? PrefsUtil.getString("TOKEN", "") : "";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Before Lollipop a CookieSyncManager has to be created and synced; from Lollipop on,
        // third-party cookies are enabled for this WebView and flush persists the store.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, token);
            cookieManager.setCookie(url, "os=android");
            cookieSyncManager.sync();
        } else {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.setCookie(url, token);
            cookieManager.setCookie(url, "os=android");
            cookieManager.flush();
        }
    }
}
