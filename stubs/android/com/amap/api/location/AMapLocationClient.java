// Stand-in for the AMap location client (not served by any registry): a device that reports the
// location a setting gives. The setting is AMapLocationClient.setDeviceLocation(fix); by default
// the device stands at DEFAULT_LOCATION (北京市朝阳区). After startLocation the fix is delivered on
// the main thread, then again every interval ms unless the option asks for one fix, until
// stopLocation or onDestroy.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    public static final AMapLocation DEFAULT_LOCATION = new AMapLocation(39.9890, 116.4810,
            "北京市", "110105", "花园路创业大厦", "北京市朝阳区花园路8号");

    private static AMapLocation deviceLocation = DEFAULT_LOCATION;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(deviceLocation);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    /** The setting: the fix the device reports from now on (null: the SDK's null fix). */
    public static void setDeviceLocation(AMapLocation location) {
        deviceLocation = location;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
