// Stand-in for Umeng social's ShareAction (the real SDK is on no registry); not the real SDK.
// Keeps what is to be shared; UMShareAPI.doShare reads the platform.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private SHARE_MEDIA platform;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMImage extra;

    /**
     * The activity is ignored in this stub, unlike Umeng's ShareAction, which keeps it for the
     * share it starts.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withExtra(UMImage extra) {
        this.extra = extra;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    @Override
    public String toString() {
        return "ShareAction{" + platform + ", " + title + ", " + text + ", " + targetUrl + ", " + media + ", " + extra + "}";
    }
}
