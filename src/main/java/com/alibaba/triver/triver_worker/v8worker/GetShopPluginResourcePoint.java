package com.alibaba.triver.triver_worker.v8worker;

import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * Supplies a plugin's scripts from a local source before the worker loads them over the resource
 * chain. A null answer means "not here": the worker goes on with its normal loading.
 */
public interface GetShopPluginResourcePoint extends Extension {

    /**
     * The worker-side script of the plugin, or null to load it the normal way.
     */
    String getPluginWorkerIndexJs(String pluginId);

    /**
     * The plugin's index script, or null to load it the normal way.
     */
    String getPluginIndexJs(String pluginId);
}
