/*
 * Answers the getPermissionConfig bridge call by reporting whether the caller may skip
 * authorization and which JS APIs its permission model lists. The API context id is used as a
 * plugin id unless it equals "app", in which case null is passed so the app itself is meant.
 * getJsapiConfig finds the matching permission model: first among the app's declared plugins, then
 * among its dynamic plugins, and finally the app's own model. toJsapiArray turns that model's set
 * of API names into a JSON array. No state is kept between calls.
 */
package com.alibaba.ariver.jsapi.security;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.service.TinyAppInnerProxy;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.jsapi.mtop.MtopAuthHelper;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.extension.OfficialAppPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;

public class PermissionConfigExtension implements BridgeExtension {
    private static final String LOG_TAG = "AriverAPI:PermissionConfigExtension";

    @ActionFilter
    @AutoCallback
    public BridgeResponse getPermissionConfig(@BindingNode(App.class) App app, @BindingApiContext ApiContext apiContext) {
        // Without an app nothing can be looked up, so the call fails with UNKNOWN_ERROR before any
        // proxy or extension point is touched.
        if (app == null) {
            RVLogger.d(LOG_TAG, "getPermissionConfig app is null !");
            return BridgeResponse.UNKNOWN_ERROR;
        }
        // inner app, official app or app that needs no auth
        boolean isInnerApp = isInnerApp(app)
                || ((OfficialAppPoint)ExtensionPoint.as(OfficialAppPoint.class).node(app).create())
                    .isOfficial(!TextUtils.equals("app", apiContext.getContextId()) ? apiContext.getContextId() : null)
                || !MtopAuthHelper.checkAuth(app, app.getData(AppModel.class), !TextUtils.equals("app", apiContext.getContextId()) ? apiContext.getContextId() : null);

        // The flag above ORs three tests left to right with short-circuiting: the inner-app proxy,
        // the official-app extension point, and MtopAuthHelper.checkAuth returning false. For
        // example, an official app is reported as inner without checkAuth ever being called.
        JSONObject result = new JSONObject();
        result.put("isInnerApp", isInnerApp);
        // A null plugin id here makes getJsapiConfig skip the plugin search and read the app's own
        // permission model.
        JSONArray jsapiConfig = getJsapiConfig(app, !TextUtils.equals("app", apiContext.getContextId()) ? apiContext.getContextId() : null);
        // The key is left out entirely when there is no app model or the API list is empty,
        // because toJsapiArray returns null in both cases.
        if (jsapiConfig != null) {
            result.put("jsapiConfig", jsapiConfig);
        }
        RVLogger.d(LOG_TAG, "getPermissionConfig result: " + result);
        return new BridgeResponse(result);
    }

    /**
     * Falls back to false when no TinyAppInnerProxy is registered, so the other two tests in the
     * caller decide alone.
     */
    private boolean isInnerApp(App app) {
        boolean isInnerApp = false;
        TinyAppInnerProxy innerProxy = RVProxy.get(TinyAppInnerProxy.class);
        if (innerProxy != null) {
            isInnerApp = innerProxy.isInner(app);
        }
        return isInnerApp;
    }

    /**
     * Returns null only when the app has no AppModel; otherwise it always ends in toJsapiArray,
     * which may itself return null.
     */
    private JSONArray getJsapiConfig(App app, String apiPluginId) {
        AppModel appModel = app.getData(AppModel.class);
        if (appModel != null) {
            // The plugin search runs only for a non-empty plugin id that differs from the app id,
            // so passing the app's own id behaves like passing null.
            if (!TextUtils.equals(appModel.getAppId(), apiPluginId) && !TextUtils.isEmpty(apiPluginId)) {
                List<PluginModel> plugins = appModel.getAppInfoModel().getPlugins();
                if (plugins != null) {
                    // The first plugin whose app id matches wins, and its raw permission data is
                    // parsed into a PermissionModel.
                    for (PluginModel pluginModel : plugins) {
                        if (TextUtils.equals(pluginModel.getAppId(), apiPluginId)) {
                            return toJsapiArray(PermissionModel.generateFromJSON(pluginModel.getPermission()));
                        }
                    }
                }
                // Dynamic plugins are searched only after the declared ones, so a plugin id listed
                // in both resolves to the declared plugin's permissions.
                DynamicPluginInfo dynamicPluginInfo = app.getData(DynamicPluginInfo.class);
                if (dynamicPluginInfo != null && dynamicPluginInfo.getPluginModels() != null) {
                    for (PluginModel pluginModel : dynamicPluginInfo.getPluginModels()) {
                        if (TextUtils.equals(pluginModel.getAppId(), apiPluginId)) {
                            return toJsapiArray(PermissionModel.generateFromJSON(pluginModel.getPermission()));
                        }
                    }
                }
            }
            // Also reached when a plugin id was given but matched no plugin, so an unknown plugin
            // gets the app's own API list.
            return toJsapiArray(appModel.getPermissionModel());
        }
        return null;
    }

    private JSONArray toJsapiArray(PermissionModel permissionModel) {
        if (permissionModel != null) {
            Set<String> jsapiList = permissionModel.getJsapiList();
            // An empty set is treated like a missing one and yields null rather than an empty
            // array.
            if (jsapiList != null && jsapiList.size() > 0) {
                JSONArray jsapiArr = new JSONArray();
                for (String jsapi : jsapiList) {
                    jsapiArr.add(jsapi);
                }
                return jsapiArr;
            }
        }
        return null;
    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {
    }
}
