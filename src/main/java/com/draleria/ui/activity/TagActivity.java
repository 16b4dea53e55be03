/*
 * Lets the user choose interest tags on a web page before reaching the main screen. The page calls
 * selectedTag through the JSInterface bridge. saveTag then hops to the main thread, stores the
 * string under SELECTTAG in the SELECTTAG preferences, and opens MainActivity. The title follows
 * the page title through the chrome client. The right title-bar button skips straight to
 * MainActivity without saving anything. The left button is hidden, and pull-to-refresh is wired to
 * reload but the layout is disabled.
 */
package com.draleria.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.draleria.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * 标签界面
 */
public class TagActivity extends BaseActivity {

  private FrameLayout contentLayout = null;
  private WebView webView = null;

  private String url = "";

  private PtrClassicFrameLayout refreshLayout = null;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    url = "http://m.shop.example/app-main/tag";

    setContentView(R.layout.activity_webview);

    getTitleBar().setLeftButtonVisible(View.GONE);
    getTitleBar().setRightButtonText("跳过");

    refreshLayout = findViewTyped(R.id.store_house_ptr_frame);
    // Disabled, so the pull gesture does not start the reload handler below.
    refreshLayout.setEnabled(false);
    refreshLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        webView.reload();
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh is only allowed while the WebView is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
      }
    });

    contentLayout = findViewTyped(R.id.container);

    webView = new WebView(this);
    contentLayout.addView(webView);

    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    WebSettings settings = webView.getSettings();
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setPluginState(WebSettings.PluginState.ON);
    settings.setAppCacheEnabled(true);
    webView.addJavascriptInterface(new JSInterface(), "JSInterface");
    // Returning true keeps the WebView on the tag page when links are clicked.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
      }
    });
    // chromeClient is a field initializer, set during construction, so it is already non-null when
    // onCreate runs.
    webView.setWebChromeClient(chromeClient);

    syncCookies(webView, url);
    webView.loadUrl(url);
  }

  @Override
  public void onRightClick() {
    // Skipping stores no tag, so AppUtils.hasSelectTag keeps whatever value it had.
    super.onRightClick();
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  private WebChromeClient chromeClient = new WebChromeClient() {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      // A null or empty page title shows as an empty title.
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

  class JSInterface {

    @JavascriptInterface
    public void selectedTag(String tids) {
      Timber.d(tids);
      saveTag(tids);
    }
  }

  void saveTag(String tag) {
    // Bridge calls arrive on a WebView background thread, so this moves to the main thread before
    // writing and navigating.
    Observable.just(tag)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<String>() {
        @Override
        public void call(String s) {
          SharedPreferences.Editor editor = TagActivity.this.getSharedPreferences("SELECTTAG", Activity.MODE_PRIVATE).edit();
          editor.putString("SELECTTAG", s);
          // commit writes synchronously, so the tag is stored before MainActivity starts.
          editor.commit();
          TagActivity.this.startActivity(new Intent(TagActivity.this, MainActivity.class));
          TagActivity.this.finish();
        }
      });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches the WebView from the layout before destroying it.
    contentLayout.removeAllViews();
    webView.destroy();
  }

}
