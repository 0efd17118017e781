/*
 * Serves prefetched HTTP responses to a callback and fills the caches they come from. fetch takes
 * an HttpPrefetchData request. A URL listed in the app's preload config is asked of TSchedule
 * first; on a TSchedule error, or for any other URL, the lookup falls to fetchFromCache.
 * fetchFromCache tries the in-memory LRU keyed by request options, then, for shop page URLs in
 * fast mode, the timed string store. The caching methods fill those stores from live responses and
 * put a fresh body stream back on each response so the caller can still read it.
 */
package com.alibaba.triver.prefetch.http;

import android.text.TextUtils;

import androidx.collection.LruCache;

import anetwork.channel.aidl.NetworkResponse;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.cache.FileResourceCache;
import com.alibaba.triver.kit.api.cache.IResourceCache;
import com.alibaba.triver.kit.api.cache.NetworkResourceCache;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.prefetch.callback.PrefetchCallback;
import com.alibaba.triver.prefetch.callback.PrefetchRequest;
import com.alibaba.triver.prefetch.callback.Prefetcher;
import com.taobao.android.tschedule.TSchedule;
import com.taobao.android.tschedule.TScheduleHttpCallback;

import java.io.ByteArrayInputStream;

public class HttpPrefetchManager implements Prefetcher {

    public static String TAG = "HttpPrefetchManager";

    private static volatile HttpPrefetchManager instance;

    private HttpPrefetchManager() {
        super();
    }

    public static HttpPrefetchManager getInstance() {
        // Double-checked locking. Because instance is volatile, the object built inside the lock
        // is visible to threads that take the unlocked outer check.
        if (null == instance) {
            synchronized (HttpPrefetchManager.class) {
                if (null == instance) {
                    instance = new HttpPrefetchManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void preload(PrefetchRequest option, PrefetchCallback callback) {

    }

    @Override
    public void fetch(PrefetchRequest option, final PrefetchCallback listener) {
        try {
            // Anything other than an HttpPrefetchData cannot be resolved here and fails at once.
            // This also covers a null request, since instanceof is false for null.
            if (!(option instanceof HttpPrefetchData)) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }
            // A request whose get() returns something other than HttpPrefetchOptions throws here
            // and lands in the catch. So does a null options object, when getUrl is called on it.
            // Either way, failure is reported.
            final HttpPrefetchData.HttpPrefetchOptions httpPrefetchOptions = (HttpPrefetchData.HttpPrefetchOptions) option.get();
            final String url = httpPrefetchOptions.getUrl();
            // 先从 TSchedule 中获取内容
            boolean isPreloadUrl = false;
            // Without a page there is no app whose preload config could be consulted, so the URL
            // is treated as not preloaded and goes to the cache path.
            if(((HttpPrefetchData) option).getPage()!=null){
                isPreloadUrl = TRiverUtils.isUrlInPreloadConfig(((HttpPrefetchData) option).getPage().getApp(),url);
            }
            if (isPreloadUrl) {
                RVLogger.d(TAG, "this url is preload url , will get data from TSchedule , url is : " + url);
                TSchedule.fetchHttpData(url, new TScheduleHttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // A null result counts as failure and does not fall back to the caches;
                        // only onError does.
                        if (result != null && listener != null) {
                            RVLogger.e(TAG, "this url is preload url , will get data from TSchedule success , url is : " + url);
                            listener.onSuccess(result);
                        } else if (listener != null) {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void onError() {
                        // A TSchedule error is not final: the request is retried against the
                        // memory cache and the shop page store, which report success or failure
                        // themselves.
                        fetchFromCache((HttpPrefetchData) option, listener);
                    }
                });
            } else {
                RVLogger.d(TAG, "this url is not preload url , will get data from default http cache , url is : " + url);
                fetchFromCache((HttpPrefetchData) option, listener);
                return;
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * Stores a 200 response that has a body in the memory cache, under its options. Any other
     * status, or a response with no stream, is left uncached and unchanged.
     */
    public void cacheResponse(HttpPrefetchData.HttpPrefetchOptions options, RVHttpResponse response) {
        int statusCode = response.getStatusCode();
        if (response.getResStream() == null) {
            return;
        }
        if (statusCode == 200) {
            NetworkResponse cache = new NetworkResponse();
            cache.setConnHeadFields(response.getHeaders());
            cache.setStatusCode(response.getStatusCode());
            cache.setBytedata(IOUtils.readToByte(response.getResStream()));
            // Reading the body drained the original stream, so a new stream over the same bytes is
            // put back for the caller to consume.
            response.setResStream(new ByteArrayInputStream(cache.getBytedata()));
            PageDataMemoryCache.put(options, cache);
            RVLogger.d(TAG, "http request save cache : " + options.toString());
        }
    }

    /**
     * Rebuilds an RVHttpResponse from a cached NetworkResponse. A null input yields an empty
     * response, and an entry without bytes yields headers and status but no stream. Each call
     * wraps the bytes in a new stream, so one cache entry can be served more than once.
     */
    public static RVHttpResponse convert(NetworkResponse networkResponse) {
        RVHttpResponse response = new RVHttpResponse();
        if (networkResponse == null) {
            return response;
        }
        response.setHeaders(networkResponse.getConnHeadFields());
        response.setStatusCode(networkResponse.getStatusCode());
        if (networkResponse.getBytedata() != null) {
            response.setResStream(new ByteArrayInputStream(networkResponse.getBytedata()));
        }
        return response;
    }

    /**
     * Checks the memory cache first, then the shop page store. A NetworkResponse from memory is
     * converted before delivery, while the RVHttpResponse built by getCachedResponse is passed on
     * as is. A miss in both calls onFailure.
     */
    private void fetchFromCache(HttpPrefetchData prefetchData, PrefetchCallback listener) {
        Object cache = PageDataMemoryCache.get(prefetchData.getOptions());
        if (cache == null) {
            cache = getCachedResponse(prefetchData);
        }
        if (cache == null) {
            RVLogger.d(TAG, "http request miss cache : " + prefetchData.getOptions().toString());
            if (listener != null) {
                listener.onFailure();
            }
        } else if (cache instanceof NetworkResponse) {
            RVLogger.d(TAG, "http request hit cache : " + prefetchData.getOptions().toString());
            if (listener != null) {
                listener.onSuccess(convert((NetworkResponse) cache));
            }
        } else if (cache instanceof RVHttpResponse) {
            RVLogger.d(TAG, "http request hit cache : " + prefetchData.getOptions().toString());
            if (listener != null) {
                listener.onSuccess(cache);
            }
        }
    }

    /**
     * Serves shop page data from the timed string store only when the page exists, is in fast mode
     * and the URL starts with a shop page prefix. The stored string becomes a 200 response with no
     * headers. Any missing piece, or an empty or expired entry, yields null.
     */
    public RVHttpResponse getCachedResponse(HttpPrefetchData prefetchData) {
        if (prefetchData == null) {
            return null;
        }
        Page page = prefetchData.getPage();
        if (null == page) {
            return null;
        }
        if(!TRiverUtils.isFastMode(page)){
            return null;
        }
        HttpPrefetchData.HttpPrefetchOptions httpPrefetchOptions = prefetchData.getOptions();
        if (null == httpPrefetchOptions) {
            return null;
        }
        String url = httpPrefetchOptions.getUrl();
        if (!isShopPageUrl(url)) {
            return null;
        }
        // Passing false selects the network-backed store, which is the one cacheShopPageData
        // writes to.
        String result = ShopPageDataCache.get(prefetchData.getOptions().getUrl(),false);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            RVHttpResponse response = new RVHttpResponse();
            ByteArrayInputStream bais = new ByteArrayInputStream(result.getBytes());
            response.setStatusCode(200);
            response.setResStream(bais);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counterpart of getCachedResponse, with the same guards: a page is present, it is in fast
     * mode and the URL is a shop page URL. A 200 response body is read as a string and saved with
     * a timestamp, so later reads can expire it.
     */
    public void cacheShopPageData(HttpPrefetchData.HttpPrefetchOptions options,RVHttpResponse response,Page currentPage){
        if(null == currentPage){
            return;
        }
        if(!TRiverUtils.isFastMode(currentPage)){
            return;
        }
        if(null == options){
            return;
        }
        if(null == response){
            return;
        }
        String url = options.getUrl();
        if(!isShopPageUrl(url)){
            return;
        }

        int statusCode = response.getStatusCode();
        if (response.getResStream() == null) {
            return;
        }
        if (statusCode == 200) {
            byte[] bytes = IOUtils.readToByte(response.getResStream());
            String resultData = new String(bytes);
            // The read consumed the stream, so the response gets a fresh one over the same bytes
            // before the caller uses it.
            response.setResStream(new ByteArrayInputStream(bytes));
            ShopPageDataCache.put(options.getUrl(),resultData, false);
            RVLogger.d(TAG, "shop page data : "+options.toString());
        }
    }

    /**
     * The perf log is sent before the null check, so every call is logged, including one with a
     * null URL. Matching is a plain prefix test, so a URL that continues past one of the three
     * prefixes still counts.
     */
    public static boolean isShopPageUrl(String url) {
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("PageData", "url = " + url);
        if (null == url) {
            return false;
        }
        return url.startsWith(ShopPageDataCache.URL_MINIDATA_INDEX2)
                || url.startsWith(ShopPageDataCache.URL_WAPA_INDEX)
                || url.startsWith(ShopPageDataCache.URL_PAGEDATA_INDEX);
    }

    /**
     * Process-wide LRU of responses keyed by request options. With LruCache's default size of one
     * per entry, it holds up to 30 entries and evicts the least recently used beyond that. Every
     * method is synchronized on the class. Errors, such as LruCache rejecting a null key or value,
     * are printed and swallowed, and get then returns null.
     */
    public static class PageDataMemoryCache {
        private static LruCache<HttpPrefetchData.HttpPrefetchOptions, Object> cache = new LruCache<>(30);

        public static synchronized void put(HttpPrefetchData.HttpPrefetchOptions key, Object value) {
            try {
                cache.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static synchronized Object get(HttpPrefetchData.HttpPrefetchOptions key) {
            try {
                return cache.get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public static synchronized void clear() {
            try {
                cache.evictAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timed string store for shop page data. Each URL keeps two entries: the body under url +
     * "_pageData" and the save time in milliseconds under url + "_lastTime". Both live in either a
     * network-backed or a file-backed resource cache.
     */
    public static class ShopPageDataCache {

        public static final String URL_WAPA_INDEX = "https://cdn-staging.example/minidata/shop/index";
        public static final String URL_PAGEDATA_INDEX = "https://cdn.example/pagedata/shop/index";
        public static final String URL_MINIDATA_INDEX2 = "https://cdn.example/minidata/shop/index2";

        /**
         * refreshCacheTime replaces this value at the start of every get and put, so the initial
         * value is overwritten before it is ever read.
         */
        private static long cacheTimeMillis = 600000L;// 10minutes

        private static String cacheName = "shop_page_data_local_cache";

        private static IResourceCache networkCache = NetworkResourceCache.getInstance(cacheName);
        private static IResourceCache fileCache = FileResourceCache.getInstance();

        /**
         * Returns data only while it is younger than cacheTimeMillis. With a 600000 ms window and
         * a save at time 1000000, a read at 1500000 sees an age of 500000 and returns the data. A
         * read at 1700000 sees 700000, so both keys are removed and null is returned.
         */
        public static String get(String url, boolean useFileCache) {
            refreshCacheTime();
            IResourceCache cache = selectCache(useFileCache);
            if (null == cache) {
                return null;
            }
            String lastTimeKey = lastTimeKey(url);
            String cacheKey = dataKey(url);
            String cacheData = cache.getCache(cacheKey);
            if (null == cacheData) {
                return null;
            }
            String lastTimestamp = cache.getCache(lastTimeKey);
            if (null == lastTimestamp) {
                // 缺少时间戳时清除页面数据
                remove(cacheKey, useFileCache);
                remove(lastTimeKey, useFileCache);
                return null;
            }
            boolean available = false;
            try {
                long lastTime = Long.parseLong(lastTimestamp);
                available = (System.currentTimeMillis() - lastTime) < cacheTimeMillis;
                if (!available) {
                    remove(cacheKey, useFileCache);
                    remove(lastTimeKey, useFileCache);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return available ? cacheData : null;
        }

        public static void put(String url, String data, boolean useFileCache) {
            refreshCacheTime();
            IResourceCache cache = selectCache(useFileCache);
            if (null == cache) {
                return;
            }
            String lastTimeKey = lastTimeKey(url);
            String cacheKey = dataKey(url);
            try {
                // The timestamp is written before the data. If only the timestamp lands, get finds
                // no data and returns null; data left without a timestamp is cleared by get.
                cache.saveCache(lastTimeKey, Long.toString(System.currentTimeMillis()));
                cache.saveCache(cacheKey, data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void remove(String key, boolean useFileCache) {
            IResourceCache cache = selectCache(useFileCache);
            if (null == cache) {
                return;
            }
            cache.removeCache(key);
        }

        private static String lastTimeKey(String url) {
            return url + "_lastTime";
        }

        private static String dataKey(String url) {
            return url + "_pageData";
        }

        /**
         * Both callers in the enclosing class pass false, so the network-backed cache is the one
         * in use there.
         */
        private static IResourceCache selectCache(boolean useFileCache) {
            if (useFileCache) {
                return fileCache;
            } else {
                return networkCache;
            }
        }

        /**
         * The controller's value is in minutes; for example, 10 becomes 10 * 60 * 1000 = 600000
         * ms.
         */
        private static void refreshCacheTime(){
            cacheTimeMillis = TBShopOrangeController.getShopPageDataAndWeexModuleCacheTimeByMinute() * 60 * 1000;
        }
    }
}
