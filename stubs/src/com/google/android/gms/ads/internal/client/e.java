// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
// The SDK's settings: a lock and the settings manager it sets up once.
package com.google.android.gms.ads.internal.client;

public class e {
    public static final Object a = new Object();
    private static final e instance = new e();
    public ai b;

    public static e a() {
        return instance;
    }
}
