// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Empty here, while the real view requests and shows an ad; the listener is never called.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
