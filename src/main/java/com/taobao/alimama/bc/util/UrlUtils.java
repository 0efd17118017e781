/*
 * Sets one query parameter on a URL string. An empty or non-hierarchical URL is returned
 * unchanged.
 */
package com.taobao.alimama.bc.util;

import android.net.Uri;
import android.text.TextUtils;

public final class UrlUtils {
    private static String replaceQueryParam(String url, String querykeyword, String replacement) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (!uri.isHierarchical()) {
            return url;
        }
        String querystr = uri.getQueryParameter(querykeyword);
        // When the parameter is absent or empty, it is appended through Uri.Builder rather than
        // replaced.
        if (TextUtils.isEmpty(querystr)) {
            Uri.Builder uriBuilder = uri.buildUpon();
            String path = uri.getPath();
            // When the URL has no path, an empty path segment is added before the query is
            // appended.
            if (path == null || path.length() == 0) {
                uriBuilder.appendPath("");
            }
            return uriBuilder.appendQueryParameter(querykeyword, replacement).build().toString();
        }
        // Otherwise the text "key=oldValue" is replaced everywhere it occurs, e.g. "?k=1&x=2" with
        // k set to 5 gives "?k=5&x=2".
        return url.replace(String.format("%s=%s", querykeyword, querystr),
                String.format("%s=%s", querykeyword, replacement));
    }

}
