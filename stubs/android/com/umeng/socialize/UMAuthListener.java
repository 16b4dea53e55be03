// Stand-in for Umeng social's UMAuthListener (the real SDK is on no registry); not the real SDK.
// action: 0 = authorize (doOauthVerify), 2 = get profile (getPlatformInfo), as in the real SDK.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable throwable);

    void onCancel(SHARE_MEDIA platform, int action);
}
