// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
// The SDK's client registry: its remote factory and the client jar's own one (a_4).
package com.google.android.gms.ads.internal.client;

public class x {
    private static final x instance = new x();
    public final f a_4 = new f();

    public static void a() {
    }

    public static x c() {
        return instance;
    }

    public static f d() {
        return instance.a_4;
    }
}
