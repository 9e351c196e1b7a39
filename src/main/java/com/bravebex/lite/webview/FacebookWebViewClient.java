/*
 * WebView client that records each finished page's address in a static field, plus a static setup
 * that turns on cookies for a WebView.
 */
package com.bravebex.lite.webview;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Keeps the address of the page the WebView is on, which pull-to-refresh reloads.
public class FacebookWebViewClient extends WebViewClient {

    /**
     * Static, so it is shared by every instance and can be read without one; it stays null until a
     * page finishes.
     */
    public static String currentUrl;

    // Lets the WebView keep the site's cookies, so the login stays.
    public static void configure(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The per-WebView third-party cookie switch exists only from Android 5 on; before
            // that, only the global switch above is set.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        currentUrl = url;
    }
}
