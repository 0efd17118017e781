/*
 * Hands out increasing ids and gathers the native API scope names declared by an app, its bundled
 * plugins and any dynamic plugins into one set. The only shared state is the static id counter.
 */
package com.alibaba.triver.support.ui;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SupportUiUtils {
    /**
     * The counter starts at 1 and nextId increments before returning, so the first id is 2;
     * AtomicInteger keeps ids distinct across threads.
     */
    private static AtomicInteger idCounter = new AtomicInteger(1);
    private static final String TAG = "SupportUiUtils";

    /**
     * 获取自增id
     */
    public static int nextId() {
        // addAndGet returns the value after adding, so it wraps to negative once the counter
        // passes Integer.MAX_VALUE.
        return idCounter.addAndGet(1);
    }

    /**
     * appModel must be non-null, but dynamicPluginInfo may be null. The result is a new set of
     * scope keys, with duplicates across sources merged and empty when nothing declares any.
     */
    public static Set<String> collectNativeApiScopes(AppModel appModel, DynamicPluginInfo dynamicPluginInfo) {
        Set<String> scopes = new HashSet<>();
        PermissionModel appPermission = appModel.getPermissionModel();
        if (appPermission != null) {
            JSONObject nativeApiScopeConfig = appPermission.getNativeApiScopeConfig();
            if (nativeApiScopeConfig != null) {
                scopes.addAll(nativeApiScopeConfig.keySet());
            }
        }

        if (appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null) {
            for (PluginModel pluginModel : appModel.getAppInfoModel().getPlugins()) {
                if (pluginModel == null) {
                    continue;
                }
                // Plugin permissions are held as raw JSON, so each one is parsed here; a null
                // result skips that plugin.
                PermissionModel pluginPermission = PermissionModel.generateFromJSON(pluginModel.getPermission());
                if (pluginPermission != null) {
                    JSONObject nativeApiScopeConfig = pluginPermission.getNativeApiScopeConfig();
                    if (nativeApiScopeConfig != null) {
                        scopes.addAll(nativeApiScopeConfig.keySet());
                    }
                }
            }
        }

        // Dynamic plugins go through the same parse-and-collect steps as the app's own plugins.
        if (dynamicPluginInfo != null && dynamicPluginInfo.getPluginModels() != null) {
            for (PluginModel pluginModel : dynamicPluginInfo.getPluginModels()) {
                if (pluginModel == null) {
                    continue;
                }
                PermissionModel pluginPermission = PermissionModel.generateFromJSON(pluginModel.getPermission());
                if (pluginPermission != null) {
                    JSONObject nativeApiScopeConfig = pluginPermission.getNativeApiScopeConfig();
                    if (nativeApiScopeConfig != null) {
                        scopes.addAll(nativeApiScopeConfig.keySet());
                    }
                }
            }
        }
        return scopes;
    }

}
