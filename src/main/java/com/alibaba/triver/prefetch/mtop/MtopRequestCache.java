/*
 * Process-wide static cache of prefetched mtop responses, keyed by api name, with a per-api lock
 * that lets readers wait for a prefetch still in flight. A prefetcher calls lock, stores its
 * result with cacheResponse, then calls unlock. getCachedResponse first waits briefly on a
 * matching in-flight lock, then returns the cached JSON only if it is still fresh and its
 * parameters match the caller's. Both LRU caches hold at most 20 apis, and a newer response for an
 * api replaces the older one.
 */
package com.alibaba.triver.prefetch.mtop;

import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class MtopRequestCache {
    public static final String TAG = "MtopRequestCache";


    /**
     * Keeps the params of the in-flight prefetch so that waitForLock waits only for a request
     * matching the caller's.
     */
    private static class CacheEntry {
        private final RequestParams params;
        private final ReentrantLock lock;

        CacheEntry(RequestParams params) {
            this.params = params;
            this.lock = new ReentrantLock();
        }
    }

    /**
     * One entry per api while a prefetch holds its lock; unlock removes it.
     */
    private static ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<>();
    private static LruCache<String, Pair<RequestParams, String>> responseCache = new LruCache<>(20);
    /**
     * First is the validity in ms, second is the store time in ms.
     */
    private static LruCache<String, Pair<Long, Long>> cacheTimes = new LruCache<>(20);

    /**
     * Blocks until the api's lock is free. ReentrantLock ties ownership to the thread, so unlock
     * must run on the thread that called lock, or ReentrantLock throws
     * IllegalMonitorStateException.
     */
    public static void lock(RequestParams requestParams) {
        if (requestParams == null || TextUtils.isEmpty(requestParams.api)) {
            return;
        }
        CacheEntry entry;
        if (entries.containsKey(requestParams.api)) {
            entry = entries.get(requestParams.api);
        } else {
            entry = new CacheEntry(requestParams);
            entries.put(requestParams.api, entry);
        }
        entry.lock.lock();
        RVLogger.d(TAG, "start prefetch lock!");
    }

    public static void unlock(String api) {
        // Removing the entry means the next lock call for this api creates a new entry and lock.
        CacheEntry remove = entries.remove(api);
        if (remove != null) {
            if (remove.lock.isLocked()) {
                remove.lock.unlock();
                RVLogger.d(TAG, "end prefetch unlock!");
            }

        }
    }

    /**
     * Waits at most 3 s for a matching prefetch, then releases the lock at once. The wait only
     * delays the cache read. After a timeout the read goes ahead with whatever is cached.
     */
    private static void waitForLock(String api, String version, Map<String, String> request) {
        CacheEntry entry = entries.get(api);

        if (entry != null && entry.lock.isLocked() && isCacheMatch(api, version, request, entry.params, null)) {

            try {
                RVLogger.d(TAG, "hit prefetch try lock 3s!");
                if (entry.lock.tryLock(3, TimeUnit.SECONDS)) {
                    entry.lock.unlock();
                }
            } catch (InterruptedException e) {
                RVLogger.e(TAG, e.getMessage());
            }
        }
    }

    public static void cacheResponse(RequestParams requestParams, String json, long timeout) {
        // Null params, a null api or a null body store nothing. Otherwise any earlier response for
        // the api is overwritten.
        if (requestParams == null || requestParams.api == null || json == null) {
            return;
        }
        //缓存响应数据，并记录有效期和缓存时间
        Pair<RequestParams, String> pair = new Pair<>(requestParams, json);
        responseCache.put(requestParams.api, pair);
        Pair<Long, Long> mtopCacheTime = new Pair<>(clampTimeout(timeout), System.currentTimeMillis());
        cacheTimes.put(requestParams.api, mtopCacheTime);
    }

    public static String getCachedResponse(String api, String version, Map<String, String> request) {
        if (version == null || request == null) {
            return null;
        }
        // The wait must come before the lookup so that a prefetch finishing meanwhile is seen.
        waitForLock(api, version, request);
        Pair<RequestParams, String> pair = responseCache.get(api);
        if (pair == null) {
            RVLogger.e(TAG, String.format("mtop request cache not exits, api %s", api));
            return null;
        }
        // A stale entry is dropped from both caches. A parameter mismatch later leaves the entry
        // in place for other callers.
        if (!isCacheFresh(api)) {
            responseCache.remove(api);
            cacheTimes.remove(api);
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("MtopCache", "mtop cache is empty or timeout");
            return null;
        }
        if (isCacheMatch(api, version, request, pair.first, RVProxy.get(RVLogger.Proxy.class))) {
            RVLogger.e(TAG, "mtop request cache hit ! api : " + api + " version : " + version);
            return pair.second;
        }
        return null;
    }

    /**
     * Api and version must match exactly. Each request key not in ignoreParams must exist in the
     * cached toMap with a String value that is JSON-equivalent. Cached keys absent from the
     * request are not checked, so a request with only {shopId} can match a cache that also holds
     * sellerId.
     */
    private static boolean isCacheMatch(String api, String version, Map<String, String> request, RequestParams params, RVLogger.Proxy logger) {
        if (params == null) {
            if (logger != null) {
                logger.e(TAG, String.format("mtop request cache param not exits, api %s", api), null);
            }
            return false;
        }
        if (!api.equals(params.api)) {
            return false;
        }
        String cachedVersion = params.version;
        if (!version.equals(cachedVersion)) {
            if (logger != null) {
                logger.e(TAG, String.format("mtop request cache version not equal, api %s: request %s | cache %s", api, version, cachedVersion), null);
            }
            return false;
        }
        List<String> ignoreParams = params.ignoreParams;
        Map<String, Object> cachedParams = params.toMap();
        if (cachedParams == null) {
            if (logger != null) {
                logger.e(TAG, String.format("mtop request cache param is null, api %s", api), null);
            }
            return false;
        }
        for (Map.Entry<String, String> entry : request.entrySet()) {
            if (ignoreParams != null && ignoreParams.contains(entry.getKey())) {
                if (logger != null) {
                    logger.d(TAG, String.format("mtop request cache ignore this param, api %s: key %s", api, entry.getKey()));
                }
                continue;
            }
            if (!cachedParams.containsKey(entry.getKey())) {
                if (logger != null) {
                    logger.e(TAG, String.format("mtop request cache keys not match, api %s, key %s: request %s | cache %s", api, entry.getKey(), request, cachedParams), null);
                }
                return false;
            }
            String requestValue = entry.getValue();
            Object cachedValue = cachedParams.get(entry.getKey());
            if (!(cachedValue instanceof String)) {
                if (logger != null) {
                    logger.e(TAG, String.format("mtop request cache value not string, api %s, kv %s.%s: request %s | cache %s", api, entry.getKey(), entry.getValue(), request, cachedParams), null);
                }
                return false;
            }

            if (!isJsonEquivalent(requestValue, (String) cachedValue, ignoreParams)) {
                // Kept in its own try so that a failure while building this log line cannot change
                // the result.
                try {
                    RVLogger.e("target value=" + requestValue + ", cached value=" + cachedValue + "ignore params=" + StringUtils.array2String(ignoreParams.toArray()));
                } catch (Throwable t) {

                }
                if (logger != null) {
                    logger.e(TAG, String.format("mtop request cache value not match, api %s, kv %s.%s: request %s | cache %s", api, entry.getKey(), entry.getValue(), request, cachedParams), null);
                }
                return false;
            }
        }
        return true;
    }


    /**
     * 比较两个JSON字符串，忽略特定字段
     * @param json1 第一个JSON字符串
     * @param json2 第二个JSON字符串
     * @param ignoreKeys 要忽略的顶层字段名
     * @return 如果两个JSON的不需要比较的字段都相等，返回true，否则返回false
     */
    private static boolean isJsonEquivalent(String json1, String json2, List<String> ignoreKeys) {
        // Both null is a match; exactly one null is not.
        if (json1 == null && json2 == null)
            return true;
        else if (json1 == null)
            return false;
        else if (json2 == null)
            return false;

        if (json1.equals(json2)) {
            return true;
        }

        // If either string is not a JSON object, parsing or the key walk throws, and the catch
        // returns false. ignoreKeys is passed down the recursion, so keys are ignored at every
        // nesting level. Example: {"a":1,"t":5} against {"t":9,"a":1} with ignoreKeys [t] reduces
        // both sides to {a:"1"}, the sizes are equal, and "1" equals "1", so the result is true.
        try {
            JSONObject object1 = JSONObject.parseObject(json1);
            JSONObject object2 = JSONObject.parseObject(json2);

            Map<String, String> filteredMap1 = new HashMap<>();
            Map<String, String> filteredMap2 = new HashMap<>();

            // 过滤第一个JSON对象
            for (String key : object1.keySet()) {
                if (!TextUtils.isEmpty(key) && (ignoreKeys == null || !ignoreKeys.contains(key))) {
                    filteredMap1.put(key, object1.getString(key));
                }
            }

            // 过滤第二个JSON对象
            for (String key : object2.keySet()) {
                if (!TextUtils.isEmpty(key) && (ignoreKeys == null || !ignoreKeys.contains(key))) {
                    filteredMap2.put(key, object2.getString(key));
                }
            }

            //size
            if (filteredMap1.size() != filteredMap2.size()) {
                return false;
            }

            for (String key : filteredMap1.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    // A key missing from the second map yields null there, and the non-null first
                    // value then makes the comparison fail.
                    if (!isJsonEquivalent(filteredMap1.get(key), filteredMap2.get(key), ignoreKeys)) {
                        return false;
                    }
                }
            }


            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isCacheFresh(String api) {
        if (api == null) {
            return false;
        }
        Pair<Long, Long> pair = cacheTimes.get(api);
        if (pair == null) {
            return false;
        }
        try {
            // The bound is inclusive: stored at T with 30000 ms, the entry is fresh at T+30000 and
            // stale at T+30001.
            return System.currentTimeMillis() - pair.second <= pair.first;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static long clampTimeout(long timeout) {
        long maxTimeout = TROrangeController.getMtopCacheTimeoutBySecond() * 1000L;
        // Caps the stored validity at the configured seconds times 1000: a request for 300000 ms
        // under a 60 s setting keeps 60000.
        return timeout > maxTimeout ? maxTimeout : timeout;
    }
}
