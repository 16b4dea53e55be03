/*
 * Hosts a web page in a WebView and connects it to native screens in both directions. onCreate
 * reads the URL and TITLE extras, sets up the WebView and exposes a JavaScripInterface under the
 * name JSInterface, so page script calls land in the JavaScriptListener overrides below. Those
 * callbacks either record state (cart change, liked article ids, pending goods id, share id and
 * type) that onBackPressed broadcasts as events, or open native screens whose results come back
 * through onActivityResult. Bus events and native results are pushed back into the page by loading
 * javascript: URLs that call page functions such as refreshLike or nativeChangeFocus. Sharing runs
 * from dialog choice to a server request for share info to ShareHelper.
 */
package com.draleria.ui.activity;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draleria.R;
import com.draleria.payshare.ShareHelper;
import com.draleria.util.AppUtils;
import com.draleria.util.Constants;
import com.draleria.util.NetworkUtil;
import com.draleria.http.Common;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxBus1;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.Event;
import com.draleria.model.FollowStatus;
import com.draleria.model.OrderInfo;
import com.draleria.model.PrivateMessage;
import com.draleria.model.ShareInfo;
import com.draleria.model.User;
import com.draleria.ui.activity.cart.SettlementActivity;
import com.draleria.ui.activity.cart.SingleCartActivity;
import com.draleria.ui.activity.html.JavaScripInterface;
import com.draleria.ui.activity.html.JavaScriptListener;
import com.draleria.ui.activity.usercenter.login.LoginActivity;
import com.draleria.ui.activity.usercenter.message.PrivateMsgActivity;
import com.draleria.widget.ShareDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlActivity extends BaseActivity implements ShareHelper.ShareCallback, JavaScriptListener, ShareDialog.OnShareListener {

    /**
     * Holds either the WebView or the load-failure view; swapping its single child is how the
     * error state is shown and cleared.
     */
    private FrameLayout container;
    private WebView webView;
    /**
     * Starts disabled in onCreate and is only switched on when page script calls
     * enablePullToRefresh.
     */
    private PtrClassicFrameLayout refreshFrame = null;
    private String url = "";
    private String title = "";
    private ShareHelper shareHelper = null;
    /**
     * shareId and shareType come from the page's shareItem call; shareTo is the target picked in
     * the dialog, and an empty value means no target was chosen.
     */
    private String shareId = "";
    private int shareType = 0;
    private String shareTo = "";
    /**
     * Set by the page through onCartChanged and read only in onBackPressed.
     */
    private boolean cartChanged = false;
    /**
     * Article ids whose like state this page toggled an odd number of times; broadcast on back
     * press.
     */
    private List<String> likedIds = null;
    /**
     * Ids received from another screen's likedArticlesAction event; consumed and cleared in
     * onResume.
     */
    private List<String> artIds = null;
    /**
     * Used in two directions: set by the page's onCollect or by a collectChangedAction event.
     * onResume pushes it into the page and clears it, while onBackPressed broadcasts it if it is
     * still set.
     */
    private String goodsId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        url = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("TITLE");
        setTitle(title);
        Timber.i("url: " + url);
        registerEvents();
        container = findViewTyped(R.id.container);
        // Created in code rather than inflated, so it can be removed from and re-added to the
        // container in onRefreshClick and detached before destroy.
        webView = new WebView(this);
        container.addView(webView);
        // 设置滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // 设置webSettings
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);// 设置字体大小
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);

        // 添加JS调用接口
        webView.addJavascriptInterface(new JavaScripInterface(HtmlActivity.this, this), "JSInterface");
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);

        // An empty network type is treated as offline, so the failure view replaces the WebView
        // and no load is attempted.
        if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            container.removeAllViews();
            container.addView(getLoadFailView());
        } else {
            // Cookies are synced for the URL before every load of the start page: here, in
            // onRefreshClick and after a login event.
            syncCookies(webView, url);
            webView.loadUrl(url);
        }

        // Returning true marks the long press as handled, which suppresses the copy/paste
        // selection on every page except comment pages.
        if (!url.contains("app-article/comment")) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;//将长按事件屏蔽掉,使得webview不出现复制粘贴
                }
            });
        }

        // refresh
        refreshFrame = findViewTyped(R.id.store_house_ptr_frame);
        // Disabled until the page asks for pull-to-refresh through enablePullToRefresh.
        refreshFrame.setEnabled(false);
        refreshFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh header is closed again by refreshComplete in onPageFinished.
                webView.reload();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull is only allowed when the WebView itself can no longer scroll up, so
                // pulling mid-page scrolls the content instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 更新点赞
        if (artIds != null && artIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String sid : artIds) {
                sb.append(sid).append(",");
            }
            Timber.d("ArtLists-> %s", sb.toString());
            webView.loadUrl("javascript:refreshLike('" + sb.toString() + "')");
            artIds.clear();
        }
        // 更新商品收藏状态
        if (!TextUtils.isEmpty(goodsId)) {
            Timber.d("goodsId-> %s", goodsId);
            webView.loadUrl("javascript:refreshCollect('" + goodsId + "')");
            goodsId = "";
        }
    }

    @Override
    protected void onRefreshClick() {
        super.onRefreshClick();
        if (!TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            container.removeAllViews();
            container.addView(webView);
            syncCookies(webView, url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press is where state gathered from the page leaves this screen, as up to three
        // independent events; goBack from page script finishes without posting them.
        if (cartChanged) {
            Event event = new Event();
            event.action = Constants.cartChangedAction;
            event.toCart = false;
            event.refresh = true;
            postEvent(event);
        }

        if (likedIds != null && likedIds.size() > 0) {
            Timber.d("send EVENT_5");
            Event event = new Event();
            event.action = Constants.likedArticlesAction;
            event.data = likedIds;
            postEvent(event);
        }

        if (!TextUtils.isEmpty(goodsId)) {
            Event event = new Event();
            event.action = Constants.collectChangedAction;
            event.data = goodsId;
            postEvent(event);
        }

        applyBackAnimation();
        finish();
    }

    @Override
    public void openShopCart() {
        Timber.d("====== toShopCart ======");
        // Request code 777; an OK result makes onActivityResult reload the page.
        startActivityForResult(new Intent(HtmlActivity.this, SingleCartActivity.class), 777);
    }

    @Override
    public void quickPay(String orderId, String amount, String paytoken) {

    }

    @Override
    public void goBack() {
        Timber.d("back");
        finish();
    }

    @Override
    public void shareItem(String id, String type) {
        Timber.d("share-> shareId=%s type=%s", id, type);
        shareId = id;
        try {
            shareType = Integer.parseInt(type);
        } catch (Exception e) {
        }
        if (shareType == 6) {
            shareTo = "";
            showShareDialog();
        } else {
            setShareButton();
        }
    }

    @Override
    public void redirectTo(String url) {
        Timber.d("redirectTo->" + url);
    }

    @Override
    public void reloadPage() {
        // Bridge calls from page script run on a WebView background thread, so view work is posted
        // to the UI thread here and in the other bridge handlers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    @Override
    public void enablePullToRefresh() {
        // Observing on the main thread moves the enable call onto the UI thread; the subscription
        // is handed to addSubscription.
        addSubscription(Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String o) {
                if (refreshFrame != null) {
                    refreshFrame.setEnabled(true);
                }
            }
        }));
    }

    @Override
    public void onReward(String orderNo, String amount) {
        // Both values must be present; otherwise the reward request is dropped without any
        // message.
        if (!TextUtils.isEmpty(orderNo) && !TextUtils.isEmpty(amount)) {
            payReward(orderNo, amount);
        }
    }

    @Override
    public void onCartChanged() {
        Timber.d("== cartChanged ==");
        cartChanged = true;
    }

    @Override
    public void onLike(String artId) {
        Timber.d("likeEvent-> " + artId);
        if (!TextUtils.isEmpty(artId)) {
            if (likedIds == null) {
                likedIds = new ArrayList<String>();
                likedIds.add(artId);
            } else {
                boolean exists = false;
                for (String aid : likedIds) {
                    exists = aid.equals(artId) ? true : exists;
                }

                if (exists) {
                    likedIds.remove(artId);
                } else {
                    likedIds.add(artId);
                }
            }
        }
    }

    @Override
    public void onCollect(String goodsId) {
        Timber.d("collectEvent--> %s", goodsId);
        // Only stores the id; it reaches the page in onResume or other screens in onBackPressed.
        setPendingGoodsId(goodsId);
    }

    @Override
    public void sendPrivateMessage(String touid, String nickname) {
        openPrivateMessage(touid, nickname);
    }

    @Override
    public void openSay(String params) {
        if (!TextUtils.isEmpty(params)) {
            openPhotoPage(params);
        }
    }

    @Override
    public void openShow(String params) {
        if (!TextUtils.isEmpty(params)) {
            openPhotoPage(params);
        }
    }

    @Override
    public void onFocusStateChanged(String doyenId, int type, int count) {
        // The status is posted on EVENT_8, which registerEvents also listens to, so this page
        // receives it too and updates through nativeChangeFocus.
        FollowStatus followStatus = new FollowStatus();
        followStatus.setDoyen_id(doyenId);
        followStatus.setState(type);
        followStatus.setCount(count);
        rxManager.post("EVENT_8", followStatus);
    }

    private void openPhotoPage(String params) {
        Observable.just(params).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String tid) {
                // A logged-out user is sent to login instead; the later loginAction event syncs
                // cookies and reloads the page. Request code 909 reloads on an OK result.
                if (!User.getUser().isLogin()) {
                    startActivity(new Intent(HtmlActivity.this, LoginActivity.class));
                } else {
                    startActivityForResult(new Intent(HtmlActivity.this, ShowPhotoActivity.class).putExtra("tid", tid), 909);
                }
            }
        });
    }

    private void openPrivateMessage(final String touid, final String nickname) {
        // Emitting a dummy value and observing on the main thread moves the screen start onto the
        // UI thread.
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String o) {
                PrivateMessage privateMessage = new PrivateMessage();
                privateMessage.setTouid(touid);
                privateMessage.setTonickname(nickname);
                startActivity(new Intent(HtmlActivity.this, PrivateMsgActivity.class).putExtra("MESSAGE", privateMessage));
            }
        });

    }

    private void setPendingGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    private void payReward(String orderNo, String amount) {
        // An amount that does not parse aborts without opening payment; "9.90" becomes 9.9f.
        float money = 0.0f;
        try {
            money = Float.valueOf(amount);
        } catch (Exception e) {
            return;
        }

        Timber.d("===payReward=== > %s  -> %s", orderNo, amount);
        OrderInfo item = new OrderInfo();
        item.setOrder_sn(orderNo);
        item.setOrder_amount(money);
        // Request code 666; an OK result makes onActivityResult call the page's rewardOk().
        startActivityForResult(new Intent(HtmlActivity.this, SettlementActivity.class).putExtra("ORDERINFO", item).putExtra("payType", 0), 666);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ShareHelper receives every result before the request codes are checked, once it has been
        // created by a successful share.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }

        // Cancelled or failed results leave the page untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 666) {
                webView.loadUrl("javascript:rewardOk()");
            } else if (requestCode == 777 || requestCode == 909) {
                webView.reload();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("=== onDestroy ===");
        // The WebView is detached from its parent before being destroyed.
        container.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        shareTo = "";
        showShareDialog();
    }

    private void setShareButton() {
        // Runs on the main thread because shareItem is called from page script.
        addSubscription(Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String o) {
                getTitleBar().setRightButtonImage(R.drawable.nav_icon_share);
            }
        }));
    }

    private void showShareDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareDialog(HtmlActivity.this, HtmlActivity.this).show();
            }
        });
    }

    @Override
    public void onShareSelected(int type) {
        switch (type) {
            case 0:
                shareTo = "WEIXIN_CIRCLE";
                break;
            case 1:
                shareTo = "WEIXIN";
                break;
            case 2:
                shareTo = "SINA";
                break;
            case 3:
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
    public void onShareResult(String str, Throwable error) {
        showToast(str);
    }

    private void requestShareInfo() {
        // Needs a share id from shareItem; the request combines it with the type and the chosen
        // target.
        if (!TextUtils.isEmpty(shareId) && shareType != -1) {
            Request request = new Request();
            request.put("type", shareType);
            request.put("id", shareId);
            request.put("shareTo", shareTo);
            // The network call is composed with io_main, and the untyped result is cast to
            // Response<ShareInfo> before use.
            Common.cmShareinfo(request).compose(RxSchedulersHelper.io_main(this)).subscribe(new RxSubscriber() {
                @Override
                public void _onNext(Object v) {
                    onShareInfo((Response<ShareInfo>) v);
                }

                @SuppressWarnings("unchecked")
                private void onShareInfo(Response<ShareInfo> shareInfo) {
                    if (shareInfo.isSuc()) {
                        ShareInfo info = shareInfo.getData();
                        // Created lazily on the first successful share info and reused afterwards.
                        if (shareHelper == null) {
                            shareHelper = new ShareHelper(HtmlActivity.this);
                        }
                        shareHelper.share(info.getTitle(), info.getContent(), info.getImg(), info.getUrl(), shareTo, HtmlActivity.this);
                    } else {
                        showToast(shareInfo.getMsg());
                    }
                }

                @Override
                public void _onError(String msg) {
                    showToast(msg);
                }
            });
        }
    }

    private void registerEvents() {
        // EVENT_9 carries an activity id string, which is passed quoted to the page's
        // nativeChangeJoin.
        rxManager.on("EVENT_9", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o != null && o instanceof String) {
                    String activityId = (String) o;
                    if (webView != null) {
                        webView.loadUrl("javascript:nativeChangeJoin('" + activityId + "')");
                    }
                }
            }
        });
        // EVENT_8 carries a FollowStatus, passed unquoted as the doyen id, state and count
        // arguments of nativeChangeFocus.
        rxManager.on("EVENT_8", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o != null && o instanceof FollowStatus) {
                    FollowStatus followStatus = (FollowStatus) o;
                    if (webView != null && followStatus != null) {
                        webView.loadUrl("javascript:nativeChangeFocus(" + followStatus.getDoyen_id() + "," + followStatus.getState() + "," + followStatus.getCount() + ")");
                    }
                }
            }
        });
        // Global bus events are observed on the main thread. A login syncs cookies and reloads,
        // while liked and collect events only update fields that onResume later sends to the page.
        addSubscription(RxBus1.getInstance().toObserverable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

            @Override
            public void call(Object object) {
                if (object instanceof Event) {
                    if (((Event) object).action == Constants.loginAction) {
                        Timber.d("Html login suc");
                        syncCookies(webView, url);
                        webView.reload();
                    } else if (((Event) object).action == Constants.likedArticlesAction) {
                        Timber.d("EVENT_5");
                        Event event = (Event) object;
                        setArtIds((List<String>) event.data);
                    } else if (((Event) object).action == Constants.collectChangedAction) {
                        Timber.d("EVENT_5");
                        Event event = (Event) object;
                        goodsId = (String) event.data;
                    }
                }
            }
        }));
    }

    public void setArtIds(List<String> artIds) {
        this.artIds = artIds;
    }

    private WebViewClient pageClient = new WebViewClient() {
        // Every link the page opens is intercepted, and returning true keeps this WebView on its
        // current page. When offline a toast is shown; non-app URLs go to an external ACTION_VIEW;
        // app pages open a new HtmlActivity with only a URL, so its title comes from
        // onReceivedTitle.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("Url=" + url);
            if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
                showToast(getString(R.string.common_network_fail));
            } else if (!AppUtils.isAppPage(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                startActivity(new Intent(HtmlActivity.this, HtmlActivity.class).putExtra("URL", url));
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
            if (refreshFrame != null) {
                refreshFrame.refreshComplete();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            container.removeAllViews();
            container.addView(getLoadFailView());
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
            // The page title replaces the intent title; an empty title or one containing the "page
            // not found" text gives a blank title.
            setTitle(TextUtils.isEmpty(title) || title.contains("找不到网页") ? "" : title);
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

}
