/*
 * Wraps a WeChat open API handle and hands a server-prepared payment order to the WeChat app. Get
 * instances through create, which builds the handle from the given activity; pay copies the
 * order's signed fields into a PayReq and sends it, and does nothing for a null order or a missing
 * handle.
 */
package com.draleria.payshare;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPayHelper {

    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI api = null;

    public static WxPayHelper create(Activity activity){
        WxPayHelper wxPayHelper = new WxPayHelper();
        wxPayHelper.api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_PAY_APP_ID");
        return wxPayHelper;
    }


    public void pay(WxPayOrder payOrder) {
        if(payOrder != null && this.api != null) {
            PayReq req = new PayReq();
            req.appId = payOrder.appId;
            req.partnerId = payOrder.partnerId;
            req.prepayId = payOrder.prepayId;
            req.nonceStr = payOrder.nonceStr;
            req.timeStamp = payOrder.timeStamp;
            req.packageValue = payOrder.packageValue;
            req.sign = payOrder.sign;
            req.extData = "app data"; // optional
            this.api.sendReq(req);
        }
    }



}
