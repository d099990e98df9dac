/*
 * Sorts the active network into 0, 1 or 2 and derives availability from that code.
 */
package com.tencent.tme.live.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** 0 without a connected network, 2 on Wi-Fi, 1 on any other. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Mobile, ethernet and every other connected type all map to 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Available means any connected network, type 1 or 2.
        return getNetworkType(context) != 0;
    }
}
