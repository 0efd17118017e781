// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: URL checks of the kernel.
package com.alibaba.ariver.kernel.common.security;

import android.net.Uri;

public final class SecurityUtils {
    private SecurityUtils() {
    }

    /** A page may be pushed for http(s) URLs, relative paths and fragments; other schemes are refused. */
    public static boolean checkUrlCanStartInPushWindow(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return true;
        }
        scheme = scheme.toLowerCase();
        return "http".equals(scheme) || "https".equals(scheme);
    }
}
