/*
 * Pushes a user's edits on an authorization settings list to the host from a task on the NETWORK
 * executor. syncAuthStatus picks entities whose expanded flag is set and sorts them into device
 * permissions, user-info scopes and subscription domains, then handles each group in turn. Device
 * permissions are written through AuthenticationProxy, user-info scopes go through updateScopeAuth
 * or invalidateToken, and subscription domains are serialized to JSON and sent by sendAuthChange.
 * updateScopeAuth and invalidateToken share the app's cached access token in KVStorageProxy,
 * reading, replacing or removing it. Failed scope or token calls revert checked flags on the
 * entities, and the callback gets one combined result.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.jsapi.mtop.a;
import com.alibaba.ariver.jsapi.security.TBAccessToken;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.permission.extension.auth.b;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.network.SendMtopRequestClient;
import com.alibaba.triver.support.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 授权状态同步
 */
public class AuthStatusSyncer {

    /**
     * Receives the combined outcome of syncAuthStatus; it is called from the task run on the
     * NETWORK executor, not from the caller's thread.
     */
    public interface AuthResultCallback {
        void onResult(boolean isSuccess, String message);
    }

    /**
     * Returns at once; all work happens in the background task, which reads data and changes its
     * entities' expanded and checked flags, so results must be read through callback.
     */
    void syncAuthStatus(final App app, final List<AuthStatusEntity> data, final AuthResultCallback callback) {
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.NETWORK).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null list ends the task without calling the callback.
                    if (data == null) {
                        return;
                    }
                    //设备权限
                    List<AuthStatusEntity> deviceAuthList = new ArrayList<>();
                    //订阅消息
                    List<AuthStatusEntity> childAuthList = new ArrayList<>();
                    boolean isChildChanged = false;
                    boolean isUserChanged = false;
                    // Only top-level entities with the expanded flag set are sorted by type; a
                    // Subscribe entity falls through to be queued, and any other type is skipped.
                    for (AuthStatusEntity entity : data) {
                        if (entity.isExpanded()) {
                            if (entity.getAuthType() == AuthStatusEntity.AuthType.Device) {
                                deviceAuthList.add(entity);
                                //避免重复走入该逻辑
                                entity.setExpanded(false);
                                continue;
                            } else if (entity.getAuthType() == AuthStatusEntity.AuthType.UserInfo) {
                                isUserChanged = true;
                                //避免重复走入该逻辑
                                entity.setExpanded(false);
                                continue;
                            } else if (entity.getAuthType() != AuthStatusEntity.AuthType.Subscribe) {
                                continue;
                            }
                            childAuthList.add(entity);
                            isChildChanged = true;
                        } else {
                            // A collapsed parent is still queued when any child is expanded, so a
                            // change to one resource resends the whole domain with all of its
                            // children.
                            if (entity.getChildren() != null && !entity.getChildren().isEmpty()) {
                                for (AuthStatusEntity child : entity.getChildren()) {
                                    if (child.isExpanded()) {
                                        // The parent, not the child, is queued, and the break
                                        // keeps it from being added once per expanded child.
                                        childAuthList.add(entity);
                                        isChildChanged = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Starts true and is lowered only by the scope, token and subscription steps;
                    // the device permission writes never change it.
                    boolean allSuccess = true;
                    //设备权限更新
                    if (!deviceAuthList.isEmpty()) {
                        // Each queued device entity's checked state is stored under the current
                        // user id and app id, keyed by the entity's title.
                        AuthenticationProxy authenticationProxy = RVProxy.get(AuthenticationProxy.class);
                        String userId = RVProxy.get(RVAccountService.class).getUserId(app);
                        for (AuthStatusEntity entity : deviceAuthList) {
                            authenticationProxy.setPermissionState(userId, app.getAppId(), app,
                                    entity.getTitle(), null, entity.isChecked());
                        }
                    }
                    //用户个人信息更新
                    List<String> agreedScopes = new ArrayList<>();
                    List<String> refusedScopes = new ArrayList<>();
                    // Once any user-info entity changed, every user-info entity in data is
                    // collected, not only the expanded ones. E.g. A checked and B unchecked with
                    // only B toggled gives agreed [A] and refused [B].
                    if (isUserChanged) {
                        for (AuthStatusEntity entity : data) {
                            if (entity.getAuthType() == AuthStatusEntity.AuthType.UserInfo) {
                                if (entity.isChecked()) {
                                    agreedScopes.add(entity.getTitle());
                                } else {
                                    refusedScopes.add(entity.getTitle());
                                }
                            }
                        }
                    }
                    // With at least one agreed scope, both lists go to updateScopeAuth; only when
                    // every user-info scope is refused is the token revoked instead.
                    if (!agreedScopes.isEmpty()) {
                        boolean syncScopeAuthResult = updateScopeAuth(app, agreedScopes, refusedScopes);

                        if (!syncScopeAuthResult) {
                            allSuccess = syncScopeAuthResult;
                            // On failure every entity whose title is in either list has its
                            // checked flag inverted, toggled or not.
                            for (AuthStatusEntity entity : data) {
                                if (refusedScopes.contains(entity.getTitle())) {
                                    entity.setChecked(true);
                                } else if (agreedScopes.contains(entity.getTitle())) {
                                    entity.setChecked(false);
                                }
                            }
                        }
                    } else if (!refusedScopes.isEmpty()) {
                        // When all scopes are refused, the stored token is revoked instead of
                        // sending a diff; if that fails the refused entities are set back to
                        // checked.
                        boolean invalidateToken = invalidateToken(app);
                        if (!invalidateToken) {
                            allSuccess = invalidateToken;
                            for (AuthStatusEntity entity : data) {
                                if (refusedScopes.contains(entity.getTitle())) {
                                    entity.setChecked(true);
                                }
                            }
                        }
                    }
                    //订阅推送更新
                    JSONArray domainItems = new JSONArray();
                    // Builds one element per queued subscription entity, {domainKey, status accept
                    // or reject}, plus a resourceItems array of {resourceKey, status} when it has
                    // children.
                    if (isChildChanged) {
                        for (AuthStatusEntity entity : childAuthList) {
                            JSONObject object = new JSONObject();
                            object.put("domainKey", entity.getTitle());
                            if (entity.isChecked()) {
                                object.put("status", "accept");
                            } else {
                                object.put("status", "reject");
                            }
                            domainItems.add(object);
                            //避免重复走入该逻辑
                            if (entity.isExpanded()) {
                                entity.setExpanded(false);
                            }
                            if (entity.getChildren() != null && !entity.getChildren().isEmpty()) {
                                JSONArray resourceItems = new JSONArray();
                                for (AuthStatusEntity child : entity.getChildren()) {
                                    JSONObject childObj = new JSONObject();
                                    childObj.put("resourceKey", child.getTitle());
                                    if (child.isChecked()) {
                                        childObj.put("status", "accept");
                                    } else {
                                        childObj.put("status", "reject");
                                    }
                                    resourceItems.add(childObj);
                                    //避免重复走入该逻辑
                                    if (child.isExpanded()) {
                                        child.setExpanded(false);
                                    }
                                }
                                object.put("resourceItems", resourceItems);
                            }
                        }
                    }
                    // Nothing is sent for an empty payload; a failed send lowers allSuccess, but
                    // unlike the scope path no checked flags are reverted.
                    if (!domainItems.isEmpty()) {
                        boolean authChangeResult = sendAuthChange(app, domainItems);
                        if (!authChangeResult) {
                            allSuccess = authChangeResult;
                        }
                    }
                    // The message is the same retry error string whatever allSuccess is, so
                    // callers must decide by the boolean.
                    String systemErrorAndReTry = RVProxy.get(RVEnvironmentService.class).getApplicationContext().getResources().getString(R.string.triver_system_error_and_retry);
                    callback.onResult(allSuccess, systemErrorAndReTry);
                } catch (Throwable e) {
                    // Any exception, including one from a proxy lookup or a request, is only
                    // logged and the callback is not called.
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
        });

    }


    /**
     * Sends all subscription changes in one synchronous request and returns the response's success
     * flag; a null or empty list, null app or missing AppModel yields false without a request.
     */
    private boolean sendAuthChange(App app, JSONArray domainItems) {
        if (domainItems == null || domainItems.isEmpty() || app == null) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }
        SendMtopRequestClient.CommonParam commonRequest = new SendMtopRequestClient.CommonParam();
        // domainItems goes out as a JSON string, not as a nested object.
        commonRequest.addData("domainItems", domainItems.toJSONString());
        commonRequest.api = "mtop.taobao.openlink.miniapp.resource.authChange";
        commonRequest.v = "1.0";
        commonRequest.needLogin = true;
        SendMtopRequestClient requestClient = new SendMtopRequestClient();
        SendMtopRequestClient.CommonResponse response = requestClient.executeSync(app, null, commonRequest);
        return response.success;
    }

    /**
     * Revokes the cached access token on the server and deletes it locally only if that succeeds;
     * returns true without any request when no token with a non-empty accessToken is stored.
     */
    public boolean invalidateToken(App app) {
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }
        // The token is read from the app's storage under a key built by b.a from the app key plus
        // "token"; updateScopeAuth reads, writes and removes the same key.
        String accessTokenStr = RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(),
                b.a(app, appModel.getAppInfoModel().getAppKey() + "token"));
        TBAccessToken accessToken = null;
        if (!TextUtils.isEmpty(accessTokenStr)) {
            accessToken = new TBAccessToken(accessTokenStr);
        }
        if (accessToken == null || TextUtils.isEmpty(accessToken.accessToken)) {
            return true;
        }
        SendMtopParams params = new SendMtopParams(app.getAppId(), app.getStartParams());
        params.addData("accessToken", accessToken.accessToken);
        params.addData("appKey", appModel.getAppInfoModel().getAppKey());
        params.api = "mtop.taobao.openlink.auth.accesstoken.invalid";
        params.needLogin = true;
        params.v = "1.0";
        Map<String, String> mtopTag = new HashMap<>();
        // The app id is also sent as a request header, under the name held in a.f.
        mtopTag.put(a.f, app.getAppId());
        params.setHeaders(mtopTag);
        // Unlike the other requests this goes through IMtopProxy.requestInnerSync, whose null
        // response counts as failure.
        SendMtopResponse response = RVProxy.get(IMtopProxy.class).requestInnerSync(params);
        if (response != null && response.success) {
            RVProxy.get(KVStorageProxy.class).remove(appModel.getAppId(),
                    b.a(app, appModel.getAppInfoModel().getAppKey() + "token"));
        }
        return response != null && response.success;
    }

    /**
     * 更新授权信息
     *
     * @param app
     * @param agreedScopes
     * @param refusedScopes
     */
    private boolean updateScopeAuth(App app, List<String> agreedScopes, List<String> refusedScopes) {
        // Takes one of two paths: with no cached token, or one that isFailure reports, it requests
        // a new token for the agreed scopes; otherwise it sends a true/false diff for every scope
        // using the cached token.
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }
        String accessTokenStr = RVProxy.get(KVStorageProxy.class).getString(
                app.getAppId(), b.a(app, appModel.getAppInfoModel().getAppKey() + "token"));
        TBAccessToken accessToken = null;
        if (!TextUtils.isEmpty(accessTokenStr)) {
            accessToken = new TBAccessToken(accessTokenStr);
        }
        if (accessToken == null || accessToken.isFailure()) {
            SendMtopRequestClient.CommonParam commonRequest = new SendMtopRequestClient.CommonParam();
            JSONArray scopes = new JSONArray();
            // Refused scopes are not sent on this path and their stored flags are left as they
            // were.
            scopes.addAll(agreedScopes);
            commonRequest.addData("authScopes", scopes.toJSONString());
            commonRequest.api = "mtop.taobao.openlink.miniapp.auth.token.get";
            commonRequest.needLogin = true;
            commonRequest.v = "1.0";
            SendMtopRequestClient requestClient = new SendMtopRequestClient();
            SendMtopRequestClient.CommonResponse response = requestClient.executeSync(app, null, commonRequest);
            // A successful response whose data parses to null or an empty object still returns
            // false, and nothing is cached.
            if (response.success && response.data != null) {
                JSONObject data = JSONObject.parseObject(response.data);
                if (data == null || data.isEmpty()) {
                    return false;
                }
                KVStorageProxy proxy = RVProxy.get(KVStorageProxy.class);
                // If the storage proxy is missing the method still returns true, with nothing
                // cached.
                if (proxy != null) {
                    proxy.putString(app.getAppId(), b.a(app, appModel.getAppInfoModel().getAppKey() + "token"), data.toJSONString());
                    for (String scope : agreedScopes) {
                        // Each agreed scope is stored as "true" under a key built from the scope
                        // name plus "scope", the same key the diff path writes.
                        proxy.putString(app.getAppId(), b.a(app, scope + "scope"), "true");
                    }
                }
                return true;
            }
            return false;
        }

        SendMtopRequestClient.CommonParam commonRequest = new SendMtopRequestClient.CommonParam();
        // E.g. agreed [A] and refused [B] give {"A":true,"B":false}; a title in both lists ends up
        // false, because refused scopes are written last.
        JSONObject scopeDiff = new JSONObject();
        for (String scope : agreedScopes) {
            scopeDiff.put(scope, true);
        }
        for (String scope : refusedScopes) {
            scopeDiff.put(scope, false);
        }
        commonRequest.addData("scopeAuthDiffs", scopeDiff.toJSONString());
        commonRequest.addData("accessToken", accessToken.accessToken);
        commonRequest.api = "mtop.taobao.miniapp.auth.change";
        commonRequest.needLogin = true;
        commonRequest.v = "1.0";

        SendMtopRequestClient requestClient = new SendMtopRequestClient();
        SendMtopRequestClient.CommonResponse response = requestClient.executeSync(app, null, commonRequest);
        // On success each scope's stored flag is made to match the diff that was sent.
        if (response.success) {
            for (String scope : agreedScopes) {
                RVProxy.get(KVStorageProxy.class).putString(app.getAppId(), b.a(app, scope + "scope"), "true");
            }
            for (String scope : refusedScopes) {
                RVProxy.get(KVStorageProxy.class).putString(app.getAppId(), b.a(app, scope + "scope"), "false");
            }
        } else {
            //token 过期时清除本地缓存的 token
            if (TextUtils.equals(response.errorCode, "FAIL_SYS_TOPAUTH_ACCESSTOKENEXPIRED_ERROR")) {
                RVProxy.get(KVStorageProxy.class).remove(app.getAppId(),
                        b.a(app, appModel.getAppInfoModel().getAppKey() + "token"));
            }
            // Expiry is also detected in the body's ret field, compared as an exact JSON-array
            // string; either match removes the cached token, so the next call takes the new-token
            // path.
            if (response.data != null
                    && TextUtils.equals(JSONObject.parseObject(response.data).getString("ret"),
                    "[\"FAIL_SYS_AUTH_CHECK_FAILED::TOPAUTH_ACCESSTOKEN_EXPIRED\"]")) {
                RVProxy.get(KVStorageProxy.class).remove(app.getAppId(),
                        b.a(app, appModel.getAppInfoModel().getAppKey() + "token"));
            }
        }
        return response.success;
    }
}
