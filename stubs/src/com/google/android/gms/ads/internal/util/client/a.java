// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
// Tells whether the remote ads service is there: never, here.
package com.google.android.gms.ads.internal.util.client;

import android.content.Context;

public class a {
    public static boolean b(Context context) {
        return false;
    }
}
