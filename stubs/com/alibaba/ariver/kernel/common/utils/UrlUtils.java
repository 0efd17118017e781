// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: URL helpers.
package com.alibaba.ariver.kernel.common.utils;

import android.net.Uri;

public final class UrlUtils {
    private UrlUtils() {
    }

    /** The parsed URL; null for null/empty input or when it can't be parsed. */
    public static Uri parseUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            return Uri.parse(url);
        } catch (Throwable t) {
            return null;
        }
    }

    /** The part after '#' (empty when none). */
    public static String getHash(String url) {
        if (url == null) {
            return "";
        }
        int index = url.indexOf('#');
        return index < 0 ? "" : url.substring(index + 1);
    }

    /** The URL without query and fragment. */
    public static String purifyUrl(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = url.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        return url.substring(0, end);
    }

    /**
     * Resolves {@code url} against {@code base}: an absolute URL stays; "#x" or "?x" replace the
     * base's fragment or query; any other relative path resolves against the base's path.
     */
    public static String mergeUrl(String base, String url) {
        if (url == null || url.length() == 0) {
            return base;
        }
        if (base == null || base.length() == 0 || url.contains("://")) {
            return url;
        }
        if (url.startsWith("#")) {
            int h = base.indexOf('#');
            return (h < 0 ? base : base.substring(0, h)) + url;
        }
        if (url.startsWith("?")) {
            return purifyUrl(base) + url;
        }
        try {
            return java.net.URI.create(base).resolve(url).toString();
        } catch (Throwable t) {
            return url;
        }
    }
}
