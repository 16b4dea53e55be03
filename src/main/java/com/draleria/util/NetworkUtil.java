/*
 * Classifies the active connection as 2G, 3G, 4G or wifi using the connectivity service of the
 * application context, logging the subtype as it goes. Mobile subtypes are mapped through a fixed
 * switch with a name-based fallback for the rest, while any other connection type, or no
 * connection, leaves the result empty.
 */
package com.draleria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.draleria.App;
import timber.log.Timber;

public class NetworkUtil {

    public static final String net2G = "2G";
    public static final String net3G = "3G";
    public static final String net4G = "4G";
    public static final String wifi = "wifi";

    public static String getNetworkType() {
        // Stays empty when nothing is connected or the active network is neither mobile nor wifi,
        // so callers must handle an empty string.
        String netType = "";

        ConnectivityManager conn = (ConnectivityManager)
                App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();
                String subTypeName = info.getSubtypeName();
                Timber.d("Network getSubtypeName : " + subTypeName);
                // Only LTE counts as 4G here; any subtype not listed, including newer ones, falls
                // through to the default branch.
                switch (subType) {
                    // 2G
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = net2G;
                        break;

                    // 3G
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = net3G;
                        break;

                    // 4G
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = net4G;
                        break;

                    default:
                        // 其余子类型按名称识别 3G
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA") ||
                                subTypeName.equalsIgnoreCase("WCDMA") ||
                                subTypeName.equalsIgnoreCase("CDMA2000")){
                            // The name comparison ignores case, so TD-SCDMA, WCDMA or CDMA2000 in
                            // any capitalisation reports 3G.
                            netType = net3G;
                        } else {
                            // Any other name is returned as reported, so the result is not limited
                            // to the four constants above.
                            netType = subTypeName;
                        }
                        break;
                }
                Timber.d("Network getSubtype : " + String.valueOf(subType));
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = wifi;
            }
        }

        Timber.d("Network Type : " + netType);
        return netType;
    }
}
