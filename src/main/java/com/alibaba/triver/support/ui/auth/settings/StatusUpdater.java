/*
 * Pushes edited scope authorizations from the settings page to local storage, the permission proxy
 * and the server. updateSettings splits the items: local API scopes go straight to
 * AuthenticationProxy, the rest form granted and revoked name lists. If any scope is granted,
 * changeScopeAuth either fetches a new token for the granted scopes or, with a stored valid token,
 * posts the diff; otherwise revokeAccessToken invalidates the stored token. The token and each
 * scope's "true"/"false" flag live in KVStorageProxy under keys built by
 * AuthStatusGetter.buildStorageKey from the app id.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.jsapi.security.TBAccessToken;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.LangResourceUtil;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;
import com.alibaba.triver.support.ui.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local authorize status will be updated when the page is paused or destroyed
 * before page is quit, we need to do following operations:
 * 1. update local status
 * 2. ChangeScopeAuth when scope auth changed
 * 3. InvalidAccessToken when all authorize are set to false
 */
@Deprecated
public class StatusUpdater {
    /**
     * Must be non-null for the token methods, which call it directly; getAppKey and getTemplateId
     * accept null.
     */
    App app;

    public StatusUpdater(App app) {
        this.app = app;
    }

    /**
     * Null items do nothing. Example: a local item with access, a remote granted scope a and a
     * remote revoked scope b give one setPermissionState call, scopeNicks [a], invalidScopeNicks
     * [b], and then changeScopeAuth. If no remote scope is granted, including a list of only local
     * items, revokeAccessToken runs and updateCallback is not called.
     */
    public void updateSettings(List<StatusItemEntity> items, final UpdateCallback updateCallback) {
        if (items == null) {
            return;
        }
        List<String> scopeNicks = new ArrayList<>();
        List<String> invalidScopeNicks = new ArrayList<>();
        AuthenticationProxy authenticationProxy = RVProxy.get(AuthenticationProxy.class);
        String userId = RVProxy.get(RVAccountService.class).getUserId(null);
        for (StatusItemEntity temp : items) {
            if (temp.isLocalApi) {
                // Local permission changes are skipped silently when no proxy is registered or no
                // user id is known.
                if (authenticationProxy != null && !TextUtils.isEmpty(userId)) {
                    authenticationProxy.setPermissionState(userId, temp.appId, null, temp.scopeName, null, temp.hasAccess);
                }
            } else {
                if (temp.hasAccess) {
                    scopeNicks.add(temp.scopeName);
                } else {
                    invalidScopeNicks.add(temp.scopeName);
                }
            }
        }
        if (!scopeNicks.isEmpty()) {
            changeScopeAuth(scopeNicks, invalidScopeNicks, updateCallback);
        } else {
            //invalid accessToken when all authorize are set to false
            revokeAccessToken();
        }

    }

    /**
     * Reads the stored token; with no token or an empty accessToken it returns error 10 and
     * changes nothing. Otherwise it sends the invalidate request with the accessToken and appKey,
     * deletes the stored token without waiting for the response, and returns SUCCESS.
     */
    public BridgeResponse revokeAccessToken() {
        String tokenString = RVProxy.get(KVStorageProxy.class)
                .getString(app.getAppId(),
                        AuthStatusGetter.buildStorageKey(app.getAppId(), getAppKey(app) + "token"));
        TBAccessToken token = null;
        if (!TextUtils.isEmpty(tokenString)) {
            token = new TBAccessToken(tokenString);
        }
        String accessToken = token != null ? token.accessToken : null;
        if (TextUtils.isEmpty(accessToken)) {
            return new BridgeResponse.Error(10, LangResourceUtil.getString(R.string.ariver_engine_api_unauthorized_user_info));
        } else {
            // toMap is overridden so the request carries only accessToken and appKey.
            RequestParams revokeParams = new RequestParams(this.app.getAppId(), this.app.getStartParams()) {
                public Map<String, Object> toMap() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("accessToken", accessToken);
                    params.put("appKey", getAppKey(app));
                    return params;
                }
            };
            revokeParams.api = "mtop.taobao.openlink.auth.accesstoken.invalid";
            revokeParams.version = "1.0";
            // Both listeners are empty, so the token below is removed whether or not the server
            // call succeeds.
            RVProxy.get(INetworkProxy.class).executeAsync(revokeParams, new INetworkProxy.RequestListener() {
                @Override
                public void onSuccess(ResponseDO result) {

                }

                @Override
                public void onFailure(ResponseDO result) {

                }
            });

            RVProxy.get(KVStorageProxy.class).remove(app.getAppId(),
                    AuthStatusGetter.buildStorageKey(app.getAppId(), getAppKey(app) + "token"));

            return BridgeResponse.SUCCESS;
        }
    }

    /**
     * Picks one of two server calls from the stored token. With a missing or failed token, a new
     * token is requested for the granted scopes only, with invokerAppId set to the template id
     * when present, else the app id. With a valid token, the change call posts both lists as a
     * diff. Only the second path calls updateCallback.
     */
    public void changeScopeAuth(final List<String> scopeNicks, final List<String> invalidScopeNicks, final UpdateCallback updateCallback) {
        //change corresponding scopes' auth state back to server
        String tokenString = RVProxy.get(KVStorageProxy.class)
                .getString(app.getAppId(),
                        AuthStatusGetter.buildStorageKey(app.getAppId(), getAppKey(app) + "token"));
        TBAccessToken token = null;
        if (!TextUtils.isEmpty(tokenString)) {
            token = new TBAccessToken(tokenString);
        }

        // A token whose isFailure() is true is handled like an absent one, so a stale entry leads
        // to a fresh token request rather than a change call.
        if (token == null || token.isFailure()) {
            AuthorizeParams authorizeParams = new AuthorizeParams(
                    this.app.getAppId(),
                    this.app.getStartParams(),
                    !TextUtils.isEmpty(getTemplateId(app)) ? getTemplateId(app) : app.getAppId(),
                    scopeNicks);

            authorizeParams.api = "mtop.taobao.openlink.miniapp.auth.token.get";
            authorizeParams.version = "1.0";
            RVProxy.get(INetworkProxy.class).executeAsync(authorizeParams, new INetworkProxy.RequestListener() {
                @Override
                public void onSuccess(ResponseDO result) {
                    if (result != null && result.success) {
                        try {
                            if (result.data != null && result.data.length > 0) {
                                // The "data" object becomes the new stored token, then each granted
                                // scope is marked "true" and each revoked one "false". Empty or
                                // missing data leaves storage as it was, and parse errors are
                                // swallowed.
                                String resultStr = new String(result.data, Charset.forName("UTF-8"));
                                if (!TextUtils.isEmpty(resultStr)) {
                                    JSONObject parseJson = JSON.parseObject(resultStr);
                                    JSONObject tokenValue = parseJson.getJSONObject("data");
                                    if (tokenValue != null && !tokenValue.isEmpty()) {
                                        KVStorageProxy storageProxy = RVProxy.get(KVStorageProxy.class);
                                        if (storageProxy != null) {
                                            storageProxy.putString(app.getAppId(),
                                                    AuthStatusGetter.buildStorageKey(app.getAppId(), getAppKey(app) + "token"),
                                                    tokenValue.toJSONString());

                                            for (String scope : scopeNicks) {
                                                storageProxy.putString(app.getAppId(), AuthStatusGetter.buildStorageKey(app.getAppId(), scope + "scope"), "true");
                                            }

                                            for (String scope : invalidScopeNicks) {
                                                storageProxy.putString(app.getAppId(), AuthStatusGetter.buildStorageKey(app.getAppId(), scope + "scope"), "false");
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onFailure(ResponseDO result) {

                }
            });
        } else {
            // Captured as a final local so the anonymous toMap below can read it.
            final String accessToken = token.accessToken;
            RequestParams params = new RequestParams(this.app.getAppId(), this.app.getStartParams()) {
                @Override
                public Map<String, Object> toMap() {
                    // Granted names are written first and revoked ones after, so a name in both
                    // lists ends up false; e.g. granted [a] and revoked [b] give
                    // {"a":true,"b":false} as scopeAuthDiffs.
                    JSONObject postScopes = new JSONObject();
                    for (String scope : scopeNicks) {
                        postScopes.put(scope, true);
                    }

                    for (String scope : invalidScopeNicks) {
                        postScopes.put(scope, false);
                    }

                    Map<String, Object> params = new HashMap<>();
                    params.put("scopeAuthDiffs", postScopes.toJSONString());
                    params.put("accessToken", accessToken);
                    params.put("mainAppId", StatusUpdater.this.app.getAppId());

                    String invokerAppId = !TextUtils.isEmpty(getTemplateId(app)) ? getTemplateId(app) : app.getAppId();
                    params.put("invokerAppId", invokerAppId);
                    return params;
                }
            };
            params.api = "mtop.taobao.miniapp.auth.change";
            params.version = "1.0";
            RVProxy.get(INetworkProxy.class).executeAsync(params, new INetworkProxy.RequestListener() {
                @Override
                public void onSuccess(ResponseDO result) {
                    // Local flags are written only after the server accepts the change, so a
                    // failed call leaves the stored scope states as they were.
                    for (String scope : scopeNicks) {
                        RVProxy.get(KVStorageProxy.class).putString(app.getAppId(), AuthStatusGetter.buildStorageKey(app.getAppId(), scope + "scope"), "true");
                    }

                    for (String scope : invalidScopeNicks) {
                        RVProxy.get(KVStorageProxy.class).putString(app.getAppId(), AuthStatusGetter.buildStorageKey(app.getAppId(), scope + "scope"), "false");
                    }
                    updateCallback.onComplete(true, null);
                }

                @Override
                public void onFailure(ResponseDO result) {
                    // An expired token, reported either by errorCode or by the ret array in the
                    // response body, is deleted so the next update takes the token request path
                    // instead.
                    if (TextUtils.equals(result.errorCode, "FAIL_SYS_TOPAUTH_ACCESSTOKENEXPIRED_ERROR")) {
                        RVProxy.get(KVStorageProxy.class).remove(app.getAppId(),
                                AuthStatusGetter.buildStorageKey(app.getAppId(), getAppKey(app) + "token"));
                    }

                    if (result.data != null) {
                        try {
                            String resultStr = new String(result.data);
                            JSONObject parsed = JSONObject.parseObject(resultStr);
                            String ret = parsed != null ? parsed.getString("ret") : null;
                            if (TextUtils.equals("[\"FAIL_SYS_AUTH_CHECK_FAILED::TOPAUTH_ACCESSTOKEN_EXPIRED\"]", ret)) {
                                RVProxy.get(KVStorageProxy.class).remove(app.getAppId(),
                                        AuthStatusGetter.buildStorageKey(app.getAppId(), getAppKey(app) + "token"));
                            }
                        } catch (Exception e) {

                        }
                    }

                    updateCallback.onComplete(false, result.errorMsg);
                }
            });
        }
    }

    /**
     * Returns null when the app, its AppModel or its app info is missing.
     */
    public String getAppKey(App app) {
        if (app != null) {
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null) {
                return appModel.getAppInfoModel().getAppKey();
            }
        }
        return null;
    }

    /**
     * Returns null when the app, AppModel, app info or template config is missing; callers then
     * fall back to the app id.
     */
    public String getTemplateId(App app) {
        if (app != null) {
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null &&
                    appModel.getAppInfoModel().getTemplateConfig() != null) {
                return appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
            }
        }
        return null;
    }

    /**
     * Parameters for the token request: toMap sends mainAppId, invokerAppId and the granted scopes
     * as a JSON array string, e.g. ["a","b"].
     */
    public static class AuthorizeParams extends RequestParams {
        private String mainAppId;
        private String invokerAppId;
        private JSONArray authScopes;

        /**
         * The scope names are copied into a new JSONArray, so later changes to the caller's list
         * do not alter the request.
         */
        public AuthorizeParams(String appId, Bundle startParams, String invokerAppId, List<String> authScopes) {
            super(appId, startParams);
            this.invokerAppId = invokerAppId;
            this.mainAppId = appId;
            this.authScopes = new JSONArray();
            this.authScopes.addAll(authScopes);
        }

        public Map<String, Object> toMap() {
            Map<String, Object> params = new HashMap<>();
            params.put("mainAppId", mainAppId);
            params.put("invokerAppId", invokerAppId);
            params.put("authScopes", authScopes.toJSONString());
            return params;
        }
    }

    /**
     * Reports the outcome of the scope change call: success with a null message, or failure with
     * the server's errorMsg.
     */
    public interface UpdateCallback {
        void onComplete(boolean success, String errorMsg);
    }
}
