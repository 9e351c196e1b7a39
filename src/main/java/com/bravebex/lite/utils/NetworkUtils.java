/*
 * Static checks on the device: whether an active network is connected, and whether the messenger
 * package is installed.
 */
package com.bravebex.lite.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null; a network that exists but is not connected also gives
        // false.
        return networkInfo != null && networkInfo.isConnected();
    }

    // Whether the site's messenger app is installed.
    public static boolean isMessengerInstalled(Context context) {
        try {
            // Only the package's presence matters; the lookup throws when the package is absent,
            // and that maps to false.
            context.getPackageManager().getPackageInfo("com.facebook.orca", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
