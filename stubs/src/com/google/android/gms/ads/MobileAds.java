// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here; the real SDK starts its ad services.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
