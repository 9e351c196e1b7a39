// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
// The settings manager of the mobile ads SDK.
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public class ai {
    public void a() throws RemoteException {
    }
}
