// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
