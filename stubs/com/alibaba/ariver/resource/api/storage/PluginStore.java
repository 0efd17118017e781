// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the plugins a running app holds (kept as App data).
package com.alibaba.ariver.resource.api.storage;

import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginStore {
    private final Map<String, PluginModel> dynamicPluginModelMap = new ConcurrentHashMap<>();

    /** Plugins loaded while the app runs, by plugin id. */
    public Map<String, PluginModel> getDynamicPluginModelMap() {
        return dynamicPluginModelMap;
    }
}
