/*
 * Static helper that unwraps the site's link redirects before a link is shared.
 */
package com.bravebex.lite.utils;

import android.net.Uri;

public class UrlUtils {

    // The link to share: a site redirect (.../l.php?u=<encoded target>&...) becomes its target.
    public static String normalizeUrl(String url) {
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical() && "/l.php".equals(uri.getPath())) {
            String target = uri.getQueryParameter("u");
            if (target != null) return target;
        }
        return url;
    }
}
