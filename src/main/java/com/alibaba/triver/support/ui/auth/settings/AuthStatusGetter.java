/*
 * Builds the rows shown on a mini-app's authorization settings screen. getAuthStatus reads the
 * app's saved settings through a permission setting extension and turns three sources into
 * AuthStatusEntity rows: device permissions from the authentication proxy, user-info scopes, and
 * subscription domains with their resource items as children. The deprecated getStatusItems path
 * puts local permissions from the proxy first, then appends the remote ones produced by
 * collectStatusItems. collectStatusItems uses an access token cached in key-value storage to call
 * a server check API, then falls back to locally stored scope markers. getDisplayName resolves
 * each scope's label, and buildStorageKey builds the storage keys shared by these lookups.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.jsapi.security.TBAccessToken;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.extensions.PermissionSettingPointImpl;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;
import com.alibaba.triver.kit.api.model.SubscribeDomainItemModel;
import com.alibaba.triver.kit.api.model.SubscribeResouceItemModel;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.support.ui.R;
import com.alibaba.triver.support.ui.SupportUiUtils;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AuthStatusGetter {


    /**
     * Maps a scope name to a built-in string resource id and is the last fallback in
     * getDisplayName. Several scopes share one label: scope.scan and scope.camera both map to the
     * camera string, and four different scopes map to the photo string. It is filled only by the
     * static block below.
     */
    private final static ConcurrentHashMap<String, Integer> scopeStringIds = new ConcurrentHashMap<>();

    static {
        scopeStringIds.put("getLocation", R.string.triver_location);
        scopeStringIds.put("scope.location", R.string.triver_location);
        scopeStringIds.put("scope.audioRecord", R.string.triver_microphone);
        scopeStringIds.put("scope.scan", R.string.triver_camera);
        scopeStringIds.put("scope.camera", R.string.triver_camera);
        scopeStringIds.put("scope.album", R.string.triver_photo);
        scopeStringIds.put("scope.saveImage", R.string.triver_photo);
        scopeStringIds.put("scope.stopAudioRecord", R.string.triver_microphone);
        scopeStringIds.put("scope.cancelAudioRecord", R.string.triver_microphone);
        scopeStringIds.put("scope.saveVideoToPhotosAlbum", R.string.triver_photo);
        scopeStringIds.put("scope.shareTokenImageSilent", R.string.triver_photo);
        scopeStringIds.put("scope.userInfo", R.string.triver_userinfo);
        scopeStringIds.put("scope.addressList", R.string.triver_addresslist);
    }

    /**
     * Returns device rows first, then user-info rows for scopes not already listed, then one
     * subscription row per domain. The list is empty when the extension returns no settings.
     */
    public static List<AuthStatusEntity> getAuthStatus(App app) {

        List<AuthStatusEntity> authStatusEntities = new ArrayList<>();

        // The extension is bound to the app before getSetting is called, and it holds the app only
        // through a weak reference.
        PermissionSettingPointImpl extension = new PermissionSettingPointImpl();
        extension.setNode(new WeakReference<>(app));

        // The returned object may carry an "authSetting" object and a "subscriptionsSetting"
        // array, and either may be absent.
        JSONObject authSetting = extension.getSetting("", false);
        JSONObject userInfoObj = null;
        JSONArray subscribeArr = null;
        if (authSetting != null) {
            userInfoObj = authSetting.getJSONObject("authSetting");
            subscribeArr = authSetting.getJSONArray("subscriptionsSetting");
            // Asks the authentication proxy for every device permission of the current user in
            // this app, keyed by scope name with its granted flag. The query passes the app model
            // and the active page.
            Map<String, Boolean> allNativeApis = RVProxy.get(com.alibaba.ariver.permission.api.proxy.AuthenticationProxy.class).getAllPermissions(RVProxy.get(RVAccountService.class).getUserId(app), app.getAppId(), app.getData(AppModel.class), app, app.getActivePage());
            for (String scopeName : allNativeApis.keySet()) {
                AuthStatusEntity authStatusEntity = new AuthStatusEntity();
                authStatusEntity.setAuthType(AuthStatusEntity.AuthType.Device);
                authStatusEntity.setChecked(allNativeApis.get(scopeName));
                authStatusEntity.setTitle(scopeName);
                authStatusEntity.setSubtitle(getDisplayName(scopeName, app.getData(AppModel.class), app.getData(DynamicPluginInfo.class)));
                authStatusEntities.add(authStatusEntity);
            }

            if (userInfoObj != null) {
                Set<String> scopes = userInfoObj.keySet();
                for (String scopeName : scopes) {
                    // Skips scopes already emitted as device rows, so each scope appears only
                    // once. For example, if scope.location is in both maps, only the device row is
                    // kept, with the device's flag.
                    if (allNativeApis.containsKey(scopeName)) {
                        continue;
                    }
                    AuthStatusEntity authStatusEntity = new AuthStatusEntity();
                    authStatusEntity.setAuthType(AuthStatusEntity.AuthType.UserInfo);
        
                    // fastjson's getBooleanValue gives false for a missing or null value, so such
                    // scopes show as unchecked.
                    authStatusEntity.setChecked(userInfoObj.getBooleanValue(scopeName));
                    authStatusEntity.setTitle(scopeName);
                    authStatusEntity.setSubtitle(getDisplayName(scopeName, app.getData(AppModel.class), app.getData(DynamicPluginInfo.class)));
                    authStatusEntities.add(authStatusEntity);
                }
            }
            if (subscribeArr != null) {
                for (int i = 0, size = subscribeArr.size(); i < size; i++) {
                    // Each array element is re-serialized to a string and parsed into a domain
                    // model. Its key becomes the title, its name the subtitle and its tip label
                    // the entity key.
                    SubscribeDomainItemModel subscribeDomainItemModel = JSONObject.parseObject(subscribeArr.getString(i), SubscribeDomainItemModel.class);
                    AuthStatusEntity authStatusEntity = new AuthStatusEntity();

                    authStatusEntity.setSubtitle(subscribeDomainItemModel.getDomainName());
                    authStatusEntity.setAuthType(AuthStatusEntity.AuthType.Subscribe);
                    authStatusEntity.setTitle(subscribeDomainItemModel.getDomainKey());
                    // The row is checked only when the status equals "accept", ignoring case. Any
                    // other status, including null, leaves it unchecked.
                    authStatusEntity.setChecked("accept".equalsIgnoreCase(subscribeDomainItemModel.getStatus()));
                    authStatusEntity.setKey(subscribeDomainItemModel.getTipLabel());
       

                    // Children are set only when the domain lists resource items; otherwise the
                    // row keeps no children. Each child follows the same "accept" rule.
                    if (subscribeDomainItemModel.getResourceItems() != null) {
                        List<AuthStatusEntity> childrenStatus = new ArrayList<>();
                        for (SubscribeResouceItemModel childItem : subscribeDomainItemModel.getResourceItems()) {
                            AuthStatusEntity childAuthStatus = new AuthStatusEntity();
                            childAuthStatus.setAuthType(AuthStatusEntity.AuthType.Subscribe);
                            childAuthStatus.setSubtitle(childItem.getName());
                            childAuthStatus.setChecked("accept".equalsIgnoreCase(childItem.getStatus()));
                            childAuthStatus.setTitle(childItem.getResourceKey());
                            childrenStatus.add(childAuthStatus);
                        }
                        authStatusEntity.setChildren(childrenStatus);
                    }
                    authStatusEntities.add(authStatusEntity);
                }
            }
        }

        return authStatusEntities;
    }

    /**
     * Passes trans as true, so the cached token is read and the remote check is attempted.
     */
    @Deprecated
    public static List<StatusItemEntity> getStatusItems(AppModel appModel, DynamicPluginInfo dynamicPluginInfo) {
        return getStatusItems(appModel, dynamicPluginInfo, true);
    }

    @Deprecated
    public static List<StatusItemEntity> getStatusItems(AppModel appModel, DynamicPluginInfo dynamicPluginInfo, boolean trans) {
        List<StatusItemEntity> items = new ArrayList<>();
        // If no authentication proxy is registered, local rows are skipped and only the remote
        // rows are returned.
        AuthenticationProxy authenticationProxy = RVProxy.get(AuthenticationProxy.class);
        if (authenticationProxy != null) {
            // Unlike getAuthStatus, this query has no App or Page, so the user id is looked up
            // with a null app.
            Map<String, Boolean> allNativeApis = authenticationProxy.getAllPermissions(RVProxy.get(RVAccountService.class).getUserId(null), appModel.getAppId(), appModel, (App) null, (Page) null);

            if (allNativeApis != null && allNativeApis.size() > 0) {
                for (String scopeName : allNativeApis.keySet()) {
                    StatusItemEntity statusItemEntity = new StatusItemEntity();
                    statusItemEntity.isLocalApi = true;
                    statusItemEntity.appId = appModel.getAppId();
                    statusItemEntity.hasAccess = allNativeApis.get(scopeName);
                    statusItemEntity.scopeName = scopeName;
                    statusItemEntity.displayName = getDisplayName(scopeName, appModel, dynamicPluginInfo);
                    items.add(statusItemEntity);

                }
            }
        }


        // Remote rows are appended after the local ones without de-duplication, so one scope can
        // appear both as a local and as a remote row.
        List<StatusItemEntity> remoteItems = collectStatusItems(appModel, dynamicPluginInfo, trans);

        items.addAll(remoteItems);
        return items;
    }

    /**
     * Looks for a label in four sources in order: the app's own native API scope config, the
     * plugins declared in its app info, the dynamic plugins, and finally the built-in string
     * table. The first non-null "name" wins.
     */
    private static String getDisplayName(String scopeName, AppModel appModel, DynamicPluginInfo dynamicPluginInfo) {
        try {
            String displayName = null;
            // The first source is the "name" field of this scope's entry in the app's own
            // nativeApiScopeConfig.
            if (appModel != null && appModel.getPermissionModel() != null && appModel.getPermissionModel().getNativeApiScopeConfig() != null && appModel.getPermissionModel().getNativeApiScopeConfig().getJSONObject(scopeName) != null) {
                displayName = appModel.getPermissionModel().getNativeApiScopeConfig().getJSONObject(scopeName).getString("name");
            }
            // The second source parses each declared plugin's permission JSON into a
            // PermissionModel and stops at the first plugin whose config has an entry for this
            // scope.
            if (displayName == null && appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null) {
                for (PluginModel pluginModel : appModel.getAppInfoModel().getPlugins()) {
                    if (pluginModel != null && pluginModel.getPermission() != null) {
                        PermissionModel permissionModelTemp = PermissionModel.generateFromJSON(pluginModel.getPermission());
                        if (permissionModelTemp != null && permissionModelTemp.getNativeApiScopeConfig() != null && permissionModelTemp.getNativeApiScopeConfig().getJSONObject(scopeName) != null) {
                            displayName = permissionModelTemp.getNativeApiScopeConfig().getJSONObject(scopeName).getString("name");
                            break;
                        }
                    }
                }

            }

            // The third source applies the same search to dynamically loaded plugins, and only
            // when the earlier steps found nothing.
            if (displayName == null && dynamicPluginInfo != null && dynamicPluginInfo.getPluginModels() != null) {
                for (PluginModel pluginModel : dynamicPluginInfo.getPluginModels()) {
                    if (pluginModel != null && pluginModel.getPermission() != null) {
                        PermissionModel permissionModelTemp = PermissionModel.generateFromJSON(pluginModel.getPermission());
                        if (permissionModelTemp != null && permissionModelTemp.getNativeApiScopeConfig() != null && permissionModelTemp.getNativeApiScopeConfig().getJSONObject(scopeName) != null) {
                            displayName = permissionModelTemp.getNativeApiScopeConfig().getJSONObject(scopeName).getString("name");
                            break;
                        }
                    }
                }

            }
            if (displayName == null) {
                displayName = InternationalUtil.getString(scopeStringIds.get(scopeName));
            }

            return displayName;
        } catch (Exception e) {
            // Any exception during the config lookups skips them and goes straight to the built-in
            // string table.
            return InternationalUtil.getString(scopeStringIds.get(scopeName));
        }

    }

    /**
     * Namespaces a key by user and app. For example, user "u1", app "100" and key
     * "scope.camerascope" give "u1_appid_100_key_scope.camerascope". The user id is always fetched
     * with a null app.
     */
    public static String buildStorageKey(String appId, String key) {
        return RVProxy.get(RVAccountService.class).getUserId(null) + "_appid_" + appId + "_key_" + key;
    }

    @Deprecated
    public static List<StatusItemEntity> collectStatusItems(AppModel appModel, DynamicPluginInfo dynamicPluginInfo, boolean trans) {
        List<StatusItemEntity> items = new ArrayList<>();
        final TBAccessToken finalToken;
        String jsonStr = null;

        // Records the scopes answered by the server, so the fallback loop below does not add them
        // a second time.
        Set<String> handledScopes = new HashSet<>();

        if (trans) {
            // The token JSON is stored in the app's namespace under the app key followed by
            // "token".
            jsonStr = RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(),
                    buildStorageKey(appModel.getAppId(),
                            appModel.getAppInfoModel().getAppKey() + "token"));

        }

        if (!TextUtils.isEmpty(jsonStr)) {
            finalToken = new TBAccessToken(jsonStr);
        } else {
            finalToken = null;
        }

        // The network call happens only when a cached token exists and does not report failure.
        if (finalToken != null && !finalToken.isFailure()) {


            // toMap builds the payload only when it is called, using the effectively final
            // appModel, dynamicPluginInfo and finalToken. The payload holds "scopes", a JSON array
            // string, and "accessToken".
            RequestParams requestParams = new RequestParams(appModel.getAppId(), null) {
                @Override
                public Map<String, Object> toMap() {
                    Map<String, Object> requestMap = new HashMap<>();
                    JSONArray nativeScopes = new JSONArray();
                    // Only declared scopes that have a stored "scope" marker are sent. The HashSet
                    // removes duplicates from the collected list.
                    Set<String> apis = new HashSet<>(SupportUiUtils.collectNativeApiScopes(appModel, dynamicPluginInfo));
                    for (String api : apis) {

                        if (!TextUtils.isEmpty(RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(),
                                buildStorageKey(appModel.getAppId(), api + "scope")))) {

                            nativeScopes.add(api);
                        }
                    }
                    requestMap.put("scopes", nativeScopes.toJSONString());
                    requestMap.put("accessToken", finalToken.accessToken);
                    return requestMap;
                }
            };
            // The API name and version select the server's authorization check call.
            requestParams.api = "mtop.taobao.miniapp.auth.check";
            requestParams.version = "1.0";

            ResponseDO responseDO = RVProxy.get(INetworkProxy.class).execute(requestParams);
            if (responseDO.success) {
                try {
                    if (responseDO.data != null && responseDO.data.length > 0) {
                        // Expects a UTF-8 body of the form {"data":{"authStatus":{scope:
                        // boolean}}}. Anything missing or empty along that path yields no server
                        // rows.
                        String resultStr = new String(responseDO.data, Charset.forName("UTF-8"));
                        if (!TextUtils.isEmpty(resultStr)) {

                            JSONObject result = JSON.parseObject(resultStr).getJSONObject("data");

                            if (result != null && !result.isEmpty()) {

                                JSONObject authResult = result.getJSONObject("authStatus");
                                if (authResult != null && !authResult.isEmpty()) {


                                    Set<String> keys = authResult.keySet();
                                    for (String key : keys) {

                                        StatusItemEntity item = new StatusItemEntity();
                                        item.scopeName = key;
                                        // Each scope in authStatus becomes a non-local row with
                                        // the server's value and is marked as handled.
                                        item.displayName = getDisplayName(key, appModel, dynamicPluginInfo);
                                        item.hasAccess = authResult.getBoolean(key);
                                        item.isLocalApi = false;

                                        items.add(item);
                                        handledScopes.add(key);

                                    }
                                }
                            }

                        }

                    }
                } catch (Exception e) {
                    // A parse failure is only logged. The rows gathered so far are kept, and the
                    // fallback loop still runs.
                    RVLogger.e("StatusGetter", "requestRecentlyApp onSuccess parseObject error", e);
                }

            } else {
                // When the error code reports an expired access token, the cached token is
                // removed, so later calls skip the network until a new token is stored.
                if (TextUtils.equals(responseDO.errorCode, "FAIL_SYS_TOPAUTH_ACCESSTOKENEXPIRED_ERROR")) {
                    RVProxy.get(KVStorageProxy.class).remove(appModel.getAppId(),
                            buildStorageKey(appModel.getAppId(), appModel.getAppInfoModel().getAppKey() + "token"));
                }
                if (responseDO.data != null) {
                    try {
                        String failResult = new String(responseDO.data);
                        JSONObject failObj = JSONObject.parseObject(failResult);
                        // A second expiry check compares the body's "ret" field with the exact
                        // text of a one-element JSON array and also clears the cached token.
                        if (failObj != null && TextUtils.equals("[\"FAIL_SYS_AUTH_CHECK_FAILED::TOPAUTH_ACCESSTOKEN_EXPIRED\"]", failObj.getString("ret"))) {
                            RVProxy.get(KVStorageProxy.class).remove(appModel.getAppId(),
                                    buildStorageKey(appModel.getAppId(), appModel.getAppInfoModel().getAppKey() + "token"));

                        }
                    } catch (Exception e) {
                        RVLogger.e("StatusGetter", "requestRecentlyApp onFail parseObject error", e);
                    }
                }

            }
        }
        // Adds each declared scope that has a stored marker but no server answer as a non-local
        // row with access false. For example, with markers for scope.camera and scope.album and a
        // server reply naming only scope.camera, scope.album is added as false; a scope with no
        // marker gets no row.
        Set<String> apis = new HashSet<>(SupportUiUtils.collectNativeApiScopes(appModel, dynamicPluginInfo));
        for (String api : apis) {


            if (!handledScopes.contains(api) && !TextUtils.isEmpty(RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(),
                    buildStorageKey(appModel.getAppId(), api + "scope")))) {

                StatusItemEntity item = new StatusItemEntity();
                item.scopeName = api;
                item.displayName = getDisplayName(api, appModel, dynamicPluginInfo);
                item.hasAccess = false;
                item.isLocalApi = false;
                items.add(item);
            }


        }
        return items;

    }
}
