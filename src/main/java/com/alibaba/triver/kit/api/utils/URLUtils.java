package com.alibaba.triver.kit.api.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Url helpers.
 */
public class URLUtils {

    /** The query parameters of a url, decoded; the first value of a repeated name. Empty for a bad url. */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        // An opaque uri such as "mailto:a?b=c" makes getQueryParameterNames throw; the map then
        // comes back empty.
        try {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        } catch (Exception ignore) {
        }
        return params;
    }
}
