/*
 * Startup screen: it goes full screen, shows a startup web page (preferring a cached copy), and
 * decides which screen comes next. With no network type, onResume opens MainActivity straight
 * away. Otherwise, after four seconds it checks the GUIDE preference. If the guide was already
 * seen, it opens MainActivity or TagActivity depending on AppUtils.hasSelectTag. If not, it marks
 * the guide as seen and opens Splash2Activity, or opens MainActivity if the network has gone by
 * then. The timer is bound to STOP, so leaving the screen cancels navigation, and the next
 * onResume starts a new timer.
 */
package com.draleria.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draleria.R;
import com.draleria.util.AppUtils;
import com.draleria.util.NetworkUtil;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * 启动器界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class SplashActivity extends BaseActivity {

  private FrameLayout contentLayout = null;
  private WebView     webView       = null;

  private String url = "";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //设置全屏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // requestWindowFeature has to run before setContentView, otherwise Android throws.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    url = "http://m.shop.example/static/startup.htm";

    setContentView(R.layout.activity_splash);

    contentLayout = findViewTyped(R.id.content);
    webView = new WebView(this);
    contentLayout.addView(webView);

    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    WebSettings settings = webView.getSettings();
    settings.setTextSize(WebSettings.TextSize.NORMAL);
    // A cached copy is used whenever one exists, even if it is stale. The network is only used
    // without a cache.
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setPluginState(WebSettings.PluginState.ON);
    settings.setAppCacheEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView on the startup page when links are clicked.
        return true;
      }
    });
    syncCookies(webView, url);
    webView.loadUrl(url);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // An empty network type is treated as offline, so the wait and the guide are skipped.
    if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
      startActivity(new Intent(this, MainActivity.class));
      finish();
    } else {
      // Emits 0L once after four seconds. Binding to STOP unsubscribes if the activity stops
      // first, so no navigation happens in the background.
      Observable.timer(4, TimeUnit.SECONDS)
        .compose(this.<Long>bindUntilEvent(ActivityEvent.STOP))
        .subscribe(new Action1<Long>() {
          @Override
          public void call(Long s) {

            Timber.d("--->" + s);

            // The timer's only emission is 0L, so this branch runs for it.
            if (s == 0L) {
              // the guide is shown only once; the flag is stored before opening it
              SharedPreferences share = getSharedPreferences("GUIDE", Activity.MODE_PRIVATE);
              int guide = share.getInt("guide", 0);

              // A value of 1 means the guide was already shown.
              if (guide == 1) {
                if(AppUtils.hasSelectTag()){
                  startActivity(new Intent(SplashActivity.this, MainActivity.class));
                  finish();
                }else{
                  startActivity(new Intent(SplashActivity.this, TagActivity.class));
                  finish();
                }
              } else {
                // Going offline skips the guide without setting the flag, so the guide appears on
                // the next online start.
                if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
                  startActivity(new Intent(SplashActivity.this, MainActivity.class));
                  finish();
                } else {
                  SharedPreferences.Editor edit = share.edit();
                  edit.putInt("guide", 1);
                  // commit writes synchronously, so the flag is stored before this activity
                  // finishes.
                  edit.commit();
                  startActivity(new Intent(SplashActivity.this, Splash2Activity.class));
                  finish();
                }
              }
            }

          }
        });

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches the WebView from the layout before destroying it.
    contentLayout.removeAllViews();
    webView.destroy();
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
  }
}
