// Stand-in for the mini-program kernel's common abilities (com.alibaba.ariver.commonability), not
// served: URL helpers.
package com.alibaba.ariver.commonability.core.util;

import android.net.Uri;
import android.text.TextUtils;

public class CommonUtils {

    /** The URL as a Uri, or null when it is empty or has no scheme. */
    public static Uri parseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return TextUtils.isEmpty(uri.getScheme()) ? null : uri;
    }
}
