/*
 * Classifies the active network as Wi-Fi, mobile data or none, for callers such as netEventHandler
 * listeners.
 */
package com.ralrenex.www.mt45f.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    /**
     * 1 on Wi-Fi, 0 on mobile data, -1 without a connection.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // Other connected types, such as Ethernet, also give -1, the same as having no connection.
        return -1;
    }
}
