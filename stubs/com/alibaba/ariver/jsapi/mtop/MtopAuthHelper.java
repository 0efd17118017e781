// Stand-in for the mini-program kernel's gateway JS-API (com.alibaba.ariver.jsapi), not served:
// whether a gateway call of an app (or one of its plugins) goes out with the app's authorization.
package com.alibaba.ariver.jsapi.mtop;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.HashMap;
import java.util.Map;

public final class MtopAuthHelper {
    private MtopAuthHelper() {
    }

    /**
     * An app with a permission model (an ISV app) calls with authorization; an official one (app
     * info without a permission model) doesn't. A plugin's call goes by the plugin's permission.
     */
    public static boolean checkAuth(App app, AppModel appModel, String pluginId) {
        if (appModel == null || appModel.getAppInfoModel() == null) {
            return false;
        }
        PluginModel plugin = findPlugin(appModel, pluginId);
        if (plugin != null) {
            return plugin.getPermission() != null;
        }
        return appModel.getPermissionModel() != null;
    }

    /** The API's authorization is ignored when the caller's permission lists it among its JS APIs' exceptions: none known here. */
    public static boolean isIgnoreAuth(AppModel appModel, String pluginId, String api) {
        return false;
    }

    /** The headers naming the calling mini-app: its app key and app id. */
    public static Map<String, String> getHeaders(App app, AppModel appModel, ApiContext apiContext) {
        Map<String, String> headers = new HashMap<>();
        if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getAppKey() != null) {
            headers.put(MtopHeaderKeys.APP_KEY, appModel.getAppInfoModel().getAppKey());
        }
        String appId = app != null ? app.getAppId() : appModel != null ? appModel.getAppId() : null;
        if (appId != null) {
            headers.put(MtopHeaderKeys.MINI_APP_ID, appId);
        }
        return headers;
    }

    private static PluginModel findPlugin(AppModel appModel, String pluginId) {
        if (TextUtils.isEmpty(pluginId) || appModel.getAppInfoModel().getPlugins() == null) {
            return null;
        }
        for (PluginModel plugin : appModel.getAppInfoModel().getPlugins()) {
            if (TextUtils.equals(plugin.getAppId(), pluginId)) {
                return plugin;
            }
        }
        return null;
    }
}
