package com.seltetor.now.android.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection state as ConnectivityManager reports it: statics for one-off checks,
 * and an instance bound to one context for presenters that ask again later.
 */
public class NetworkUtils {

    private final Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    /** True while the active network is connected. */
    public boolean isAvailable() {
        return isConnected(context);
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /** True when the active connection is Wi-Fi. */
    public static boolean isWifiConnection(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when the active connection is Wi-Fi and connected. */
    public static boolean isWifiConnected(Context context) {
        return isWifiConnection(context) && isConnected(context);
    }

    /** True when the active network is metered (cellular or a metered hotspot). */
    public static boolean isMeteredConnection(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null && manager.isActiveNetworkMetered();
    }
}
