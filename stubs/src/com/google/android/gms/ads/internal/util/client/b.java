// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
// The SDK's log.
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public class b {
    private static final String TAG = "Ads";

    public static void a(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.w(TAG, message);
    }
}
