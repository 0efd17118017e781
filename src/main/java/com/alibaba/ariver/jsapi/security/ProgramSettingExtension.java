/*
 * Answers the getSetting bridge call with the authorization settings of the current user for a
 * mini program. It resolves the platform, user id and app id on the calling thread, and rejects
 * the call early when the user or app id is missing. It then moves to the IO executor to build an
 * "authSetting" object. For the "TB" platform, that object comes from the permission-setting
 * extension point or from TBAuthSettingHelper. For other platforms, it merges the permissions
 * reported by AuthenticationProxy with the scopes returned by a "getAuthSetting" gateway call. The
 * result is always delivered through the bridge callback, and other extensions in this package
 * call getSetting directly with their own callback.
 */
package com.alibaba.ariver.jsapi.security;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.common.service.rpc.api.MobilegwInvokeService;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.extension.PermissionSettingPoint;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.permission.openauth.model.request.JsApiInvokeRequestModel;
import com.alibaba.ariver.permission.openauth.model.result.JsApiInvokeResultModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ProgramSettingExtension implements BridgeExtension {

    private static final String LOG_TAG = "ProgramSettingExtension";

    /**
     * Start-parameter key whose value is compared with MINISERVICE_VALUE to decide which app id
     * the settings belong to.
     */
    private static final String TINY_SOURCE_KEY = "tinySource";
    private static final String MINISERVICE_VALUE = "miniservice";

    /**
     * Null start parameters count as not a mini service, so the plain "appId" parameter is used.
     */
    private boolean isMiniService(Bundle params) {
        return params != null
                && MINISERVICE_VALUE.equals(BundleUtils.getString(params, TINY_SOURCE_KEY));
    }

    @ActionFilter
    @ThreadType(value = ExecutorType.UI)
    public void getSetting(@BindingParam("platform") String platform,
                           @BindingParam("withSubscriptions") boolean withSubscriptions, @BindingNode(App.class) final App app,
                           @BindingApiContext ApiContext context,
                           @BindingCallback final BridgeCallback callback) {

        // Platform resolution order: an explicit parameter wins. Otherwise, without an environment
        // service the platform is "AP". With one, it is converted from the app's origin, and if
        // that is still empty it becomes the environment's default. An app without an AppModel
        // therefore gets the default platform.
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        if (TextUtils.isEmpty(platform)) {
            AppModel appModel = app.getData(AppModel.class);
            if (environmentService == null) {
                platform = "AP";
            } else if (appModel != null && appModel.getAppInfoModel() != null) {
                platform = environmentService.convertPlatform(appModel.getAppInfoModel().getOrigin());
            }
            if (TextUtils.isEmpty(platform)) {
                platform = environmentService.defaultPlatform();
            }
        }
        // Copied into a final variable so the IO runnable below can read it.
        final String targetPlatform = platform;

        final RVAccountService rvAccountService = RVProxy.get(RVAccountService.class);
        final String userId = rvAccountService.getUserId(app);
        RVLogger.d(LOG_TAG, "[getSetting] enter.");
        // An empty user id is rejected unless the environment's default platform is "TB", where
        // the settings lookup can proceed without one.
        if (TextUtils.isEmpty(userId) && !"TB".equals(environmentService.defaultPlatform())) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            RVLogger.d(LOG_TAG, "[getSetting] userId is null");
            return;
        }

        // A mini service reads its settings under the parent app's id, taken from "parentAppId"
        // instead of "appId".
        final String appId = isMiniService(app.getStartParams())
                ? BundleUtils.getString(app.getStartParams(), "parentAppId")
                : BundleUtils.getString(app.getStartParams(), "appId");
        if (TextUtils.isEmpty(appId)) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            RVLogger.d(LOG_TAG, "[getSetting] userId is null");
            return;
        }
        RVLogger.d(LOG_TAG, "[getSetting] userId = " + userId + ", appId = " + appId);
        // The network and storage lookups below run off the main thread, and the callback is
        // answered from the IO thread.
        ExecutorUtils.runNotOnMain(ExecutorType.IO, new Runnable() {
            @Override
            public void run() {

                final AuthenticationProxy authenticationProxy = RVProxy.get(AuthenticationProxy.class);
                if (authenticationProxy == null) {
                    callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
                    RVLogger.d(LOG_TAG, "getSetting,service is null");
                    return;
                }

                // The result starts empty, and the response at the end is sent even after an
                // exception, so a failure yields whatever was built so far, possibly just an empty
                // object.
                JSONObject result = new JSONObject();
                Map<String, Boolean> scopeAttr = new HashMap<>();
                Map<String, Boolean> authSetting;
                JSONObject setting = null;
                try {
                    // The request names the method "getAuthSetting". It is sent through the
                    // gateway in the non-TB branch and handed to TBAuthSettingHelper in the TB
                    // branch.
                    JsApiInvokeRequestModel requestModel = new JsApiInvokeRequestModel();
                    requestModel.setAppId(appId);
                    requestModel.setMethod("getAuthSetting");
                    if ("TB".equals(targetPlatform)) {
                        if (withSubscriptions) {
                            setting = ((PermissionSettingPoint) ExtensionPoint.as(PermissionSettingPoint.class).node(app).create()).getSetting(context.getPluginId());
                        }

                        // A non-null setting from the extension point replaces the whole result
                        // instead of being placed under "authSetting"; it can only be non-null
                        // when withSubscriptions is true.
                        if (setting != null) {
                            result = setting;
                        } else {
                            authSetting = TBAuthSettingHelper.getAuthSetting(app, requestModel, context.getPluginId());
                            // Serializing the map and parsing it back turns it into a JSONObject
                            // that can be nested in the result.
                            JSONObject paras = JSONObject.parseObject(JSON.toJSONString(authSetting));
                            result.put("authSetting", paras);
                        }
                    } else {
                        // Locally known permissions come first. Keys lose their "scope." prefix
                        // (six characters), so "scope.userInfo" is stored as "userInfo".
                        authSetting = authenticationProxy.getAllPermissions(userId, appId, null, null, app.getActivePage());
                        if (authSetting != null && !authSetting.isEmpty()) {
                            for (Map.Entry<String, Boolean> entry : authSetting.entrySet()) {
                                String key = entry.getKey();
                                Boolean value = entry.getValue();
                                if (key.startsWith("scope.")) {
                                    key = key.substring(6);
                                }
                                scopeAttr.put(key, value);
                            }
                        }
                        // Scope names listed in the gateway's "validScopeNicks" array are written
                        // as true after the local entries, so they override a false value stored
                        // for the same name.
                        JsApiInvokeResultModel jsApiInvokeResultModel = RVProxy.get(MobilegwInvokeService.class).jsApiInvoke(requestModel);
                        if (jsApiInvokeResultModel != null && !TextUtils.isEmpty(jsApiInvokeResultModel.getResponse())) {
                            JSONObject optJSON = JSONObject.parseObject(jsApiInvokeResultModel.getResponse());
                            if (optJSON != null) {
                                JSONObject response = optJSON.getJSONObject("response");
                                if (response != null) {
                                    JSONArray scopeArray = response.getJSONArray("validScopeNicks");
                                    if (scopeArray != null) {
                                        int scopeLength = scopeArray.size();
                                        for (int i = 0; i < scopeLength; i++) {
                                            scopeAttr.put(scopeArray.getString(i), true);
                                        }
                                    }
                                }
                            }
                        }

                        // The merged map becomes the "authSetting" object; when both sources are
                        // empty it is an empty object.
                        JSONObject paras = JSONObject.parseObject(JSON.toJSONString(scopeAttr));
                        result.put("authSetting", paras);
                    }
                } catch (Throwable p) {
                    RVLogger.e(LOG_TAG, "[handleEvent] openSetting Exception: " + p.toString(), p);
                }

                RVLogger.d(LOG_TAG, "[getSetting] result= " + result.toString());
                callback.sendJSONResponse(result);
            }
        });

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
