/*
 * Reads a map from app id to plugin list and, for each non-empty id, asks ResourceUtils to install
 * the app's package, only logging the outcome. When an app's value is a non-empty JSONArray, the
 * app's model is looked up, PluginInfoCenter turns the list into plugin models, and the plugin
 * manager saves and downloads them. Installs and downloads report through callbacks, so preLoad
 * returns before they finish.
 */
package com.alibaba.triver.preload.jobs.resource;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.PluginDownloadCallback;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.utils.ResourceUtils;

import java.util.List;
import java.util.Map;

/**
 * Installs apps and their plugins ahead of their launch. The apps come as {appId: [{pluginId,
 * requireVersion}, ...]}: the params themselves at PRELOAD_RESOURCE, the "appIds" entry at
 * CLOSE_APP. Each app's info is fetched (or taken from the cache) and its package downloaded; the
 * listed plugins are requested and downloaded too. Keeps no result.
 */
public class ResourcePreloadJob implements IPreloadJob<Void> {

    private static final String TAG = "ResourcePreloadJob";

    @Override
    public Void preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType) {
        // Null params leave nothing to install; the job's result is null in every case.
        if (params == null) {
            return null;
        }
        Map<String, Object> apps = params;
        // At CLOSE_APP the app map sits under "appIds", and a missing or non-map value ends the
        // job; at any other point the params map itself is the app map, e.g. {"123": [{"pluginId":
        // "9", "requireVersion": "*"}]}.
        if (pointType == PreloadScheduler.PointType.CLOSE_APP) {
            Object appIds = params.get("appIds");
            if (!(appIds instanceof Map)) {
                return null;
            }
            // The keys are read as strings in the loop below, so a non-string key fails there with
            // a ClassCastException.
            apps = (Map<String, Object>) appIds;
        }
        for (Map.Entry<String, Object> entry : apps.entrySet()) {
            final String appId = entry.getKey();
            if (appId == null || appId.length() == 0) {
                continue;
            }
            // Any value that is not a JSONArray (null, a map, a string) counts as no plugins; the
            // package is still installed.
            final JSONArray plugins = entry.getValue() instanceof JSONArray ? (JSONArray) entry.getValue() : null;
            ResourceUtils.ensureAppInstalled(appId, "*", true, null, new PackageInstallCallback() {
                @Override
                public void onResult(boolean success, String result) {
                    RVLogger.d(TAG, appId + " package " + (success ? "installed " : "not installed ") + result);
                }
            });
            // An app with an empty array only gets its package.
            if (plugins != null && !plugins.isEmpty()) {
                preloadPlugins(appId, plugins);
            }
        }
        return null;
    }

    private void preloadPlugins(final String appId, JSONArray plugins) {
        // Plugin models are requested from the app's info model; without one the plugins are
        // skipped and only a log line is left.
        AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(AppInfoQuery.make(appId));
        if (appModel == null || appModel.getAppInfoModel() == null) {
            RVLogger.d(TAG, appId + " has no app info, plugins not preloaded");
            return;
        }
        // A null or empty plugin list ends the work here without a log.
        List<PluginModel> models = PluginInfoCenter.requestPluginModels(appModel, null, plugins);
        if (models == null || models.isEmpty()) {
            return;
        }
        RVPluginResourceManager manager = RVProxy.get(RVPluginResourceManager.class);
        manager.savePluginModelList(models);
        // onFailed reports the whole download failing, onSingleFailed one plugin; each path only
        // logs, with the app id in the message.
        manager.downloadPlugins(models, new PluginDownloadCallback() {
            @Override
            public void onSuccess() {
                RVLogger.d(TAG, appId + " plugins preloaded");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                RVLogger.e(TAG, appId + " plugins preload failed: " + errorCode + " " + errorMessage);
            }

            @Override
            public void onSingleFailed(PluginModel pluginModel, int errorCode, String errorMessage) {
                RVLogger.e(TAG, appId + " plugin " + (pluginModel != null ? pluginModel.getAppId() : null)
                        + " preload failed: " + errorMessage);
            }
        });
    }

    @Override
    public String getJobName() {
        return "ResourcePreloadJob";
    }

    @Override
    public Class<Void> getResultClazz() {
        return Void.class;
    }
}
