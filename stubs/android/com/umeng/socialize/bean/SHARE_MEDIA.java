// Stand-in for Umeng social's SHARE_MEDIA (the real SDK is on no registry); not the real SDK.
// Only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
