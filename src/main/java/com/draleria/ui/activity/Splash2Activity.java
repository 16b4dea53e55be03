/*
 * Shows a guide web page in a WebView created in code and waits for the page's script to call
 * jumpToHomepage on the JSInterface bridge. That call moves to the main thread, opens MainActivity
 * if AppUtils.hasSelectTag is true and TagActivity otherwise, and then finishes. Links clicked
 * inside the page never navigate, because the WebView client claims every URL.
 */
package com.draleria.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draleria.R;
import com.draleria.util.AppUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint("SetJavaScriptEnabled")
public class Splash2Activity extends BaseActivity {

  private FrameLayout contentLayout = null;
  private WebView     webView       = null;

  private String url = "";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    url = "http://m.shop.example/static/qqw_guide.htm";

    setContentView(R.layout.activity_splash);

    contentLayout = findViewTyped(R.id.content);

    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    webView = new WebView(this);
    webView.setLayoutParams(params);
    contentLayout.addView(webView);

    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    WebSettings settings = webView.getSettings();
    settings.setTextSize(WebSettings.TextSize.NORMAL);
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setPluginState(WebSettings.PluginState.ON);
    settings.setAppCacheEnabled(true);
    // Page scripts reach this object under the name JSInterface.
    webView.addJavascriptInterface(new JSInterface(), "JSInterface");
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading clicked links, so it stays on the guide
        // page.
        return true;
      }
    });

    syncCookies(webView, url);
    webView.loadUrl(url);
  }

  class JSInterface {
    // 跳转至首页
    @JavascriptInterface
    public void jumpToHomepage() {
      jumpToHome();
    }
  }

  void jumpToHome() {
    // Hops to the main thread before starting an activity and finishing this one.
    Observable.just("")
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<String>() {
        @Override
        public void call(String s) {
          if(AppUtils.hasSelectTag()){
            Splash2Activity.this.startActivity(new Intent(Splash2Activity.this, MainActivity.class));
            Splash2Activity.this.finish();
          }else{
            Splash2Activity.this.startActivity(new Intent(Splash2Activity.this, TagActivity.class));
            Splash2Activity.this.finish();
          }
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
