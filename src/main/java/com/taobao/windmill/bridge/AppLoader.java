/*
 * Contract for loading an app from its ids, source URL, environment and URL, reporting the outcome
 * through a LoadResult.
 */
package com.taobao.windmill.bridge;

import android.content.Context;

import java.util.Map;

public interface AppLoader {

    LoadResult loadApp(Context context, String appId, String pageId, String sourceURL, String env, String url);

    /**
     * Outcome of loadApp: a success flag, a data map and an error message.
     */
    class LoadResult {
        public boolean success;
        public Map<String, Object> data;
        public String errorMessage;
    }
}
