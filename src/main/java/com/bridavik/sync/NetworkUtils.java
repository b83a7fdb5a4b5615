/*
 * Maps the active network to TYPE_WIFI, TYPE_MOBILE or TYPE_NOT_CONNECTED, and derives a display
 * string and a connected flag from that one value.
 */
package com.bridavik.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state as one of the TYPE_ values. syncStatus is "sync" while a Drive transfer runs
 * and "ready" otherwise.
 */
public class NetworkUtils {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * Static and shared by every caller in the process. Nothing in this class changes it.
     */
    public static String syncStatus = "ready";

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both end as
        // TYPE_NOT_CONNECTED.
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) return TYPE_WIFI;
            // Any other connected type, such as Ethernet, falls through to TYPE_NOT_CONNECTED, so
            // isConnectionStatus reports false for it too.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public static String getConnectivityStatusString(Context context) {
        switch (getConnectivityStatus(context)) {
            case TYPE_WIFI:
                return "Wi-Fi enabled";
            case TYPE_MOBILE:
                return "Mobile data enabled";
            default:
                return "Not connected to Internet";
        }
    }

    public static boolean isConnectionStatus(Context context) {
        return getConnectivityStatus(context) != TYPE_NOT_CONNECTED;
    }
}
