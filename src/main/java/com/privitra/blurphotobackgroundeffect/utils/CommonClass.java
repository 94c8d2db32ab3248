/*
 * Static helper that reports online state from the system connectivity service, and returns false
 * instead of throwing when the service or the active network is missing.
 */
package com.privitra.blurphotobackgroundeffect.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonClass {
    /**
     * True when the active network is connected; no manager or no active network counts as
     * offline.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
