/*
 * Shares a title, text, image and link to QQ, QZONE, WEIXIN, WEIXIN_CIRCLE or SINA through the
 * Umeng UMShareAPI and reports the outcome through ShareCallback. The constructor keeps the
 * Activity only through a WeakReference and gets the UMShareAPI from it. share maps a platform
 * string to a SHARE_MEDIA value, builds a ShareAction and passes it to doShare with a listener
 * that turns each outcome into a fixed message. The host Activity must forward onActivityResult
 * here so the SDK receives results that return from another app.
 */
package com.draleria.payshare;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.draleria.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class ShareHelper
{

    // 支持的平台
    public static final String qqPlatform = "QQ";
    /**
     * share compares plat against these values exactly. Any other string shares nothing and never
     * calls the callback.
     */
    public static final String qzonePlatform = "QZONE";
    public static final String weixinPlatform = "WEIXIN";
    public static final String weixinCirclePlatform = "WEIXIN_CIRCLE";
    public static final String sinaPlatform = "SINA";


    /**
     * Receives one of three fixed messages from share's listener. Success and cancel pass a null
     * throwable; failure passes the SDK's throwable.
     */
    public interface ShareCallback
    {
        // 分享成功、失败或取消
        void onShareResult(String result, Throwable throwable);
    }


    /**
     * The given Activity is used at once to get UMShareAPI; later calls fetch it again from the
     * weak reference.
     */
    public ShareHelper(Activity activity)
    {
        activityRef = new WeakReference<Activity>(activity);

        shareApi = UMShareAPI.get(activityRef.get());
    }

    /**
     * share refuses SINA unless this reports the client installed.
     */
    public boolean isSinaInstalled()
    {
        return shareApi.isInstall(activityRef.get(), SHARE_MEDIA.SINA);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    public void share(String title, String text, String icon, String url, final String plat, final ShareCallback callback)
    {

        // Without the SINA client, share only shows a toast and returns before anything else, and
        // the callback is not called.
        if(plat.equals(sinaPlatform) && !isSinaInstalled())
        {
            Toast.makeText(activityRef.get(), "请安装微博客户端", Toast.LENGTH_SHORT).show();
            return;
        }


        SHARE_MEDIA share_media = null;

        switch (plat)
        {
            case qqPlatform :
                share_media = SHARE_MEDIA.QQ;
                break;

            case qzonePlatform :
                share_media = SHARE_MEDIA.QZONE;
                break;

            case weixinPlatform:
                share_media = SHARE_MEDIA.WEIXIN;
                break;

            case weixinCirclePlatform:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;

            case sinaPlatform:
                share_media = SHARE_MEDIA.SINA;
                break;
        }

        Timber.d("Plat=" + plat);

        if(share_media != null)
        {
            // icon goes to UMImage as given, while the extra image is always the app's icon_app
            // mipmap resource.
            UMImage image = new UMImage(activityRef.get(), icon);


            // An empty title or text is replaced by two spaces, so neither is sent empty; url goes
            // in unchanged as the target link.
            ShareAction action = new ShareAction(activityRef.get()).setPlatform(share_media).
                            withText(TextUtils.isEmpty(text) ? "  " : text).
                            withTitle(TextUtils.isEmpty(title) ? "  " : title).
                            withMedia(image).
                            withExtra(new UMImage(activityRef.get(), R.mipmap.icon_app)).
                            withTargetUrl(url);

            // Each listener method logs with Timber and, when a callback was given, forwards the
            // outcome; a null callback is allowed.
            shareApi.doShare(activityRef.get(), action, new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    Timber.i("shareTo_onComplete");
                                    if(callback != null)
                                    {
                                        callback.onShareResult("分享成功", null);
                                    }
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                    Timber.e("shareTo_onError" + (throwable == null ? "" : throwable.toString()));

                                    if(callback != null)
                                    {
                                        callback.onShareResult("分享失败", throwable);
                                    }
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {
                                    Timber.e("onCancel");

                                    if(callback != null)
                                    {
                                        callback.onShareResult("分享取消", null);
                                    }
                                }
                            });
        }


    }


    private UMShareAPI shareApi = null;

    // 用WeakReference要谨慎 再次取用的时候不一定有，特别是图片。。
    private WeakReference<Activity> activityRef;


}
