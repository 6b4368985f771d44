/*
 * Reports whether the device has an active network that is available, and returns false when no
 * network is active at all.
 */
package com.altavio.kaclientsixplus.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 网络工具
 * <p>
 *
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean status;
        // getActiveNetworkInfo is null when no network is active, and checking that first avoids
        // calling isAvailable on null.
        if (cm.getActiveNetworkInfo() != null) {
            status = cm.getActiveNetworkInfo().isAvailable();
        } else {
            status = false;
        }
        return status;
    }
}
