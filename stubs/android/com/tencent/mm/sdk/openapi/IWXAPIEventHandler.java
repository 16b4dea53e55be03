// Stand-in for the old WeChat SDK's IWXAPIEventHandler (the real SDK is on no registry); not the
// real SDK. The app's wxapi entry activity implements it.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
