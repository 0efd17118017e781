/*
 * Provides the Taobao-platform authorization bridge calls: authorize, getTBCode, openSetting,
 * setTBSessionInfo and getTBSessionInfo. Several of them share one "needs authorization" test: the
 * caller is not official according to OfficialAppPoint and MtopAuthHelper.checkAuth returns true.
 * authorize hands the scope request to OpenAuthExtension, and openSetting optionally opens the
 * native settings page before delegating to ProgramSettingExtension.getSetting. getTBCode fetches
 * a login auth code over MTOP. The two session-info calls store and read a session string in
 * KVStorageProxy, and the read path returns the session only while a stored access-token record is
 * still valid.
 */
package com.alibaba.ariver.jsapi.security;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.jsapi.mtop.MtopAuthHelper;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.extension.OfficialAppPoint;
import com.alibaba.ariver.permission.extension.auth.AuthKeyHelper;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class TBAuthorizeBridge implements BridgeExtension {

    private static final String LOG_TAG = "AriverPermissionTBAuthorizeBridge";

    @ActionFilter
    @ThreadType(value = ExecutorType.NETWORK)
    public void authorize(@BindingParam("platform") final String platform,
                          @BindingParam("scopeNicks") final String scope,
                          @BindingParam("appId") final String appId,
                          @BindingParam("isvAppId") final String isvAppId,
                          @BindingNode(App.class) final App app,
                          @BindingNode(Page.class) final Page page,
                          @BindingApiContext ApiContext context,
                          @BindingCallback final BridgeCallback bridgeCallback) {
        // Only pages started with "isTinyApp" true may request authorization; all others get
        // FORBIDDEN_ERROR.
        Bundle startParams = page.getStartParams();
        boolean isTinyApp = BundleUtils.getBoolean(startParams, "isTinyApp", false);
        if (!isTinyApp) {
            bridgeCallback.sendBridgeResponse(BridgeResponse.FORBIDDEN_ERROR);
            return;
        }
        AppModel appModel = page.getApp().getData(AppModel.class);

        // 是否鉴权
        boolean needAuth = !((OfficialAppPoint)ExtensionPoint.as(OfficialAppPoint.class).node(page.getApp()).create()).isOfficial(context.getPluginId()) && MtopAuthHelper.checkAuth(page.getApp(), appModel, context.getPluginId());
        // Callers that need no authorization get SUCCESS at once, without any scope being
        // requested.
        if (!needAuth) {
            bridgeCallback.sendBridgeResponse(BridgeResponse.SUCCESS);
            return;
        }

        // Extra parameters passed through to OpenAuthExtension.auth, identifying this as the
        // "authorize" call.
        Map<String, String> params = new HashMap<>();
        params.put("callMethod", "authorize");

        // An empty scopeNicks parameter is rejected with INVALID_PARAM.
        if (!TextUtils.isEmpty(scope)) {
            JSONArray scopeNicksArray = null;
            // scopeNicks may be a JSON array string or a single scope name. When parsing throws,
            // the raw string becomes the only element of a new array.
            try {
                scopeNicksArray = JSONArray.parseArray(scope);
            } catch (Throwable e) {
                scopeNicksArray = new JSONArray();
                scopeNicksArray.add(scope);
            }
            // A plugin id from the API context takes precedence over the isvAppId parameter.
            String tmpAppId = isvAppId;
            if (!TextUtils.isEmpty(context.getPluginId())) {
                RVLogger.d(LOG_TAG, "getBusinessAuth get isvAppId from pluginId: " + context.getPluginId());
                tmpAppId = context.getPluginId();
            }
            // OpenAuthExtension.auth carries out the authorization and answers through
            // bridgeCallback.
            new OpenAuthExtension().auth(platform, scopeNicksArray, null, appId, tmpAppId, false, params, app, page, bridgeCallback, null);
        } else {
            bridgeCallback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
        }
    }

    @ActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public void getTBCode(@BindingNode(App.class) App app,
                          @BindingApiContext ApiContext apiContext,
                          @BindingCallback BridgeCallback rpcCallback) {
        // Requests a login auth code over MTOP, answering either with the response's "data" object
        // or with a failure object.
        AppModel appModel = app.getData(AppModel.class);
        final JSONObject box = new JSONObject();
        // The request is built from the API context's app id and the app's start parameters.
        SendMtopParams sendMtopParams = new SendMtopParams(apiContext.getAppId(), app.getStartParams());
        sendMtopParams.api = "mtop.taobao.openlink.fusionapp.login.auth.code";
        sendMtopParams.v = "1.0";
        final Map<String, String> headers = MtopAuthHelper.getHeaders(app, appModel, apiContext);
        final BridgeCallback callback = rpcCallback;
        // 是否鉴权
        sendMtopParams.needAuth = !((OfficialAppPoint)ExtensionPoint.as(OfficialAppPoint.class).node(app).create()).isOfficial(apiContext.getPluginId()) && MtopAuthHelper.checkAuth(app, appModel, apiContext.getPluginId());
        sendMtopParams.ignoreAuth = MtopAuthHelper.isIgnoreAuth(appModel, apiContext.getPluginId(), sendMtopParams.api);
        // The request requires a logged-in user.
        sendMtopParams.needLogin = true;
        sendMtopParams.setHeaders(headers);
        RVProxy.get(IMtopProxy.class).requestAsync(app, sendMtopParams, new IMtopProxy.Callback() {
            @Override
            public void onResult(SendMtopResponse sendMtopResponse) {
                // On success, the bytes are decoded as UTF-8 and the "data" object is returned
                // with "success" set to true. An empty body, empty data, or a parse exception
                // falls through to the failure object below.
                if (sendMtopResponse.success) {
                    try {
                        byte[] bytes = sendMtopResponse.data;
                        if (bytes != null && bytes.length > 0) {
                            String res = new String(bytes, Charset.forName("UTF-8"));
                            if (!TextUtils.isEmpty(res)) {
                                JSONObject jsonObject = JSON.parseObject(res);
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data != null && !data.isEmpty()) {
                                    data.put("success", true);
                                    callback.sendJSONResponse(data);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        RVLogger.e("TRVLink", "requestRecentlyApp onSuccess parseObject error", e);
                    }
                }
                // The failure reply carries code -1, the MTOP error message, and "success" false.
                box.put("code", -1);
                box.put("message", sendMtopResponse.errorMsg);
                box.put("success", false);
                callback.sendJSONResponse(box);
            }
        });
    }

    @ActionFilter
    @ThreadType(value = ExecutorType.UI)
    public void openSetting(@BindingParam("platform") final String platform,
                            @BindingParam("withSubscriptions") final boolean withSubscriptions,
                            @BindingNode(App.class) final App app,
                            @BindingApiContext ApiContext context,
                            @BindingCallback final BridgeCallback bridgeCallback) {
        // Opens the native authorization settings page when authorization is needed, and answers
        // with the current settings in every case.
        AppModel appModel = app.getData(AppModel.class);

        // 是否鉴权
        boolean needAuth = !((OfficialAppPoint)ExtensionPoint.as(OfficialAppPoint.class).node(app).create()).isOfficial(context.getPluginId()) && MtopAuthHelper.checkAuth(app, appModel, context.getPluginId());
        // The settings page is pushed with the app's own start and scene parameters; the settings
        // lookup below runs whether or not the page was opened.
        if (needAuth) {
            app.pushPage("trvNative://authorize/settings",app.getStartParams(),app.getSceneParams());
        }
        // Delegates with the caller's platform and callback, so the response shape is exactly what
        // getSetting produces.
        new ProgramSettingExtension().getSetting(platform, withSubscriptions, app, context, bridgeCallback);
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(value = ExecutorType.IO)
    public BridgeResponse setTBSessionInfo(@BindingParam("sessionInfo") String sessionInfo,
                                @BindingParam("platform") String platform,
                                @BindingNode(App.class) final App app) {
        // Stores the session string under a key built from the app key and platform, scoped by
        // AuthKeyHelper and stored under the app id.
        AppModel appModel = app.getData(AppModel.class);
        String appKey = appModel.getAppInfoModel().getAppKey();
        // Both a non-empty app key and a non-empty session string are required.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sessionInfo)) {
            return BridgeResponse.INVALID_PARAM;
        }
        // The platform defaults to "TB". For example, app key "k" gives the key "k_skey_new_TB"
        // before AuthKeyHelper.buildKey is applied.
        if (TextUtils.isEmpty(platform)) {
            platform = "TB";
        }
        KVStorageProxy storage = RVProxy.get(KVStorageProxy.class);
        if (storage != null) {
            String key = appKey + "_skey_new_" + platform;
            key = AuthKeyHelper.buildKey(app,key);
            storage.putString(app.getAppId(), key, sessionInfo);
            return new BridgeResponse.NamedValue("success", "true");
        }
        // NOT_FOUND here means no key-value storage service is registered, not that a value is
        // missing.
        return BridgeResponse.NOT_FOUND;
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(value = ExecutorType.IO)
    public BridgeResponse getTBSessionInfo(@BindingParam("platform") String platform,
                                           @BindingNode(App.class) final App app) {
        // Reads the session stored by setTBSessionInfo for the same app key and platform, which
        // defaults to "TB" the same way.
        AppModel appModel = app.getData(AppModel.class);
        String appKey = appModel.getAppInfoModel().getAppKey();

        if (TextUtils.isEmpty(appKey)) {
            return BridgeResponse.INVALID_PARAM;
        }

        if (TextUtils.isEmpty(platform)) {
            platform = "TB";
        }
        KVStorageProxy storage = RVProxy.get(KVStorageProxy.class);
        String sessionInfo = null;
        if (storage != null) {
            String key = appKey + "_skey_new_" + platform;
            key = AuthKeyHelper.buildKey(app,key);
            sessionInfo = storage.getString(app.getAppId(),key);
            if (!TextUtils.isEmpty(sessionInfo)) {
                // The access-token record is stored under the app key plus "token" and holds the
                // same fields that TBAccessToken reads. A missing record, an empty token, or an
                // expiry at or before now all yield plain SUCCESS with no session data.
                String tokenInfoStr = storage.getString(app.getAppId(), AuthKeyHelper.buildKey(app, appKey + "token"));
                if (!TextUtils.isEmpty(tokenInfoStr)) {
                    JSONObject jsonObject = JSONObject.parseObject(tokenInfoStr);
                    String accessToken = jsonObject.getString("accessToken");
                    long expires = jsonObject.getLong("expirationTime");
                    if (TextUtils.isEmpty(accessToken) || expires <= System.currentTimeMillis()) {
                        return BridgeResponse.SUCCESS;
                    }
                } else {
                    return BridgeResponse.SUCCESS;
                }
                // Only with a stored session and a still-valid token is the session string parsed
                // as JSON and returned.
                return new BridgeResponse(JSON.parseObject(sessionInfo));
            } else {
                // A missing session and missing storage both give NOT_FOUND.
                return BridgeResponse.NOT_FOUND;
            }
        }
        return BridgeResponse.NOT_FOUND;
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
