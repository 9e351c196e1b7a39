// Stand-in for the ads SDK (no ad service here): written from MainActivity's calls, it shows and reports nothing.
package com.google.android.gms.ads.internal.util.client;

public class VersionInfoParcel {
}
