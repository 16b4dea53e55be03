/*
 * Runs Umeng OAuth authorization and profile fetching for QQ, WEIXIN and SINA for an Activity held
 * through a WeakReference. Every login and fetch method passes the same authListener to
 * UMShareAPI. That listener forwards cancel, error and completion, with the SDK's action code and
 * data map, to the optional AuthCallback. The host Activity must forward onActivityResult for
 * results that come back from the platform apps.
 */
package com.draleria.payshare;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SocialLogin
{
    // 用户授权的回调,没有则传null
    public interface AuthCallback
    {
        // 授权成功
        void onAuthComplete(int action, Map<String, String> map);
        // 授权失败
        void onAuthError(int action, Throwable throwable);
        // 取消授权
        void onAuthCancel(int action);
    }

    /**
     * Calls the one-argument constructor first, then sets the callback that authListener reads
     * whenever an event arrives.
     */
    public SocialLogin(Activity activity, AuthCallback authCallback)
    {
        this(activity);

        this.callback = authCallback;
    }

    /**
     * Without a callback, every authorization event is dropped silently.
     */
    public SocialLogin(Activity activity)
    {
        activityRef = new WeakReference<Activity>(activity);
        shareApi = UMShareAPI.get(activityRef.get());
    }


    public boolean isWeixinInstalled()
    {
        return shareApi.isInstall(activityRef.get(), SHARE_MEDIA.WEIXIN);
    }

    public boolean isQqInstalled()
    {
        return shareApi.isInstall(activityRef.get(), SHARE_MEDIA.QQ);
    }


    /**
     * Starts authorization; the outcome arrives on authListener, not as a return value.
     */
    public void loginQq()
    {
        shareApi.doOauthVerify(activityRef.get(), SHARE_MEDIA.QQ, authListener);
    }

    public void loginWeixin()
    {
        shareApi.doOauthVerify(activityRef.get(), SHARE_MEDIA.WEIXIN, authListener);
    }

    public void loginSina()
    {
        shareApi.doOauthVerify(activityRef.get(), SHARE_MEDIA.SINA, authListener);
    }


    /**
     * Uses the same listener as the login methods, so profile data also arrives through
     * onAuthComplete. The callback gets only the action code and map, because the listener drops
     * the media argument.
     */
    public void fetchQqInfo()
    {
        shareApi.getPlatformInfo(activityRef.get(), SHARE_MEDIA.QQ, authListener);
    }

    public void fetchWeixinInfo()
    {
        shareApi.getPlatformInfo(activityRef.get(), SHARE_MEDIA.WEIXIN, authListener);
    }

    public void fetchSinaInfo()
    {
        shareApi.getPlatformInfo(activityRef.get(), SHARE_MEDIA.SINA, authListener);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        shareApi.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Created during field initialization but reads callback only when the SDK calls it, so a
     * callback set in the constructor still takes effect.
     */
    private UMAuthListener authListener = new UMAuthListener()
    {
        // 取消授权
        @Override
        public void onCancel(SHARE_MEDIA media, int action)
        {
            if(callback != null)
            {
                callback.onAuthCancel(action);
            }
        }

        // 授权错误
        @Override
        public void onError(SHARE_MEDIA media, int action, Throwable throwable)
        {
            if(callback != null)
            {
                callback.onAuthError(action, throwable);
            }
        }

        // 授权完成
        @Override
        public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data)
        {
            if(callback != null)
            {
                callback.onAuthComplete(action, data);
            }
        }
    };

    private AuthCallback callback = null;

    private UMShareAPI shareApi = null;

    // 用WeakReference要谨慎 再次取用的时候不一定有，特别是图片。。
    private WeakReference<Activity> activityRef;
}
