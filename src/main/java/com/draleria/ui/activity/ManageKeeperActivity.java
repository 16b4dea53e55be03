/*
 * Shows the web page named by the "URL" intent extra in a WebView built at runtime, and gives the
 * page a JSInterface bridge. Through the bridge the page can close the screen, open login, reload,
 * log events, turn on pull-to-refresh, dial or save numbers, start a private message and set up
 * sharing. Sharing takes one of two paths, chosen by captureShare. share() clears the flag, so the
 * server is asked for ShareInfo that ShareHelper posts. showCapture() sets it, so the whole page
 * is drawn to an image and sent through UMShareAPI. Both paths wait for onShareSelected, which
 * turns the dialog choice into the sharePlatform key.
 */
package com.draleria.ui.activity;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.jaltevel.utils.FileUtil;
import com.draleria.App;
import com.draleria.R;
import com.draleria.http.Common;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.PrivateMessage;
import com.draleria.model.ShareInfo;
import com.draleria.model.User;
import com.draleria.payshare.ShareHelper;
import com.draleria.payshare.UmengEvents;
import com.draleria.ui.activity.usercenter.login.LoginActivity;
import com.draleria.ui.activity.usercenter.message.PrivateMsgActivity;
import com.draleria.util.AppUtils;
import com.draleria.util.Constants;
import com.draleria.util.NetworkUtil;
import com.draleria.util.PrefsUtil;
import com.draleria.widget.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * @Description: 管家助手
 */
@SuppressLint("SetJavaScriptEnabled")
public class ManageKeeperActivity extends BaseActivity implements ShareHelper.ShareCallback, ShareDialog.OnShareListener {

    /**
     * Page address from the "URL" extra. onRefreshClick reloads it, and syncCookies writes cookies
     * for it.
     */
    private String url = "";
    /**
     * Built in code, not in the layout, so it can be swapped in and out of containerLayout with
     * the load-failure view.
     */
    private WebView webView;
    private FrameLayout containerLayout;

    /**
     * Set by the page's share() call and sent as the "id" field of the share-info request;
     * requestShareInfo does nothing while it is empty.
     */
    private String shareId = "";
    /**
     * Numeric share type from share(). If the page passes a non-numeric type, the parse error is
     * swallowed and the previous value (0 at first) stays.
     */
    private int shareType = 0;
    /**
     * Platform key from the dialog. Both callers of showPlatformDialog clear it first, so an
     * unmapped choice leaves it empty and nothing is shared.
     */
    private String sharePlatform = "";

    /**
     * Pull-to-refresh wrapper; it stays disabled until the page calls addPullToRefersh.
     */
    private PtrClassicFrameLayout ptrFrame = null;

    /**
     * Created on the first successful share-info response, then reused; onActivityResult forwards
     * results to it once it exists.
     */
    private ShareHelper shareHelper = null;

    /**
     * Picks the path in onShareSelected: true after showCapture (page screenshot), false after
     * share (server-provided link).
     */
    private boolean captureShare = false;
    /**
     * Link from showCapture; it is attached only to SINA screenshot shares.
     */
    private String shareTargetUrl = "";

    /**
     * Fetched on the first screenshot share and reused; once it is set, onActivityResult forwards
     * results to it.
     */
    private UMShareAPI shareApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the WebView below is built, because whole-document drawing can only be
        // turned on before any WebView exists. captureAndShare needs it to capture the parts of
        // the page that are off screen.
        enableSlowDrawing();

        setContentView(R.layout.activity_webview);

        url = getIntent().getStringExtra("URL");
        // A getIsbus() value of 1 selects one title; any other value selects the other.
        if (User.getUser().getIsbus() == 1) {
            setTitle("商家助手");
        } else {
            setTitle("管家助手");
        }

        Timber.i("url: " + url);

        containerLayout = findViewTyped(R.id.container);

        webView = new WebView(this);
        containerLayout.addView(webView);

        WebSettings settings = webView.getSettings();
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setUseWideViewPort(true);
        // Scripts and DOM storage must be on for the page's own code and for the bridge registered
        // below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(true);
        webView.requestFocusFromTouch();

        settings.setAppCacheEnabled(true);
        // Exposes the bridge to page scripts as the global object "JSInterface"; only its
        // @JavascriptInterface methods can be called from JavaScript.
        webView.addJavascriptInterface(new JSInterface(), "JSInterface");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // An empty network type counts as offline. The failure view replaces the WebView and
        // nothing loads until onRefreshClick retries.
        if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            containerLayout.removeAllViews();
            containerLayout.addView(getLoadFailView());

        } else {
            // Cookies are written before loadUrl so the first request already carries them.
            syncCookies();
            webView.loadUrl(url);
        }

        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        getTitleBar().setLeftCloseButtonText("关闭");

        ptrFrame = findViewTyped(R.id.store_house_ptr_frame);
        ptrFrame.setEnabled(false);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A pull may start only while the WebView itself is scrolled to the top; the
                // content view the frame passes in is ignored.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, webView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // onPageFinished calls refreshComplete to end the pull state that this reload
                // began.
                webView.reload();
            }
        });
    }

    @Override
    protected void onRefreshClick() {
        super.onRefreshClick();
        // Does the same steps as the first load: put the WebView back in place of the failure
        // view, reset cookies, load url. Nothing changes while still offline.
        if (!TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            containerLayout.removeAllViews();
            containerLayout.addView(webView);
            syncCookies();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onLeftCloseClick() {
        super.onLeftCloseClick();
        finish();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // The right button only shows the share icon after showShareButton has run.
        sharePlatform = "";
        showPlatformDialog();
    }

    private void showShareButton() {
        // Posts the icon change to the main thread, because its callers run on the bridge's
        // background thread.
        addSubscription(Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String o) {
                getTitleBar().setRightButtonImage(R.drawable.nav_icon_share);
            }
        }));
    }

    private void showPlatformDialog() {
        // Runs on the UI thread because share() can call it from the bridge thread; the dialog
        // reports the choice back to onShareSelected.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareDialog(ManageKeeperActivity.this, ManageKeeperActivity.this).show();
            }
        });
    }

    @Override
    public void onShareSelected(int type) {
        // Maps the dialog index to a key: 0 gives WEIXIN_CIRCLE, 1 WEIXIN, 2 SINA, 3 QQ. Any other
        // index leaves sharePlatform empty.
        switch (type) {
            case 0:
                sharePlatform = "WEIXIN_CIRCLE";
                break;

            case 1:
                sharePlatform = "WEIXIN";
                break;

            case 2:
                sharePlatform = "SINA";
                break;

            case 3:
                sharePlatform = "QQ";
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(sharePlatform)) {
            // Example: after showCapture, index 1 screenshots the page and shares it to WEIXIN.
            // After share("42", "3"), the same index requests share info for id 42, type 3,
            // shareTo WEIXIN.
            if (captureShare) {
                captureAndShare(sharePlatform);
            } else {
                requestShareInfo();
            }

        }
    }

    /**
     * Page scripts call these methods on a WebView background thread, so those that touch views or
     * start screens pass the work to the main thread.
     */
    public class JSInterface {

        @JavascriptInterface
        public void back() {
            Timber.d("back");
            finish();
        }

        @JavascriptInterface
        public void login() {
            navigateToLogin();
        }

        @JavascriptInterface
        public void reload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // WebView methods must run on the UI thread, so the reload is posted there
                    // rather than called from the bridge thread.
                    webView.reload();
                }
            });
        }

        @JavascriptInterface
        public void event(String subUrl) {
            // An empty name is ignored; any other string becomes the analytics event id in
            // trackEvent.
            if (!TextUtils.isEmpty(subUrl)) {
                trackEvent(subUrl);
            }
        }

        @JavascriptInterface
        public void addPullToRefersh() {
            // The page calls this method by its exact name. It only ever turns the pull gesture
            // on, never off.
            enablePullToRefresh();
        }

        @JavascriptInterface
        public void callPhone(String number) {
            // Empty numbers are dropped; others go to the dialer through AppUtils.
            if (!TextUtils.isEmpty(number)) {
                dialNumber(number);
            }
        }

        @JavascriptInterface
        public void addToAddressBook(String number) {
            if (!TextUtils.isEmpty(number)) {
                insertContact(number);
            }
        }

        @JavascriptInterface
        public void sendPrivateMsg(String id, String nickname) {
            // id and nickname are passed on without checks as the recipient of the private
            // message.
            startPrivateMessage(id, nickname);
        }

        @JavascriptInterface
        public void share(String id, String type) {
            Timber.d("share-> shareId=%s type=%s", id, type);
            captureShare = false;
            shareId = id;
            try {
                shareType = Integer.parseInt(type);
            } catch (Exception e) {
            }

            // Type 6 opens the platform dialog at once. Any other type only shows the share icon,
            // and the dialog opens when the user taps it (onRightClick).
            if (shareType == 6) {
                sharePlatform = "";
                showPlatformDialog();
            } else {
                showShareButton();
            }
        }

        @JavascriptInterface
        public void showCapture(String faceToUrl) {
            Timber.d("showCapture->%s", faceToUrl);
            // Switches to screenshot sharing; the link is used only if SINA is picked later.
            shareTargetUrl = faceToUrl;
            captureShare = true;
            showShareButton();
        }

    }

    private WebViewClient webViewClient = new WebViewClient() {

        // Returns true for every link, so the WebView never navigates by itself. When offline it
        // shows a toast and stays put. Pages that AppUtils.isAppPage rejects go to an outside app
        // through ACTION_VIEW. App pages load here.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("Url=" + url);
            if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
                showToast(getString(R.string.common_network_fail));
            } else if (!AppUtils.isAppPage(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                view.loadUrl(url);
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

            // Ends the pull state started by onRefreshBegin; the null check covers a page that
            // finishes before ptrFrame is assigned in onCreate.
            if (ptrFrame != null) {
                ptrFrame.refreshComplete();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Swaps the failure view in for the WebView; onRefreshClick puts the WebView back.
            containerLayout.removeAllViews();
            containerLayout.addView(getLoadFailView());
        }
    };

    /**
     * Each override keeps the default behaviour; only the received page title is logged.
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


    /**
     * Android 5.0 优化webview代码
     */
    private void enableSlowDrawing() {
        // The call exists only from API 21; on older releases it is skipped.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    /**
     * 截长图分享.
     *
     * @param platform 平台
     */
    private void captureAndShare(String platform) {
        // capturePicture records the whole document, not only the visible part, and it is drawn
        // into an ARGB_8888 bitmap of the same size. Example: a page 1080 px wide and 5000 px tall
        // needs 1080 × 5000 × 4 = 21,600,000 bytes.
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        Picture picture = webView.capturePicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);

        canvas.save();
        canvas.restore();
        webView.destroyDrawingCache();

        try {
            // A random name per capture keeps earlier images in the cache directory from being
            // overwritten.
            String filename = UUID.randomUUID().toString() + ".png";

            File picFile = FileUtil.getFile(App.getAppContext(), Constants.cacheDirPath, filename);
            FileOutputStream fos = new FileOutputStream(picFile.getPath());

            // Quality 70 of 100. The stream is closed before the file is handed to UMImage, so the
            // full image is on disk when the share reads it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();

            // Fetched once and kept so later shares and onActivityResult use the same instance.
            if (shareApi == null) {
                shareApi = UMShareAPI.get(this);
            }

            SHARE_MEDIA plat = null;
            switch (platform) {
                case "WEIXIN": {
                    plat = SHARE_MEDIA.WEIXIN;
                    break;
                }

                case "WEIXIN_CIRCLE": {
                    plat = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                }

                case "QZONE": {
                    plat = SHARE_MEDIA.QZONE;
                    break;
                }

                case "SINA": {
                    plat = SHARE_MEDIA.SINA;
                    break;
                }

                case "QQ": {
                    plat = SHARE_MEDIA.QQ;
                    break;
                }

                default:
                    break;
            }

            Timber.d("Plat=" + platform);

            // An unknown key ends here with nothing shared; the finally block still recycles the
            // bitmap, and the written file stays in the cache.
            if (plat == null) {
                return;
            }

            // The share carries the screenshot file as its media and the app icon as its extra.
            UMImage shareImage = new UMImage(this, picFile);
            UMImage umImage = new UMImage(this, R.mipmap.icon_app);

            ShareAction action = new ShareAction(this).setPlatform(plat)
                    .withMedia(shareImage)
                    .withExtra(umImage);

            // Only a SINA share adds a caption and shareTargetUrl; other platforms get just the
            // image.
            if (platform == "SINA") {
                action.withText("扫描成为云帆会员").withTargetUrl(shareTargetUrl);
            }

            // The listener only turns the outcome into a toast: success, error or cancel.
            shareApi.doShare(this, action, new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    Timber.i("shareTo_onComplete");
                    showToast("分享成功");
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    Timber.e("shareTo_onError" + (throwable == null ? "" : throwable.toString()));
                    showToast("分享失败");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    Timber.e("onCancel");
                    showToast("分享取消");
                }
            });

        } catch (Exception ex) {
            // A failure while writing the file or starting the share is only logged; the user sees
            // no toast.
            Timber.e(ex.getMessage());

        } finally {
            // Runs on every path, including the early return. The share reads the saved file, not
            // this bitmap.
            bitmap.recycle();
        }
    }

    @Override
    public void onShareResult(final String message, Throwable exception) {
        // ShareHelper's outcome callback; only the message is shown, and the exception is ignored.
        showToast(message);
    }

    private void requestShareInfo() {
        // Returns until the page has called share() with a non-empty id.
        if (TextUtils.isEmpty(shareId) || shareType == -1) {
            return;
        }

        Request request = new Request();
        // Example: share("42", "3") and then WEIXIN in the dialog sends type 3, id "42", shareTo
        // "WEIXIN".
        request.put("type", shareType);
        request.put("id", shareId);
        request.put("shareTo", sharePlatform);

        Common.cmShareinfo(request).compose(RxSchedulersHelper.io_main(this)).subscribe(new RxSubscriber() {

            @Override
            public void _onNext(Object o) {
                // On success, a single ShareHelper posts the server's title, content, image and
                // URL to the chosen platform and reports through onShareResult. On failure, the
                // server's message is shown.
                Response<ShareInfo> response = (Response<ShareInfo>) o;
                if (response.isSuc()) {
                    ShareInfo shareInfo = response.getData();
                    if (shareHelper == null) {
                        shareHelper = new ShareHelper(ManageKeeperActivity.this);
                    }
                    shareHelper.share(shareInfo.getTitle(),
                            shareInfo.getContent(),
                            shareInfo.getImg(),
                            shareInfo.getUrl(),
                            sharePlatform,
                            ManageKeeperActivity.this);
                } else {
                    showToast(response.getMsg());
                }
            }

            @Override
            public void _onError(String msg) {
                // Request errors show the message from RxSubscriber as a toast.
                showToast(msg);
            }
        });

    }

    private void startPrivateMessage(final String userId, final String nickname) {
        // Posted to the main thread because sendPrivateMsg calls it from the bridge thread. The
        // PrivateMessage reaches PrivateMsgActivity as the "MESSAGE" extra.
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String o) {
                PrivateMessage message = new PrivateMessage();
                message.setTouid(userId);
                message.setTonickname(nickname);
                startActivity(new Intent(ManageKeeperActivity.this, PrivateMsgActivity.class).putExtra("MESSAGE", message));
            }
        });

    }

    private void navigateToLogin() {
        // Posted to the main thread because the page's login() call arrives on the bridge thread.
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String o) {
                final Intent intent = new Intent(ManageKeeperActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    private void insertContact(String number) {
        AppUtils.openContactInsert(this, number);
    }

    private void dialNumber(String number) {
        AppUtils.dialPhone(this, number);
    }

    private void enablePullToRefresh() {
        // Posted to the main thread; once enabled, the gesture stays on for the life of the
        // activity.
        addSubscription(Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String o) {
                ptrFrame.setEnabled(true);
            }
        }));
    }

    private void trackEvent(String eventName) {
        // The page's string is used as the event id unchanged.
        UmengEvents.onEvent(this, eventName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both share paths can open another app for a result. Forwarding goes only to a helper
        // that already exists, so each one can finish its callback.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLeftClick() {
        // Back walks the WebView history first and closes the screen only from the first page;
        // onBackPressed uses the same rule.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onLeftClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of the container before destroy() so no layout still holds it.
        containerLayout.removeAllViews();
        webView.destroy();
    }

    /**
     * 同步Cookie
     */
    private void syncCookies() {
        // The stored TOKEN is sent only when url passes AppUtils.isAppPage; any other page gets an
        // empty value.
        String sessid = AppUtils.isAppPage(url) ? PrefsUtil.getString("TOKEN", "") : "";
        // never write the session token itself to the log
        Timber.d("token->%s", TextUtils.isEmpty(sessid) ? "" : "***");

        CookieManager manager = CookieManager.getInstance();
        // All cookies are cleared first, so nothing from an earlier page or login survives; then
        // exactly two cookies are written for url: the token value and os=android.
        manager.removeAllCookie();
        // Before API 21, cookies are written through a CookieSyncManager and synced. From 21 on,
        // third-party cookies are allowed for this WebView and flush() saves the store.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(this);
            manager.setAcceptCookie(true);
            manager.setCookie(url, sessid);
            manager.setCookie(url, "os=android");
            syncManager.sync();
        } else {
            manager.setAcceptThirdPartyCookies(webView, true);
            manager.setCookie(url, sessid);
            manager.setCookie(url, "os=android");
            manager.flush();
        }
    }


}
