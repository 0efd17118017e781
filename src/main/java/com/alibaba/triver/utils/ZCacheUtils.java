package com.alibaba.triver.utils;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * The packages of an app (main package and plugins) that the package cache holds.
 */
public class ZCacheUtils {

    /**
     * {id: {version, path}} for the app and each of its plugins the cache holds.
     */
    public static HashMap<String, JSONObject> getZCachePackages(AppModel appModel) {
        // Starts with the main package, so plugins are added to the same map.
        HashMap<String, JSONObject> result = ZCacheInfoUtils.getZCacheInfo(appModel);
        if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null) {
            for (PluginModel plugin : appModel.getAppInfoModel().getPlugins()) {
                // Null entries in the plugin list are skipped.
                if (plugin != null) {
                    ZCacheInfoUtils.put(result, plugin.getAppId(), plugin.getDeveloperVersion());
                }
            }
        }
        return result;
    }
}
