// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
// A factory of settings managers.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

public class f {
    public ai a(Context context) {
        return new ai();
    }
}
