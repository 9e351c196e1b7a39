// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            // Always an empty request; the real builder also takes targeting options.
            return new AdRequest();
        }
    }
}
