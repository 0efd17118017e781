/*
 * Holds prefetched HTTP responses in a static map keyed by URL minus its query string, so a later
 * request for the same path can take the response once. cacheResponse trims the oldest entries
 * before each store, and takeCachedResponse removes what it returns. Both methods log and swallow
 * any throwable.
 */
package com.alibaba.triver.open.prefetch;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequestCache {
    private static final String TAG = "HttpRequestCache";
    private static final int MAX_CACHE_SIZE = 32;

    /**
     * Insertion-ordered, so trimCache's iterator starts at the oldest key. Putting a key that
     * already exists replaces its response without moving it.
     */
    private static Map<String, RVHttpResponse> cache = new LinkedHashMap<>(MAX_CACHE_SIZE);

    public static void cacheResponse(RVHttpRequest request, RVHttpResponse response) {
        if (request == null || TextUtils.isEmpty(request.getUrl()) || response == null) {
            return;
        }
        try {
            trimCache();
            cache.put(stripQuery(request.getUrl()), response);
            RVLogger.d(TAG, "cacheRequest: " + request.getUrl());
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
    }

    public static RVHttpResponse takeCachedResponse(RVHttpRequest request) {
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return null;
        }
        try {
            // remove rather than get: a response is handed out once, and a second request for the
            // same path misses.
            RVHttpResponse response = cache.remove(stripQuery(request.getUrl()));
            if (response != null) {
                RVLogger.d(TAG, "hit cache: " + request.getUrl());
                return response;
            }
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return null;
    }

    private static void trimCache() {
        if (cache.size() > MAX_CACHE_SIZE) {
            Iterator<String> iterator = cache.keySet().iterator();
            // Removes size - 32 + 1 keys. With 33 stored, i runs 1 then 0, so the two oldest go
            // and 31 remain before the new put.
            for (int i = cache.size() - MAX_CACHE_SIZE; i >= 0 && iterator.hasNext(); --i) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    private static String stripQuery(String url) {
        int index = url.indexOf("?");
        // index > 0 keeps a URL that begins with '?' whole. "/api/list?id=1" becomes "/api/list",
        // so requests that differ only in query share one slot.
        return index > 0 ? url.substring(0, index) : url;
    }
}
