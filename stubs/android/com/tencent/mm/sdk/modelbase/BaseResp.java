// Stand-in for the old WeChat SDK's BaseResp (the real SDK is on no registry); not the real SDK.
// errCode as the real one: 0 ok, -1 error, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;
}
