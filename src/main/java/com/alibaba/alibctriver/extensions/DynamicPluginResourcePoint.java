/*
 * Supplies shop plugin scripts to the worker. The worker entry script is read from the preload
 * cache by app id, while getPluginIndexJs always returns null.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.alibctriver.utils.PreloadUtils;
import com.alibaba.triver.triver_worker.v8worker.GetShopPluginResourcePoint;

public class DynamicPluginResourcePoint implements GetShopPluginResourcePoint {

    private static final String LOG_TAG = DynamicPluginResourcePoint.class.getSimpleName();

    @Override
    public String getPluginWorkerIndexJs(String appId) {
        // The file name is fixed, so only the worker index script is looked up for the given app
        // id.
        return PreloadUtils.getCachedResourceText(appId, "index.worker.js");
    }

    @Override
    public String getPluginIndexJs(String appId) {
        return null;
    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void onInitialized() {

    }
}
