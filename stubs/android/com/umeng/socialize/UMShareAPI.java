// Stand-in for Umeng social's UMShareAPI (the real SDK is on no registry); not the real SDK: it
// reaches no platform. Share and sign-in answer "cancelled" and isInstall answers false, unless a
// test has set another answer with the hooks at the bottom. Only the members the app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {

    /** What share and sign-in answer. */
    public enum Answer { CANCEL, SUCCESS, ERROR }

    private static final UMShareAPI instance = new UMShareAPI();

    private static final Set<SHARE_MEDIA> installed = EnumSet.noneOf(SHARE_MEDIA.class);
    private static Answer answer = Answer.CANCEL;
    private static Map<String, String> profile;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return installed.contains(platform);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void doShare(Activity activity, ShareAction action, UMShareListener listener) {
        SHARE_MEDIA platform = action.getPlatform();
        if (answer == Answer.SUCCESS) {
            listener.onResult(platform);
        } else if (answer == Answer.ERROR) {
            listener.onError(platform, new IllegalStateException("share failed"));
        } else {
            listener.onCancel(platform);
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        auth(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        auth(platform, 2, listener);
    }

    private void auth(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        if (answer == Answer.SUCCESS) {
            listener.onComplete(platform, action, profile);
        } else if (answer == Answer.ERROR) {
            listener.onError(platform, action, new IllegalStateException("auth failed"));
        } else {
            listener.onCancel(platform, action);
        }
    }

    // ---- test hooks ----

    /** Test hook: whether isInstall reports the platform's client as installed. */
    public static void setInstalled(SHARE_MEDIA platform, boolean isInstalled) {
        if (isInstalled) {
            installed.add(platform);
        } else {
            installed.remove(platform);
        }
    }

    /** Test hook: what share and sign-in answer; on SUCCESS sign-in gives the profile map. */
    public static void setAnswer(Answer next, Map<String, String> profileData) {
        answer = next == null ? Answer.CANCEL : next;
        profile = profileData;
    }
}
