/*
 * Shared base for the app's screens. onCreate registers each activity with ActivityRouter and
 * creates an RxManager. onDestroy undoes both, dismisses any loading dialog, passes the activity
 * to the leak watcher and cancels everything collected through addSubscription. setContentView
 * finds a title bar tagged "ActionTitleBar" and routes its buttons to overridable hooks, so
 * subclasses get title and click handling only when they call it with a layout id. Navigation
 * overrides add slide and fade transitions, cached helper views supply footer, empty and
 * load-failure content, and syncCookies prepares the cookie store before a WebView loads a URL.
 */
package com.draleria.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevel.utils.ActivityRouter;
import com.draleria.App;
import com.draleria.R;
import com.draleria.util.AppUtils;
import com.draleria.util.PrefsUtil;
import com.draleria.http.RxBus1;
import com.draleria.http.RxManager;
import com.draleria.model.Event;
import com.draleria.widget.ActionTitleBar;
import com.draleria.widget.LoadingDialog;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends RxAppCompatActivity {

    protected ActionTitleBar titleBar = null;
    private LoadingDialog loadingDialog = null;

    protected boolean enableSwipeBack = false;

    /**
     * Paging defaults for subclasses: ten items per page, start offset 0, first page number 1.
     */
    protected int pageSize = 10;
    protected int pageStart = 0;
    protected int pageNumber = 1;
    protected int pageCount = 0;
    protected RxManager rxManager = null;
    /**
     * Stays null until the first addSubscription call, so onDestroy has to check it before
     * unsubscribing.
     */
    protected CompositeSubscription subscriptions = null;
    /**
     * Each helper view is inflated on first request and cached, so every call returns the same
     * View object, which must be detached from one parent before it is added to another.
     */
    private View footerView = null;
    private View emptyView = null;
    private View loadFailView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the router only holds activities between these
        // two callbacks.
        ActivityRouter.getInstance().addActivity(this);
        rxManager = new RxManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed first so a dialog that is still showing is not left attached to the finished
        // activity.
        dismissLoading();
        ActivityRouter.getInstance().removeActivity(this);
        // Hands the finished activity to the leak watcher from App so a reference that outlives it
        // can be reported.
        App.getRefWatcher(this).watch(this);
        // Either container may be null: subscriptions when nothing was ever added, and rxManager
        // when onCreate did not run.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (rxManager != null) {
            rxManager.clear();
        }
    }

    /**
     * Collects a subscription so onDestroy can cancel it; the composite is created on first use.
     */
    public void addSubscription(Subscription s){
        if(subscriptions == null){
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(s);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the custom back transition replaces the default one for the
        // finishing activity.
        applyBackAnimation();
    }

    public void showLoading() {
        showLoadingDialog("", true);
    }

    public void showLoadingMessage(String loadingMessage) {
        showLoadingDialog(loadingMessage, true);
    }

    /**
     * One LoadingDialog is reused per activity. When it is already showing, the call does nothing,
     * so the message and cancel flag from the first call stay until dismissLoading. canBePressed
     * controls both back-key cancel and touch-outside cancel.
     */
    public void showLoadingDialog(String loadingMessage, boolean canBePressed) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.setCancelable(canBePressed);
            loadingDialog.setCanceledOnTouchOutside(canBePressed);
            loadingDialog.show();
        }
    }

    /**
     * Changes only the text of a dialog already on screen. If none is showing, a dialog may be
     * created, but it is not shown and the message is dropped.
     */
    public void updateLoadingMessage(String loadingMessage) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.setMessage(loadingMessage);
        }
    }

    public void dismissLoading() {
        // Does nothing when no dialog has ever been created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void applyForwardAnimation() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
    }

    protected void applyBackAnimation() {
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    protected EditText findEditText(int resId) {
        return (EditText) findViewById(resId);
    }

    protected TextView findTextView(int resId) {
        return (TextView) findViewById(resId);
    }

    protected Button findButton(int resId) {
        return (Button) findViewById(resId);
    }

    protected ImageView findImageView(int resId) {
        return (ImageView) findViewById(resId);
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a mismatched id fails with
     * ClassCastException at the caller's assignment, not inside this method.
     */
    protected <T extends View> T findViewTyped(int resId) {
        return (T) findViewById(resId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The bar can only be found after the layout is inflated. Layouts without the tagged bar
        // skip the title and click wiring below.
        super.setContentView(layoutResID);
        getTitleBar();
        if (titleBar != null) {
            // getTitle returns the activity's current title, and the setTitle override below
            // copies it into the bar's text view.
            setTitle(getTitle());
            titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLeftClick();
                }
            });
            // The image and the text right buttons share the onRightClick hook.
            titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick();
                }
            });
            titleBar.getRightTextButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick();
                }
            });
            titleBar.getLeftCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLeftCloseClick();
                }
            });
        }
    }

    /**
     * Searches the decor view for the view tagged "ActionTitleBar" and caches the hit. A miss
     * leaves the field null, so the next call searches again.
     */
    public ActionTitleBar getTitleBar() {
        if (titleBar == null) {
            titleBar = (ActionTitleBar) getWindow().getDecorView().findViewWithTag("ActionTitleBar");
        }
        return titleBar;
    }

    @Override
    public void setTitle(int titleId) {
        if (titleBar != null) {
            titleBar.getTitleView().setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleBar != null) {
            titleBar.getTitleView().setText(title);
        }
    }

    /**
     * Empty hooks for subclasses to override; onLeftClick instead defaults to back navigation,
     * which includes the back transition.
     */
    public void onLeftCloseClick() {
    }

    public void onRightClick() {

    }

    public void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    public void showToastRes(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Null or empty messages are skipped without a toast.
     */
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started through these overrides gets the forward transition right after
        // the start call.
        super.startActivity(intent);
        applyForwardAnimation();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        applyForwardAnimation();
    }

    public void postEvent(Event event) {
        // Events are sent only when the bus has at least one observer; otherwise they are dropped,
        // not queued.
        if (RxBus1.getInstance().hasObservers()) {
            RxBus1.getInstance().send(event);
        }
    }

    protected View getDefaultFooter() {
        return getFooterView("");
    }

    /**
     * Returns the cached footer. An empty tips string leaves whatever text the footer already
     * shows.
     */
    protected View getFooterView(String tips) {
        if (footerView == null) {
            footerView = View.inflate(this, R.layout.view_footer, null);
        }
        if (!TextUtils.isEmpty(tips)) {
            TextView txtTips = (TextView) footerView.findViewById(R.id.txt_tips);
            txtTips.setText(tips);
        }
        return footerView;
    }

    protected View getEmptyView(String tips, int resid) {
        if (emptyView == null) {
            emptyView = View.inflate(this, R.layout.view_empty, null);
        }
        // The tip text survives from an earlier call when tips is empty, but the image is replaced
        // with resid on every call.
        if (!TextUtils.isEmpty(tips)) {
            TextView txtTips = (TextView) emptyView.findViewById(R.id.txt_empty);
            txtTips.setText(tips);
        }
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.img_empty);
        imageView.setImageResource(resid);
        return emptyView;
    }

    protected View getLoadFailView() {
        if (loadFailView == null) {
            loadFailView = View.inflate(this, R.layout.view_load_fail, null);
            // The listener is attached once, when the view is inflated, and forwards to
            // onRefreshClick so subclasses can retry their load.
            loadFailView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefreshClick();
                }
            });
        }
        return loadFailView;
    }

    protected void onRefreshClick() {

    }


    /**
     * Throws ClassCastException if viewId is not a TextView, and NullPointerException if no view
     * has that id.
     */
    public void setTextOfView(View view, int viewId, String text) {
        ((TextView) view.findViewById(viewId)).setText(text);
    }


    public void hideKeyboard(IBinder token) {
        // A view that is not attached to a window has a null token, and then there is no keyboard
        // to hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Starts from the cookies already stored for url and adds three values: os=android, the tag
     * from AppUtils, and, only for app pages, the stored token. os and __TAG are added only when
     * the current cookie string lacks them, while a non-empty token is set on every call. Example:
     * a non-app URL with no cookies and tag "a" gets os=android and __TAG=a but no token. Before
     * Lollipop a CookieSyncManager is created and synced; from Lollipop on, third-party cookies
     * are enabled for the WebView and flush persists the store.
     */
    public void syncCookies(WebView webView, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);
        String selectTag = AppUtils.getSelectTag();
        String token = AppUtils.isAppPage(url) ? PrefsUtil.getString("TOKEN", "") : "";
        // The app's own pages carry the current session: after logout the last user's token goes, with the cookies.
        if (TextUtils.isEmpty(token) && cookieStr != null && cookieStr.contains("__TOKEN")) {
            cookieManager.removeAllCookie();
            // Nulled so the checks below treat the store as empty and add os and __TAG again.
            cookieStr = null;
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieManager.setAcceptCookie(true);

            // contains is a plain substring test on the whole cookie string, so any cookie text
            // containing "os" counts as present.
            if (TextUtils.isEmpty(cookieStr) || !cookieStr.contains("os")) {
                cookieManager.setCookie(url, "os=android");
            }
            if (!TextUtils.isEmpty(token)) {
                cookieManager.setCookie(url, token);
            }
            if (!TextUtils.isEmpty(selectTag) && (TextUtils.isEmpty(cookieStr) || !cookieStr.contains("__TAG"))) {
                cookieManager.setCookie(url, "__TAG=" + selectTag);
            }
            cookieSyncManager.sync();
        } else {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            if (TextUtils.isEmpty(cookieStr) || !cookieStr.contains("os")) {
                cookieManager.setCookie(url, "os=android");
            }
            if (!TextUtils.isEmpty(token)) {
                cookieManager.setCookie(url, token);
            }
            if (!TextUtils.isEmpty(selectTag) && (TextUtils.isEmpty(cookieStr) || !cookieStr.contains("__TAG"))) {
                cookieManager.setCookie(url, "__TAG=" + selectTag);
            }
            cookieManager.flush();
        }
    }
}
