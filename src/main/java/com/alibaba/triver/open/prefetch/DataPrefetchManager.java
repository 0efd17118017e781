package com.alibaba.triver.open.prefetch;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Starts the data prefetch of a page: the configs go to the prefetch manager's tasks, keyed by the
 * target URL.
 */
public class DataPrefetchManager {

    /**
     * Created eagerly, one per class loader; it holds no state of its own.
     */
    private static final DataPrefetchManager INSTANCE = new DataPrefetchManager();

    public static DataPrefetchManager getInstance() {
        return INSTANCE;
    }

    /**
     * Configs and callback go through unchanged; the result is PrefetchManager's.
     */
    public boolean startPrefetch(String uri, List<JSONObject> configs, PrefectchCallback callback) {
        return PrefetchManager.getInstance().prefetch(uri, configs, callback);
    }
}
