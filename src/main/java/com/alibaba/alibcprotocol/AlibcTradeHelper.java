package com.alibaba.alibcprotocol;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the tracking parameters an open adds to URLs.
 */
public class AlibcTradeHelper {

    /**
     * The caller's track params packed into one "ybhpss" entry (an encoded query string), or an
     * empty map when there are none.
     */
    public static Map<String, String> createUrlParams(Map<String, String> trackParams) {
        Map<String, String> urlParams = new HashMap<>(16);
        if (trackParams == null || trackParams.isEmpty()) {
            return urlParams;
        }
        StringBuilder packed = new StringBuilder();
        for (Map.Entry<String, String> entry : trackParams.entrySet()) {
            // Pairs with an empty key or value are dropped.
            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (packed.length() > 0) {
                packed.append('&');
            }
            // Keys and values are joined as they are and encoded once below, e.g. {a=1, b=2} gives
            // "a%3D1%26b%3D2". The pair order follows the map's iteration.
            packed.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // If every pair was dropped, the map stays empty.
        if (packed.length() > 0) {
            urlParams.put("ybhpss", Uri.encode(packed.toString()));
        }
        return urlParams;
    }
}
