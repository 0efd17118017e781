package com.alibaba.triver.open.util;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.jsapi.mtop.MtopHeaderKeys;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.triver.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Auth flags and identity headers of a gateway request made for a mini-app or one of its plugins.
 */
public class MtopUtils {

    /**
     * An official app (no permission model) calls without auth, every other app with it; one of its
     * plugins goes by the plugin's own permission model.
     */
    public static boolean needAuth(App app, AppModel appModel, String pluginId) {
        // A plugin is used only when pluginId is non-empty and the app info lists it; otherwise
        // the app's rule applies.
        PluginModel plugin = appModel != null && appModel.getAppInfoModel() != null
                ? findPlugin(appModel.getAppInfoModel().getPlugins(), pluginId) : null;
        if (plugin != null) {
            // A plugin without a permission model calls without auth, even inside a non-official
            // app.
            return plugin.getPermission() != null;
        }
        // A null appModel means no auth.
        return appModel != null && !CommonUtils.isOfficial(appModel);
    }

    /** Nothing in an app's or plugin's model exempts an api from auth, so none is ignored. */
    public static boolean ignoreAuth(AppModel appModel, String pluginId, String api) {
        return false;
    }

    /**
     * The caller's identity: the app id, and the app key of the calling plugin (else the app's);
     * a plugin's request also names the app key it is made from.
     */
    public static Map<String, String> buildHeaders(App app, AppModel appModel, ApiContext apiContext) {
        Map<String, String> headers = new HashMap<>();
        // Without app info the map stays empty, not even the app id is sent.
        if (appModel == null || appModel.getAppInfoModel() == null) {
            return headers;
        }
        String appKey = appModel.getAppInfoModel().getAppKey();
        headers.put(MtopHeaderKeys.MINI_APP_ID, appModel.getAppId());
        // A null apiContext counts as a call from the app itself.
        String pluginId = apiContext != null ? apiContext.getPluginId() : null;
        PluginModel plugin = findPlugin(appModel.getAppInfoModel().getPlugins(), pluginId);
        if (plugin != null) {
            // An empty plugin app key leaves APP_KEY unset; it does not fall back to the app's
            // key.
            putIfNotEmpty(headers, MtopHeaderKeys.APP_KEY, plugin.getAppKey());
            putIfNotEmpty(headers, MtopHeaderKeys.REQUEST_SOURCE_APP_KEY, appKey);
        } else {
            putIfNotEmpty(headers, MtopHeaderKeys.APP_KEY, appKey);
        }
        return headers;
    }

    private static PluginModel findPlugin(List<PluginModel> plugins, String pluginId) {
        if (plugins == null || TextUtils.isEmpty(pluginId)) {
            return null;
        }
        for (PluginModel plugin : plugins) {
            // Plugins are matched by their app id; with duplicates the first one wins.
            if (TextUtils.equals(pluginId, plugin.getAppId())) {
                return plugin;
            }
        }
        return null;
    }

    private static void putIfNotEmpty(Map<String, String> headers, String key, String value) {
        // Null or empty values are left out rather than sent as empty headers.
        if (!TextUtils.isEmpty(value)) {
            headers.put(key, value);
        }
    }
}
