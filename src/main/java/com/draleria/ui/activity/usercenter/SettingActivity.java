/*
 * Settings screen that shows the cache size and app version. Taps on its items lead to password
 * change, cache clearing, sharing, feedback, the version check, an about page and logout. Sharing
 * has two steps: the dialog picks a target, the server supplies the content, and ShareHelper sends
 * it, with activity results forwarded to it from here. The version check compares the server's
 * version string with the installed one and offers a download, closing the app when a forced
 * update is declined.
 */
package com.draleria.ui.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.jaltevel.utils.ActivityRouter;
import com.draleria.App;
import com.draleria.R;
import com.draleria.payshare.ShareHelper;
import com.draleria.util.ApkUpdater;
import com.draleria.util.CacheUtil;
import com.draleria.util.Constants;
import com.draleria.util.PrefsUtil;
import com.draleria.http.Common;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.Event;
import com.draleria.model.ShareInfo;
import com.draleria.model.User;
import com.draleria.model.Version;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.usercenter.login.ModifyPwdActivity;
import com.draleria.widget.CommonDialog;
import com.draleria.widget.IconTextItem;
import com.draleria.widget.ShareDialog;

public class SettingActivity extends BaseActivity implements ShareHelper.ShareCallback, ShareDialog.OnShareListener {
    private IconTextItem clearCacheItem = null;
    private IconTextItem versionItem = null;
    private ShareHelper shareHelper = null;

    private String shareTarget = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.title_setting);

        clearCacheItem = findViewTyped(R.id.tips_clear);
        // The size is read once here and refreshed only after a clear.
        clearCacheItem.setRightTextView(CacheUtil.getCacheSize(this));

        versionItem = findViewTyped(R.id.tips_version);
        versionItem.setRightTextView("V" + App.getPhoneInfo().getVersionName());

        // Account entries are hidden when no user is logged in
        if (TextUtils.isEmpty(PrefsUtil.getString("TOKEN", ""))) {
            findViewTyped(R.id.item_pwd).setVisibility(View.GONE);
            findViewTyped(R.id.item_exit).setVisibility(View.GONE);
            findViewTyped(R.id.tips_service).setVisibility(View.GONE);
        }
    }

    /**
     * Each item is dispatched by view id; ids not listed do nothing.
     */
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.item_pwd:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            case R.id.tips_clear:
                CacheUtil.clearCache(this);
                // The size is read again 200 ms after clearing rather than right away, so it
                // reflects the cache after clearing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearCacheItem.setRightTextView(CacheUtil.getCacheSize(SettingActivity.this));
                    }
                }, 200);
                break;
            case R.id.tips_share:
                showShareDialog();
                break;
            case R.id.tips_service:
                startActivity(new Intent(this, ServiceActivity.class));
                break;
            case R.id.tips_version:
                checkAppVersion();
                break;
            case R.id.tips_aboutus:
                startActivity(
                        new Intent(this, HtmlActivity.class)
                                .putExtra("URL", "http://m.shop.example/static/about.htm")
                );
                break;
            case R.id.item_exit:
                // The user is logged out before leaving the screen, and the logout event is posted
                // afterwards so other screens can react.
                User.getUser().logout();
                onBackPressed();
                Event event = new Event();
                event.action = Constants.logoutAction;
                postEvent(event);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until the first share; it needs results from activities opened by the share SDK.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showShareDialog() {
        new ShareDialog(this, this).show();
    }

    @Override
    public void onShareSelected(int index) {
        // Indexes 0 to 3 map to the four targets. Any other index leaves shareTarget unchanged,
        // which is still "" only if nothing was picked before, so an earlier target may be reused.
        switch (index) {
            case 0:
                shareTarget = "WEIXIN_CIRCLE";
                break;
            case 1:
                shareTarget = "WEIXIN";
                break;
            case 2:
                shareTarget = "SINA";
                break;
            case 3:
                shareTarget = "QQ";
                break;
        }

        if (!TextUtils.isEmpty(shareTarget)) {
            requestShareInfo();
        }
    }

    @Override
    public void onShareResult(String message, Throwable err) {
        showToast(message);
    }

    private void requestShareInfo() {
        Request request = new Request();
        // shareTo carries the picked target, so the server returns content for that channel.
        request.put("type", 5);
        request.put("shareTo", shareTarget);
        Common.cmShareinfo(request)
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void _onNext(Object resp) {
                        handleResponse((com.draleria.http.Response<ShareInfo>) resp);
                    }

                    public void handleResponse(com.draleria.http.Response<ShareInfo> resp) {
                        if (resp.isSuc()) {
                            ShareInfo shareInfo = resp.getData();
                            // Created once and kept, so onActivityResult can forward results to
                            // the same helper that started the share.
                            if (shareHelper == null) {
                                shareHelper = new ShareHelper(SettingActivity.this);
                            }
                            shareHelper.share(
                                    shareInfo.getTitle(),
                                    shareInfo.getContent(),
                                    shareInfo.getImg(),
                                    shareInfo.getUrl(),
                                    shareTarget, SettingActivity.this);
                        } else {
                            showToast(resp.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    private void checkAppVersion() {
        // Captured once so the request and the comparison use the same installed version.
        final String currentVersion = App.getPhoneInfo().getVersionName();

        Request request = new Request();
        request.put("version", currentVersion);
        Common.cmVersion(request)
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void _onNext(Object resp) {
                        handleResponse((Response<Version>) resp);
                    }

                    public void handleResponse(Response<Version> resp) {
                        if (resp.isSuc()) {
                            final Version version = resp.getData();
                            // An exact string comparison: an empty server version or an identical
                            // one counts as up to date, while "1.2" against "1.2.0" counts as a
                            // new version.
                            if (TextUtils.isEmpty(version.getVersion()) || version.getVersion().equals(currentVersion)) {
                                showToast("当前已为最新版本v" + currentVersion);
                            } else {
                                final CommonDialog commonDialog = new CommonDialog(SettingActivity.this);
                                commonDialog.show();
                                commonDialog.setTitleText("检测到新版本V" + version.getVersion());
                                commonDialog.setTip(version.getContent());
                                commonDialog.setSureText("立即更新");
                                commonDialog.setCancelText("取消");
                                commonDialog.setSureListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        commonDialog.dismiss();
                                        // The forced flag, download address and target version are
                                        // passed on so the updater can act on a forced update.
                                        new ApkUpdater().downloadUpdate(SettingActivity.this, version.isForceUpdate(), version.getDonwload(), version.getVersion());
                                    }
                                });
                                commonDialog.setCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        commonDialog.dismiss();
                                        // A mandatory update cannot be skipped: close the app
                                        if (version.isForceUpdate()) {
                                            // All tracked activities are finished before the
                                            // process exits, so no screen stays on the back stack.
                                            ActivityRouter.getInstance().finishAll();
                                            System.exit(0);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }
}
