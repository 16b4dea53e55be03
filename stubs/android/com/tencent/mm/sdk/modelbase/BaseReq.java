// Stand-in for the old WeChat SDK's BaseReq (the real SDK is on no registry); not the real SDK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
