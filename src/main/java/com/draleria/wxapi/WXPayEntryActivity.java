/*
 * Receives a payment result from the WeChat SDK: the activity passes its launch intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp. onResp forwards the error code through
 * RxManager and closes the activity.
 */
package com.draleria.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draleria.http.RxManager;
import com.draleria.util.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信客户端启动本页，把 errCode（0 成功，-2 取消，其他失败）以 "EVENT_14" 发给收银台和购卡对话框
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.wxAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent matches it, then handles it, because a reused
        // instance receives results here instead of in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Sends the result code as received, then finishes at once so the page does not stay open.
        new RxManager().post("EVENT_14", resp.errCode);
        finish();
    }
}
