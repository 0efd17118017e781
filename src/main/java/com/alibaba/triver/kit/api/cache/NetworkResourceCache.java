/*
 * Caches downloaded text in Android SharedPreferences, one preferences file per cache name, with
 * each entry keyed by a string such as a URL. A default instance uses BASE_KEY, and
 * getInstance(String) creates one instance per name on first request and returns that same one
 * afterwards. When the application Context is missing, cache stays null: reads then return null,
 * while saves, removals and downloads do nothing or report failure. Downloads go through
 * HttpDownloader and store the fetched text under the caller's key.
 */
package com.alibaba.triver.kit.api.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.triver.kit.api.network.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkResourceCache implements IResourceCache {

    private static final String BASE_KEY = "tr_resource_cache_default";
    /**
     * Holds only instances made by getInstance(String); the default instance is not in it, so
     * getInstance(BASE_KEY) yields a second object over the same preferences file.
     */
    private static Map<String, NetworkResourceCache> resourceCacheMap = new ConcurrentHashMap<>();
    private static NetworkResourceCache defaultCache = new NetworkResourceCache();

    private SharedPreferences cache;

    @Override
    public void saveCache(String url, String content) {
        if (cache != null) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            cache.edit().putString(url, content).apply();
        }
    }

    @Override
    public String getCache(String url) {
        if (cache != null) {
            return cache.getString(url, null);
        }
        return null;
    }

    @Override
    public InputStream getCacheStream(String url) {
        byte[] bytes = getCacheByteArray(url);
        if (bytes == null) {
            return null;
        }
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public byte[] getCacheByteArray(String url) {
        String result = getCache(url);
        if (result == null) {
            return null;
        }
        // Encodes with the platform default charset.
        return result.getBytes();
    }

    @Override
    public void removeCache(String url) {
        if (cache != null) {
            cache.edit().remove(url).apply();
        }
    }

    /**
     * Blocks the calling thread until HttpDownloader returns; the content is saved under key, not
     * url, and null means either no cache or a failed download.
     */
    public String downloadResourceToCache(final String url, final String key) {
        if (cache != null) {
            String content = HttpDownloader.download(url);
            if (content != null) {
                saveCache(key, content);
                return content;
            }
        }
        return null;
    }

    public interface OnStreamGetCallback {
        void onStreamGetCallback(String url, InputStream inputStream);
    }

    public interface OnObjectGetCallback {
        void onObjectGetCallback(String key, Object object);
    }

    public interface OnObjectSetCallback {
        void onObjectSetCallback(String key, boolean success);
    }

    public interface OnDownloadResultCallback {
        void onDownloadSuccess(String url, String key, String content);

        void onDownloadFailed(String url, String key);
    }

    public void downloadResourceToCache(final String url, final String key, final OnDownloadResultCallback onDownloadResultCallback) {
        if (cache != null) {
            // Runs the blocking download on AsyncTask's shared serial executor, so both callbacks
            // fire on that background thread and any UI work in them must be posted back.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String content = downloadResourceToCache(url, key);
                    if (content == null) {
                        if (onDownloadResultCallback != null) {
                            onDownloadResultCallback.onDownloadFailed(url, key);
                        }
                    } else {
                        if (onDownloadResultCallback != null) {
                            onDownloadResultCallback.onDownloadSuccess(url, key, content);
                        }
                    }
                }
            });
        } else {
            // Without a cache, the failure is reported at once on the caller's thread.
            if (onDownloadResultCallback != null) {
                onDownloadResultCallback.onDownloadFailed(url, key);
            }
        }
    }

    private NetworkResourceCache() {
        this(BASE_KEY);
    }

    private NetworkResourceCache(String whereCacheName) {
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        Context context = environmentService.getApplicationContext();
        if (context != null) {
            cache = context.getSharedPreferences(whereCacheName, Context.MODE_PRIVATE);
        }
    }

    public static synchronized NetworkResourceCache getInstance() {
        return defaultCache;
    }

    /**
     * The synchronized check and put mean two threads asking for the same name get one shared
     * instance.
     */
    public static synchronized NetworkResourceCache getInstance(String whereCacheName) {
        if (resourceCacheMap.containsKey(whereCacheName)) {
            return resourceCacheMap.get(whereCacheName);
        }
        NetworkResourceCache cache = new NetworkResourceCache(whereCacheName);
        resourceCacheMap.put(whereCacheName, cache);
        return cache;
    }
}
