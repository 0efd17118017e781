// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: keeps the user's scope decisions in KVStorageProxy.
package com.alibaba.ariver.permission.service;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.permission.extension.auth.AuthKeyUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A scope decision is stored as "true"/"false" under the app id, key "<scope>scope" scoped to the
 * user (the same key the container's auth settings write).
 */
public class DefaultAuthenticationProxyImpl implements AuthenticationProxy {

    /** The app's declared native API scopes that have a stored decision. */
    @Override
    public Map<String, Boolean> getAllPermissions(String userId, String appId, AppModel appModel, App app, Page page) {
        Map<String, Boolean> result = new HashMap<>();
        if (appId == null || appModel == null || appModel.getPermissionModel() == null) {
            return result;
        }
        JSONObject scopes = appModel.getPermissionModel().getNativeApiScopeConfig();
        if (scopes == null) {
            return result;
        }
        KVStorageProxy storage = RVProxy.get(KVStorageProxy.class);
        for (String scope : scopes.keySet()) {
            String value = storage.getString(appId, AuthKeyUtils.getStorageKey(userId, scope + "scope"));
            if (value != null) {
                result.put(scope, "true".equals(value));
            }
        }
        return result;
    }

    @Override
    public void setPermissionState(String userId, String appId, App app, String scope, Page page, boolean granted) {
        if (appId == null || scope == null) {
            return;
        }
        RVProxy.get(KVStorageProxy.class).putString(appId, AuthKeyUtils.getStorageKey(userId, scope + "scope"), String.valueOf(granted));
    }

    /** This stand-in keeps no URL permission config, so it makes no decision about a URL. */
    @Override
    public ApiPermissionCheckResult interceptUrlForTiny(String url, String appId, Page page, boolean tiny) {
        return ApiPermissionCheckResult.IGNORE;
    }
}
