/*
 * Builds the authorization settings object returned to a mini app. Locally granted permissions
 * from the authentication proxy are merged with the authorization status queried from the server,
 * and the server's subscription settings are added alongside. The owning App arrives through
 * setNode and is held weakly; without it, or when the subscribeSettingSwitch config is "false",
 * getSetting returns null. The server query also removes the stored access token when the server
 * reports that it has expired.
 */
package com.alibaba.triver.extensions;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.jsapi.security.TBAccessToken;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.extension.PermissionSettingPoint;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.permission.extension.auth.AuthKeyUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.network.SendMtopRequestClient;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.support.ui.SupportUiUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

public class PermissionSettingPointImpl implements NodeAware<App>, PermissionSettingPoint {
    private WeakReference<App> appRef;
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public JSONObject getSetting(String url) {
        // Only the literal string "false" disables the setting. A missing config falls back to
        // "true", and any other value keeps the setting enabled.
        boolean disableSubscribeSetting = "false".equals(
                RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "subscribeSettingSwitch", "true"));
        return getSetting(url, disableSubscribeSetting);
    }

    public JSONObject getSetting(String url, boolean disableSubscribeSetting) {
        if (disableSubscribeSetting) {
            return null;
        }

        App app = null;
        if (appRef != null) {
            app = appRef.get();
        }
        if (app == null) {
            return null;
        }

        AppModel appModel = app.getData(AppModel.class);
        // Locally known permissions form the base of authSetting, and server entries merged below
        // override any keys they share.
        final Map<String, Boolean> permissionMap = RVProxy.get(AuthenticationProxy.class).getAllPermissions(RVProxy.get(RVAccountService.class).getUserId(app),
                app.getAppId(), appModel, app, app.getActivePage());
        JSONObject result = new JSONObject();
        JSONObject authSetting = new JSONObject();
        authSetting.putAll(permissionMap);
        // support query auth setting from server
        try {
            JSONObject serverPermission = queryAuthSetting(app, url);
            // An exception from the query is logged and leaves authSetting holding only local
            // permissions, with no subscriptionsSetting key in the result.
            authSetting.putAll(serverPermission.getJSONObject("authSetting"));
            result.put("subscriptionsSetting", serverPermission.getJSONArray("subscriptionsSetting"));
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        result.put("authSetting", authSetting);
        return result;
    }

    /**
     * Sends a synchronous auth check carrying the scopes the user has granted locally and the
     * stored access token, if one exists. The returned authSetting has true for each scope the
     * server grants and false for each sent scope it does not. subscriptionsSetting comes from
     * domainItems and stays null when the request fails.
     */
    private JSONObject queryAuthSetting(App app, String url) {
        AppModel appModel = app.getData(AppModel.class);
        DynamicPluginInfo dynamicPluginInfo = app.getData(DynamicPluginInfo.class);
        JSONObject result = new JSONObject();
        JSONObject authSetting = new JSONObject();
        SendMtopRequestClient.CommonParam param = new SendMtopRequestClient.CommonParam();
        Set<String> apiScopes = SupportUiUtils.collectNativeApiScopes(appModel, dynamicPluginInfo);
        JSONArray scopes = new JSONArray();
        // A scope is sent only if a non-empty value is stored for it under the storage key built
        // from the scope name plus "scope".
        for (String apiScope : apiScopes) {
            String accredit = RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(), AuthKeyUtils.getStorageKey(app, apiScope + "scope"));
            if (!TextUtils.isEmpty(accredit)) {
                scopes.add(apiScope);
            }
        }
        param.addData("scopes", scopes.toJSONString());
        // The token is stored per app under the app key plus "token"; when it is absent, no
        // accessToken field is sent.
        String token = RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(), AuthKeyUtils.getStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
        TBAccessToken tokenObject = null;
        if (!TextUtils.isEmpty(token)) {
            tokenObject = new TBAccessToken(token);
        }
        if (tokenObject != null) {
            param.addData("accessToken", tokenObject.accessToken);
        }
        param.addData("withSubscriptions", "true");
        param.api = "mtop.taobao.miniapp.auth.check";
        param.v = "1.0";
        param.needLogin = true;
        SendMtopRequestClient.CommonResponse response = new SendMtopRequestClient().executeSync(app, url, param);
        JSONArray subscriptionSettings = null;
        if (response.success && response.data != null) {
            // Only true statuses are copied here. False ones are left to the closing loop, which
            // marks every sent scope the server did not grant as false.
            JSONObject resultObject = JSONObject.parseObject(response.data).getJSONObject("data");
            if (resultObject != null && !resultObject.isEmpty()) {
                JSONObject authStatus = resultObject.getJSONObject("authStatus");
                if (authStatus != null && !authStatus.isEmpty()) {
                    for (String permissionName : authStatus.keySet()) {
                        boolean status = authStatus.getBoolean(permissionName);
                        if (status) {
                            authSetting.put(permissionName, true);
                        }
                    }
                }
                subscriptionSettings = resultObject.getJSONArray("domainItems");
            }
        } else {
            // Either form of the expired-token error removes the stored token, so later queries
            // send no accessToken.
            if (TextUtils.equals(response.errorCode, "FAIL_SYS_TOPAUTH_ACCESSTOKENEXPIRED_ERROR")) {
                RVProxy.get(KVStorageProxy.class)
                        .remove(appModel.getAppId(),AuthKeyUtils.getStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
            }
            if (response.data != null && TextUtils.equals("[\"FAIL_SYS_AUTH_CHECK_FAILED::TOPAUTH_ACCESSTOKEN_EXPIRED\"]", JSONObject.parseObject(response.data).getString("ret"))) {
                RVProxy.get(KVStorageProxy.class)
                        .remove(appModel.getAppId(),AuthKeyUtils.getStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
            }
        }
        // Example: scopes [A, B] with a server authStatus of {A:true, C:true} yield {A:true,
        // C:true, B:false}.
        int size = scopes.size();
        for (int i = 0; i < size; i++) {
            if (!authSetting.containsKey(scopes.getString(i))) {
                authSetting.put(scopes.getString(i), false);
            }
        }

        result.put("authSetting", authSetting);
        result.put("subscriptionsSetting", subscriptionSettings);
        return result;
    }

    @Override
    public void setNode(WeakReference<App> node) {
        this.appRef = node;
    }

    @Override
    public Class<App> getNodeType() {
        return App.class;
    }
}
