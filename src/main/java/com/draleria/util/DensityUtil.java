/*
 * Converts between dp and pixels and reads the screen size, all from the display metrics of the
 * context returned by App.getAppContext.
 */
package com.draleria.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.draleria.App;

public class DensityUtil {

    public static int dp2px(int dp) {
        // The cast truncates: at density 1.5, 5 dp is 7.5 and becomes 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, App.getAppContext().getResources().getDisplayMetrics());
    }

    public static int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, App.getAppContext().getResources().getDisplayMetrics());
    }

    public static int px2dp(int px) {
        final float scale = App.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest value: at density 3, 47 px is 15.67,
        // plus 0.5 gives 16.17, which becomes 16 dp.
        return (int)(px/scale + 0.5f);
    }

    public static int px2dp(float px) {
        final float scale = App.getAppContext().getResources().getDisplayMetrics().density;
        return (int)(px/scale + 0.5f);
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = App.getAppContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = App.getAppContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
