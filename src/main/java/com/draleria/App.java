/*
 * Keeps process-wide state for the app. onCreate stores the Application in a static field, plants
 * a Timber debug logger and installs LeakCanary, and the static getters hand these out afterwards.
 * getPhoneInfo builds one PhoneInfo lazily from Build fields and the package's version. It reads
 * instance, so it must run after onCreate.
 */
package com.draleria;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.draleria.model.PhoneInfo;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import timber.log.Timber;

public class App extends Application {

    private static App instance;
    /**
     * Built on the first getPhoneInfo call and then returned unchanged on every later call.
     */
    private static PhoneInfo phoneInfo;
    private RefWatcher refWatcher;

    /**
     * 当前位置的纬度、经度
     */
    public static String latitude;
    public static String longitude;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.plant(new Timber.DebugTree());
        refWatcher = LeakCanary.install(this);
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Casts the application context of any given Context to App, so an Activity or Service can
     * reach the watcher installed in onCreate.
     */
    public static RefWatcher getRefWatcher(Context context) {
        return ((App) context.getApplicationContext()).refWatcher;
    }

    public static PhoneInfo getPhoneInfo() {
        if (phoneInfo == null) {
            phoneInfo = new PhoneInfo();
            phoneInfo.setPhoneVersion(Build.VERSION.RELEASE);
            phoneInfo.setBrand(Build.BRAND);
            phoneInfo.setModeNumber(Build.MODEL);
            try {
                PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
                phoneInfo.setVersionCode(String.valueOf(info.versionCode));
                phoneInfo.setVersionName(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e(e);
            }
        }
        return phoneInfo;
    }
}
