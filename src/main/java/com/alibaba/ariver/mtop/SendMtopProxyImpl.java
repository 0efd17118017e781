/*
 * Sends gateway (mtop) requests for mini-apps, synchronously or through a callback, on two paths.
 * App-facing calls (requestSync, requestAsync) first ask getRequestCache, then build a request
 * with buildMtopBusiness and configMtopBussiness, which pick the account instance, domains,
 * headers, auth mode and access token. Inner calls (requestInnerSync, requestInnerAsync) skip the
 * cache and auth, always use the "INNER" instance and a fixed gateway, and map results through
 * buildResponse. Every outcome is copied into a SendMtopResponse and reported to RVCountDispatcher
 * and the monitors. State shared across requests lives outside the class: the key-value store
 * holding access tokens, read in configMtopBussiness and removed in clearExpiredAccessToken, and
 * XState, where the token is published per instance and mini-app key.
 */
package com.alibaba.ariver.mtop;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.jsapi.security.TBAccessToken;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher;
import com.alibaba.ariver.mtop.monitor.TRVMonitor;
import com.alibaba.ariver.permission.extension.auth.AuthTokenKeys;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.ApiTypeEnum;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopAccountSiteUtils;
import mtopsdk.xstate.XState;

/**
 * Holds no instance fields: all per-request state lives in locals and in the anonymous listeners,
 * so one instance can serve concurrent requests; subclasses can replace the protected build,
 * config, domain, user-agent and cache methods.
 */
public class SendMtopProxyImpl implements IMtopProxy {

    /**
     * Config key read in configMtopBussiness; only the exact value "true" selects the branch that
     * calls addOpenApiParams instead of blanking accessToken on the request properties.
     */
    private static final String AUTH_DOWNGRADE_KEY = "mtop_auth_downgrade";
    private static final String TAG = "SendMtopProxyImpl";

    /**
     * Config key read in buildMtopBusiness; when its value is exactly "true", needEcode becomes
     * needLogin || needAuth and forceLogin is ignored.
     */
    public static final String MTOP_NEEDLOGIN_FORCE = "mtop_needLoginForce";
    /**
     * Config key read in configMtopBusinessInner; only the exact value "yes" blanks the page URL
     * and page name on inner requests.
     */
    public static final String MTOP_SET_INNER_PAGE_INFO_KEY = "mtop_setInnerPageInfoNull";

    /**
     * Joins fields in flow-log messages, e.g. api "a.b", v "1.0", code "E1", msg "bad" give
     * "a.b____1.0____E1bad"; error code and message are appended with no separator between them.
     */
    private static final String SEPARATOR = "____";
    /**
     * Value of params.sessionOption that turns off the login UI; the comparison is exact and
     * case-sensitive.
     */
    private static final String AUTO_LOGIN_ONLY_OPTION = "AutoLoginOnly";

    @Override
    public SendMtopResponse requestSync(final App app, final SendMtopParams params) {
        // Start of the timing used for the success counter and for both alarms; it includes the
        // cache lookup and request building.
        long startRpcTime = System.currentTimeMillis();
        SendMtopResponse response = new SendMtopResponse();
        // An empty or null api ends here with error code "2" and success left at its default;
        // nothing is sent and no counter is dispatched.
        if (TextUtils.isEmpty(params.api)) {
            response.errorCode = String.valueOf(2);
            response.errorMsg = "invalid parameter!";
            RVProxy.get(RVMonitor.class)
                .flowLog("MTOP_REQUEST_FAILED", params.api + SEPARATOR
                        + params.v + SEPARATOR + response.errorCode + response.errorMsg,
                    "Api", "", null, null);
            return response;
        }

        // The cache is consulted only with a non-null app, because getRequestCache receives it.
        if (app!= null) {
            RVProxy.get(RVMonitor.class)
                .performanceLog("start sendMtop, api = " + params.api, "sendMtop", app.getAppId(),
                    app.getActivePage() != null ? app.getActivePage().getPageURI() : "",
                    new HashMap<String, String>());
            // Any Throwable from the cache lookup is logged and treated as a miss, so a broken
            // cache override can't fail the request.
            try {
                String dataStr = getRequestCache(app, params.api, params.v, params.getDataMap());
                if (dataStr != null) {
                    // A hit returns the cached string's bytes in the platform default charset with
                    // success true and no error code; no network request, counter or alarm
                    // follows.
                    response.data = dataStr.getBytes();
                    response.success = true;
                    RVProxy.get(RVMonitor.class).performance("sendMtopHintCache", new HashMap<String, Object>(){{
                        put("api", params.api);
                        put("method", "requestSync");
                    }}, null, null, null);
                    if (app != null) {
                        RVProxy.get(RVMonitor.class)
                            .performanceLog("end sendMtop, hit cache, api = " + params.api, "sendMtop",
                                app.getAppId(), app.getActivePage() != null ? app.getActivePage().getPageURI() : "", new HashMap<String, String>());
                    }
                    return response;
                }
            } catch (Throwable e) {
                RVLogger.w(Log.getStackTraceString(e));
            }

            // Reached on every miss, including when the lookup threw.
            RVLogger.e(TAG, "mtop request miss : " + params.api + " version : " + params.v);
        }

        // Null only when params.accountSite names a site that resolves to no mtop instance; see
        // buildMtopBusiness.
        MtopBusiness business = buildMtopBusiness(app, params);

        // Code "20" with the account-instance message is the shared answer for an unresolvable
        // account site on all four request methods.
        if (null == business) {
            response.success = false;
            response.errorCode = "20";
            response.errorMsg = "不支持的账号实例";

            RVProxy.get(RVMonitor.class)
                .flowLog("MTOP_REQUEST_FAILED", params.api + SEPARATOR
                        + params.v + SEPARATOR + response.errorCode + response.errorMsg,
                    "Api", "", null, null);

            return response;
        }

        // If the result is null, the response keeps its defaults and is returned without any
        // failure counter or alarm.
        MtopResponse mtopResponse = business.syncRequest();
        if (mtopResponse != null) {
            response.errorCode = mtopResponse.getRetCode();
            response.errorMsg = mtopResponse.getRetMsg();
            response.data = mtopResponse.getBytedata();
            response.success = mtopResponse.isApiSuccess();
            // Runs before the success check so an expiry signalled in the body or return code
            // removes the stored token whichever way the call ended.
            clearExpiredAccessToken(app, response.errorCode, response.data, params);
            if (!mtopResponse.isApiSuccess()) {
                reportMtopError(app, params, mtopResponse);
                RVProxy.get(RVMonitor.class)
                    .flowLog("MTOP_REQUEST_FAILED", "sync" + SEPARATOR + params.api
                            + SEPARATOR + params.v + SEPARATOR + response.errorCode + response.errorMsg,
                        "Api", "", null, null);

                // The elapsed milliseconds become the timeCost of the failure alarm and, for
                // cloud-function calls, of the CloudFunction stat.
                logFailureAlarm(app, params, response, (float)(System.currentTimeMillis() - startRpcTime));
            } else {
                // The same event object is dispatched twice: first with type 1 and no timeCost,
                // then, after being changed, with type 3 and the elapsed time.
                RVCountDispatcher.CountEvent countReq = new RVCountDispatcher.CountEvent();
                countReq.countType = 1;
                RVProxy.get(RVCountDispatcher.class).dispatch(countReq);

                // 统计返回成功数量
                countReq.countType = 3;
                countReq.timeCost = System.currentTimeMillis() - startRpcTime;
                RVProxy.get(RVCountDispatcher.class).dispatch(countReq);
                
                RVProxy.get(RVMonitor.class)
                    .flowLog("MTOP_REQUEST_SUCCESS", "sync" + SEPARATOR + params.api + SEPARATOR
                            + params.v + SEPARATOR + "TimeCost=" + countReq.timeCost, "Api",
                        "", null, null);

                // Only on success does it compare the session's userInfo with the resolved user
                // id.
                logUserSession(business);

                logSuccessAlarm(app, params, countReq.timeCost);
            }
        }

        // The closing performance log is written on every network outcome here, including a null
        // MtopResponse, but not on the early returns above.
        if (app!= null ) {
            Page activePage = app.getActivePage();
            RVProxy.get(RVMonitor.class)
                .performanceLog("end sendMtop, api = " + params.api, "sendMtop", app.getAppId(),
                    activePage != null ? activePage.getPageURI() : "",  new HashMap<String, String>());
        }

        return response;
    }

    /**
     * Builds the dimension JSON also built by logFailureAlarm: a null params gives empty api,
     * mini-app id and plugin id, and app-model fields are added only when the model and its info
     * exist. The alarm is marked successful, and cloud-function calls also get a CloudFunction
     * stat.
     */
    private void logSuccessAlarm(App app, SendMtopParams params, float timeCost) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("timeCost", timeCost);
        jsonObject.put("apiName", params != null ? params.api : "");
        // The mini-app id comes from the request headers, not from the app object, so it is empty
        // whenever params has no headers.
        jsonObject.put("miniAppId", params != null && params.getHeaders() != null ? (String) params.getHeaders().get(
            com.alibaba.ariver.jsapi.mtop.MtopHeaderKeys.MINI_APP_ID) : "");
        jsonObject.put("pluginId", params != null && params.getExtraDataMap() != null ? (String) params.getExtraDataMap().get(
            "pluginId") : "");
        if (app != null) {
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null) {
                jsonObject.put("deployVersion", appModel.getAppInfoModel().getVersion());
                jsonObject.put("developerVersion", appModel.getAppInfoModel().getDeveloperVersion());
                if (appModel.getAppInfoModel().getTemplateConfig() != null) {
                    jsonObject.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                }
                if (appModel.getExtendInfos() != null) {
                    // String.valueOf on a missing Integer yields the text "null", so an absent
                    // bizType or subBizType is sent as "null", not omitted.
                    jsonObject.put("bizType", String.valueOf(appModel.getExtendInfos().getInteger("bizType")));
                    jsonObject.put("subBizType", String.valueOf(appModel.getExtendInfos().getInteger("subBizType")));
                }
            }
        }
        // The first argument true marks success; error code and message are null.
        RVProxy.get(TRVMonitor.class).trackAlarm(true, "Triver", "mtop", null, null, jsonObject.toString());
        // The stat is only sent for the cloud-function api, and only when both headers and data
        // map exist, since the mini-app id, fcName and handler are read from them.
        if (isCloudFunctionRequest(params) && params.getHeaders() != null && params.getDataMap() != null) {
            trackCloudFunctionSuccess((String) params.getHeaders().get(com.alibaba.ariver.jsapi.mtop.MtopHeaderKeys.MINI_APP_ID),
                params.getDataMap().get("fcName"),
                params.getDataMap().get("handler"), timeCost);
        }
    }

    /**
     * Same dimensions as logSuccessAlarm, but the alarm is marked failed and carries the
     * response's error code and message; params is only null-checked for the dimensions, so the
     * cloud-function check below also tolerates null.
     */
    private void logFailureAlarm(App app, SendMtopParams params, SendMtopResponse response, float timeCost) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("timeCost", timeCost);
        jsonObject.put("apiName", params != null ? params.api : "");
        jsonObject.put("miniAppId", params != null && params.getHeaders() != null ? (String) params.getHeaders().get(
            com.alibaba.ariver.jsapi.mtop.MtopHeaderKeys.MINI_APP_ID) : "");
        jsonObject.put("pluginId", params != null && params.getExtraDataMap() != null ? (String) params.getExtraDataMap().get(
            "pluginId") : "");
        if (app != null) {
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null) {
                jsonObject.put("deployVersion", appModel.getAppInfoModel().getVersion());
                jsonObject.put("developerVersion", appModel.getAppInfoModel().getDeveloperVersion());
                if (appModel.getAppInfoModel().getTemplateConfig() != null) {
                    jsonObject.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                }
                if (appModel.getExtendInfos() != null) {
                    jsonObject.put("bizType", String.valueOf(appModel.getExtendInfos().getInteger("bizType")));
                    jsonObject.put("subBizType", String.valueOf(appModel.getExtendInfos().getInteger("subBizType")));
                }
            }
        }
        // The first argument false marks failure.
        RVProxy.get(TRVMonitor.class)
            .trackAlarm(false, "Triver", "mtop", response.errorCode, response.errorMsg,
                jsonObject.toString());
        // Cloud-function failures also get a CloudFunction stat with status 0.0 and the error
        // fields.
        if (isCloudFunctionRequest(params) && params.getHeaders() != null && params.getDataMap() != null) {
            trackCloudFunctionFailure((String) params.getHeaders().get(com.alibaba.ariver.jsapi.mtop.MtopHeaderKeys.MINI_APP_ID),
                params.getDataMap().get("fcName"),
                params.getDataMap().get("handler"), response.errorCode, response.errorMsg, timeCost);
        }
    }

    @Override
    public void requestAsync(final App app, final SendMtopParams params, final Callback callback) {
        if (callback == null) {
            return;
        }
        final long startRpcTime = System.currentTimeMillis();
        final SendMtopResponse response = new SendMtopResponse();
        // Unlike requestSync, a null params is answered through the callback with code "2" instead
        // of being dereferenced.
        if (params == null || TextUtils.isEmpty(params.api)) {
            response.errorCode = String.valueOf(2);
            response.errorMsg = "invalid parameter!";
            callback.onResult(response);
            return;
        }

        if (app!= null) {
            RVProxy.get(RVMonitor.class)
                .performanceLog("start sendMtopAsync, api = " + params.api, "sendMtopAsync",
                    app.getAppId(), app.getActivePage() != null ? app.getActivePage().getPageURI() : "", new HashMap<String, String>());
        }

        // This cache lookup is not wrapped in a try block, so an exception from an override
        // reaches the caller and the callback is never invoked.
        if (app != null) {
            String dataStr = getRequestCache(app, params.api, params.v, params.getDataMap());
            if (dataStr != null) {
                response.data = dataStr.getBytes();
                response.success = true;
                RVProxy.get(RVMonitor.class).performance("sendMtopHintCache", new HashMap<String, Object>(){{
                    put("api", params.api);
                    put("method", "sendMtopAsync");
                }}, null, null, null);
                if (app != null) {
                    RVProxy.get(RVMonitor.class)
                        .performanceLog("end sendMtopAsync, hit cache, api = " + params.api, "sendMtopAsync",
                                app.getAppId(), app.getActivePage() != null ? app.getActivePage().getPageURI() : "", new HashMap<String, String>());
                }
                callback.onResult(response);
                return;
            }
        }

        // A null business means the account site did not resolve; the callback gets code "20" and
        // no counters or logs are written.
        final MtopBusiness business = buildMtopBusiness(app, params);
        if (business == null) {
            response.success = false;
            response.errorCode = "20";
            response.errorMsg = "不支持的账号实例";
            callback.onResult(response);
            return;
        }

        // The listener fills the single response object created above and hands it to the
        // callback, so every outcome shares that instance.
        business.registerListener(new IRemoteBaseListener() {
            @Override
            public void onSystemError(int i, MtopResponse mtopResponse, Object o) {
                // Delegates to onError, which fills the response, calls the callback and clears
                // the token; the token check then runs again with the error code onError has just
                // set.
                onError(i, mtopResponse, o);
                clearExpiredAccessToken(app, response.errorCode, mtopResponse.getBytedata(), params);
                RVProxy.get(RVMonitor.class)
                    .flowLog("MTOP_REQEUST_FAILED", "async" + SEPARATOR + params.api + SEPARATOR
                            + params.v + SEPARATOR + response.errorCode + response.errorMsg, "Api", "", null,
                        null);
            }

            @Override
            public void onSuccess(int i, MtopResponse mtopResponse, BaseOutDo baseOutDo, Object o) {
                // success mirrors isApiSuccess even on this success callback, so the caller still
                // has to check it.
                response.errorCode = mtopResponse.getRetCode();
                response.errorMsg = mtopResponse.getRetMsg();
                response.data = mtopResponse.getBytedata();
                response.success = mtopResponse.isApiSuccess();
                // Only this path writes the cache, and it does so before the callback, with the
                // raw response bytes.
                putRequestCache(app, params.api, params.v, params.getDataMap(), mtopResponse.getBytedata());
                // The callback runs before the counters and logs, so monitoring does not delay the
                // result.
                callback.onResult(response);
                if (app != null) {
                    RVProxy.get(RVMonitor.class)
                        .performanceLog("end sendMtopAsync, api = " + params.api, "sendMtopAsync", app.getAppId(),
                            app.getActivePage() != null ? app.getActivePage().getPageURI() : "", new HashMap<String, String>());
                }
                RVCountDispatcher.CountEvent countReq = new RVCountDispatcher.CountEvent();
                countReq.countType = 1;
                RVProxy.get(RVCountDispatcher.class).dispatch(countReq);

                // 统计返回成功数量
                countReq.countType = 3;
                // Elapsed time from the start of requestAsync, including the cache lookup and
                // request building.
                countReq.timeCost = System.currentTimeMillis() - startRpcTime;
                RVProxy.get(RVCountDispatcher.class).dispatch(countReq);

                RVProxy.get(RVMonitor.class)
                    .flowLog("MTOP_REQUEST_SUCCESS",
                        "async" + SEPARATOR + params.api + SEPARATOR + params.v + SEPARATOR + "TimeCost= " + countReq.timeCost,
                        "Api", "", null, null);

                logUserSession(business);

                logSuccessAlarm(app, params, countReq.timeCost);
            }

            @Override
            public void onError(int i, MtopResponse mtopResponse, Object o) {
                // The response must be non-null here, since its fields are read without a check.
                response.errorCode = mtopResponse.getRetCode();
                response.errorMsg = mtopResponse.getRetMsg();
                response.data = mtopResponse.getBytedata();
                response.success = mtopResponse.isApiSuccess();
                callback.onResult(response);
                // Token cleanup runs after the callback, so the caller receives the result before
                // the stored token is removed.
                clearExpiredAccessToken(app, response.errorCode, response.data, params);
                reportMtopError(app, params, mtopResponse);
                RVProxy.get(RVMonitor.class)
                    .flowLog("MTOP_REQEUST_FAILED",
                        params.api + SEPARATOR + params.v + SEPARATOR + response.errorCode + response.errorMsg,
                        "Api", "", null, null);
                logFailureAlarm(app, params, response, (float)(System.currentTimeMillis() - startRpcTime));
            }
        });
        business.startRequest();
    }

    /**
     * Reports a failed app-facing request: a monitor error tied to the active page with api,
     * version and HTTP code, an error log line, and a type 2 count. A null response does nothing;
     * params must be non-null.
     */
    private void reportMtopError(App app, SendMtopParams params, MtopResponse mtopResponse) {
        if (mtopResponse == null) {
            return;
        }
        Map<String, Object> baseParams = new HashMap<>();
        baseParams.put("mtopApi", mtopResponse.getApi());
        baseParams.put("mtopVersion", mtopResponse.getV());
        baseParams.put("responseCode", mtopResponse.getResponseCode());
        Map<String, Object> bizParams = new HashMap<>();
        // The open-biz-data header is passed as business data, or null when there are no headers.
        bizParams.put("bizdata", params.getHeaders() != null ? params.getHeaders().get(com
            .alibaba.ariver.jsapi.mtop.MtopHeaderKeys.OPEN_BIZ_DATA) : null);
        RVProxy.get(RVMonitor.class).error(app != null ? app.getActivePage() : null, "RV_MTOP_ERROR",
            mtopResponse.getRetCode(), mtopResponse.getRetMsg(), bizParams, baseParams);
        RVProxy.get(RVMonitor.class)
            .errorLog("Mtop", "[Mtop Error] " + mtopResponse.getRetCode() + ", " + mtopResponse
                    .getRetMsg(), "Mtop", "", "", null);
        RVCountDispatcher.CountEvent countReq = new RVCountDispatcher.CountEvent();
        countReq.countType = 2;
        RVProxy.get(RVCountDispatcher.class).dispatch(countReq);
    }

    @Override
    public SendMtopResponse requestInnerSync(SendMtopParams params) {
        MtopBusiness business = buildMtopBusinessInner(params);
        // Covers a null from buildMtopBusinessInner or a subclass override; unlike
        // requestInnerAsync, no failure count is dispatched here.
        if (null == business) {
            SendMtopResponse response = new SendMtopResponse();
            response.success = false;
            response.errorCode = "20";
            response.errorMsg = "不支持的账号实例";
            return response;
        }

        // Timing starts after building, so only the network call and mapping are measured.
        long startTime = System.currentTimeMillis();

        try {
            RVLogger.d(RVLogger.makeLogTag(TAG), "mtop sync request , api: " + params.api);
            MtopResponse mtopResponse = business.syncRequest();
            RVLogger.d(RVLogger.makeLogTag(TAG), "mtop sync success , api: " + params.api
                + ", duration: " + (System.currentTimeMillis() - startTime));
            // A null result maps to the "MTOP_RESPONSE_NULL" failure in buildResponse, so this
            // path never returns null.
            SendMtopResponse response = buildResponse(mtopResponse);
            if (response.success) {
                RVCountDispatcher.CountEvent countReq = new RVCountDispatcher.CountEvent();
                countReq.countType = 1;
                RVProxy.get(RVCountDispatcher.class).dispatch(countReq);

                // 统计返回成功数量
                countReq.countType = 3;
                countReq.timeCost = System.currentTimeMillis() - startTime;
                RVProxy.get(RVCountDispatcher.class).dispatch(countReq);
                logUserSession(business);
            } else {
                // Failed results only increment the type 2 counter; no alarm or monitor error is
                // sent on the inner path.
                reportFailureCount();
            }
            return response;
        } catch (Exception e) {
            RVLogger.e(RVLogger.makeLogTag(TAG), "mtop sync failed , api: " + params.api
                + ", message: " + e.getMessage() + ", duration: " + (System.currentTimeMillis() - startTime));
            SendMtopResponse response = new SendMtopResponse();
            response.success = false;
            response.errorCode = e.getMessage();
            response.errorMsg = e.getMessage();
            reportFailureCount();
            return response;
        }
    }

    private void clearExpiredAccessToken(App app, String errorCode, byte[] data, SendMtopParams params) {
        // Expiry is detected in two independent ways: the return code, or the body's "ret" field.
        // Either match removes the stored token so the next request does not send it again. The
        // method needs headers whenever one of them matches.
        if (TextUtils.equals(errorCode, "FAIL_SYS_TOPAUTH_ACCESSTOKENEXPIRED_ERROR")) {
            // The storage namespace is the app id, falling back to params.getAppId() when app is
            // null; the key is the APP_KEY header plus the suffix "token", passed through
            // AuthTokenKeys.buildStorageKey.
            RVProxy.get(KVStorageProxy.class)
                .remove(app != null ? app.getAppId() : params.getAppId(), AuthTokenKeys.buildStorageKey(app,
                    (String)params.getHeaders().get(com.alibaba.ariver.jsapi.mtop.MtopHeaderKeys.APP_KEY) + "token"));
        }
        if (data != null) {
            try {
                // The body is decoded with the platform default charset; a body that is not JSON
                // raises JSONException, which is only logged.
                JSONObject dataObject = JSONObject.parseObject(new String(data));
                // ret is compared as its serialized text, so it matches only a one-element array
                // holding exactly this string; an array with any further entry does not match.
                if (dataObject != null && TextUtils.equals("[\"FAIL_SYS_AUTH_CHECK_FAILED::TOPAUTH_ACCESSTOKEN_EXPIRED\"]",
                    dataObject.getString("ret"))) {
                    RVProxy.get(KVStorageProxy.class)
                        .remove(app != null ? app.getAppId() : params.getAppId(),
                            AuthTokenKeys.buildStorageKey(app, (String)params.getHeaders().get(com.alibaba.ariver.jsapi.mtop.MtopHeaderKeys.APP_KEY) + "token"));
                }
            } catch (JSONException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void requestInnerAsync(SendMtopParams params, final Callback callback) {
        MtopBusiness business = buildMtopBusinessInner(params);

        // Unlike requestInnerSync, this path also dispatches a failure count.
        if (null == business) {
            SendMtopResponse response = new SendMtopResponse();
            response.success = false;
            response.errorCode = "20";
            response.errorMsg = "不支持的账号实例";
            callback.onResult(response);
            reportFailureCount();
            return;
        }

        // Captured by the listener so every log and counter measures from here to the callback.
        final long startTime = System.currentTimeMillis();

        RVLogger.d(RVLogger.makeLogTag(TAG), "mtop async request , api:" + params.api);

        business.registerListener(new IRemoteBaseListener() {
            @Override
            public void onSuccess(int proType, MtopResponse response, BaseOutDo baseOutDo, Object o) {
                RVLogger.d(RVLogger.makeLogTag(TAG), "mtop async success , api: "
                    + response.getApi() + ", duration: " + (System.currentTimeMillis() - startTime));

                try {
                    SendMtopResponse sendMtopResponse = buildResponse(response);
                    // The callback is made for both outcomes; only the counters differ.
                    if (sendMtopResponse.success) {
                        callback.onResult(sendMtopResponse);
                        RVCountDispatcher.CountEvent countReq = new RVCountDispatcher.CountEvent();
                        countReq.countType = 1;
                        RVProxy.get(RVCountDispatcher.class).dispatch(countReq);

                        // 统计返回成功数量
                        countReq.countType = 3;
                        countReq.timeCost = System.currentTimeMillis() - startTime;
                        RVProxy.get(RVCountDispatcher.class).dispatch(countReq);
                        logUserSession(business);
                    } else {
                        callback.onResult(sendMtopResponse);
                        reportFailureCount();
                    }
                } catch (Exception e) {
                    SendMtopResponse sendMtopResponse = new SendMtopResponse();
                    sendMtopResponse.success = false;
                    sendMtopResponse.errorCode = e.getMessage();
                    sendMtopResponse.errorMsg = e.getMessage();
                    callback.onResult(sendMtopResponse);
                    reportFailureCount();
                }
            }

            @Override
            public void onError(int proType, MtopResponse response, Object o) {
                // response is dereferenced for logging before the try block, so it must be
                // non-null here.
                RVLogger.e(RVLogger.makeLogTag(TAG), "mtop async failed , api: " + response.getApi()
                    + ", code: " + response.getRetCode() + ", msg: " + response.getRetMsg() + ", duration: "
                    + (System.currentTimeMillis() - startTime));

                try {
                    RVProxy.get(RVMonitor.class)
                        .errorLog("Mtop", "[Mtop Error] " + response.getRetCode() + ", " + response.getRetMsg(),
                            "Mtop", "", "", null);
                    // buildResponse sets the error code and message from the response, or the
                    // null-data failure when there is no body.
                    SendMtopResponse sendMtopResponse = buildResponse(response);
                    callback.onResult(sendMtopResponse);
                    reportFailureCount();
                } catch (Exception e) {
                    SendMtopResponse sendMtopResponse = new SendMtopResponse();
                    sendMtopResponse.success = false;
                    sendMtopResponse.errorCode = e.getMessage();
                    sendMtopResponse.errorMsg = e.getMessage();
                    callback.onResult(sendMtopResponse);
                    reportFailureCount();
                }
            }

            @Override
            public void onSystemError(int proType, MtopResponse response, Object o) {
                // System errors get the same handling as business errors on the inner path.
                onError(proType, response, o);
            }
        });

        business.startRequest();
    }

    /**
     * Builds the inner request: the data map is always serialized, needLogin drives both ecode and
     * session, the instance is always "INNER", and an empty params.ttid falls back to the
     * instance's configured ttid.
     */
    protected MtopBusiness buildMtopBusinessInner(SendMtopParams params) {
        MtopRequest request = new MtopRequest();
        request.setData(JSONObject.toJSONString(params.getDataMap()));
        request.setApiName(params.api);
        request.setVersion(params.v);
        request.setNeedEcode(params.needLogin);
        request.setNeedSession(params.needLogin);

        Mtop mtop = getMtopInstance("INNER", params);
        // The instance's configured ttid, used when the caller supplies none.
        String oldTTID = mtop.getMtopConfig().ttid;

        MtopBusiness business = MtopBusiness.build(mtop, request, TextUtils.isEmpty(params.ttid) ? oldTTID : params.ttid);
        // Called after build so the gateway, page info and JSON type override the defaults
        // MtopBusiness.build sets.
        configMtopBusinessInner(business, params);

        return business;
    }

    /**
     * Points the inner request at a fixed gateway: the first host for online, the second for
     * prepare, and an empty test host.
     */
    protected void configMtopBusinessInner(MtopBusiness business, SendMtopParams params) {
        // 设置网关
        business.setCustomDomain("guide-acs.m.taobao.com", "guide-acs.wapa.taobao.com", "");
        if (TextUtils.equals(RVProxy.get(RVConfigService.class).getConfig(MTOP_SET_INNER_PAGE_INFO_KEY, null), "yes")) {
            business.setPageUrl("");
            business.setPageName("");
        }

        // valueOf of the constant's own upper-cased name gives ORIGINALJSON back, so inner
        // responses always use the original JSON form.
        business.setJsonType(JsonTypeEnum.valueOf(JsonTypeEnum.ORIGINALJSON.name().toUpperCase()));
        business.setBizId(60);
    }

    /**
     * Returns null only when an account site is given but resolves to no instance; an empty site
     * uses "INNER". needEcode table, with the force config off: needAuth true with forceLogin null
     * gives true, with forceLogin false gives false; needAuth false uses needLogin. With the force
     * config on: needLogin false and needAuth true gives true.
     */
    protected MtopBusiness buildMtopBusiness(App app, SendMtopParams params) {
        MtopRequest request = new MtopRequest();
        request.setApiName(params.api);
        request.setVersion(params.v);
        if (TextUtils.equals(RVProxy.get(RVConfigService.class).getConfig(MTOP_NEEDLOGIN_FORCE, null), "true")) {
            request.setNeedEcode(params.needLogin || params.needAuth);
        } else {
            if(params.needAuth) {
                request.setNeedEcode(params.forceLogin != null ? params.forceLogin : true);
            } else {
                request.setNeedEcode(params.needLogin );
            }
        }
        request.setNeedSession(params.needLogin);
        // dataParams is set even when the map is null, while the JSON data string is set only for
        // a non-null map.
        request.dataParams = params.getDataMap();
        if (params.getDataMap() != null) {
            request.setData(JSONObject.toJSONString(params.getDataMap()));
        }

        String instanceId = null;
        // A Throwable from resolving the account site is logged and treated as an empty instance
        // id.
        try {
            instanceId = MtopAccountSiteUtils.getInstanceId(params.accountSite);
        } catch (Throwable exception) {
            RVLogger.w(Log.getStackTraceString(exception));
        }
        // The fallback to "INNER" applies only when no site was asked for; an unresolved named
        // site must fail rather than run under the default instance.
        if (TextUtils.isEmpty(instanceId)) {
            if(!TextUtils.isEmpty(params.accountSite)) {
                return null;
            }
            instanceId = "INNER";
        }
        Mtop mtop = getMtopInstance(instanceId, params);
        String oldTTID = mtop.getMtopConfig().ttid;
        // An empty params.ttid falls back to the instance's configured ttid.
        MtopBusiness business = MtopBusiness.build(mtop, request, TextUtils.isEmpty(params.ttid) ? oldTTID : params.ttid);
        configMtopBussiness(app, business, params);

        return business;
    }

    /**
     * Order matters: default-site domains are set first and mpHost may replace them later; params
     * headers go in before the x-ua header; the stored token is looked up before the auth branch,
     * and XState is updated last.
     */
    protected void configMtopBussiness(App app, MtopBusiness business, SendMtopParams params) {
        // A blank site, or the literal site name compared without case, gets the three domains
        // from getDomain; other sites keep their instance's domains.
        if (TextUtils.isEmpty(params.accountSite) || "taobao".equalsIgnoreCase(params.accountSite)) {
            business.setCustomDomain(getDomain(EnvModeEnum.ONLINE, business.getMtopInstance()),
                    getDomain(EnvModeEnum.PREPARE, business.getMtopInstance()),
                    getDomain(EnvModeEnum.TEST, business.getMtopInstance()));
        }
        RVLogger.d("SendMtopProxyImpl", "startParams:" + params.getStartParams() + " userInfo:" + business.mtopProp.userInfo);
        // Each entry of the parameter map becomes an HTTP query parameter.
        if (params.getParameterMap() != null) {
            Iterator<Map.Entry<String, String>> iter = params.getParameterMap().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                business.addHttpQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        business.setPageUrl(params.pageUrl);
        // Applied after the earlier setCustomDomain call, so for the "AliApp" app group a
        // non-empty mpHost is set last.
        if ("AliApp".equalsIgnoreCase(RVProxy.get(RVEnvironmentService.class).getAppGroup())
            && !TextUtils.isEmpty(params.mpHost)) {
            business.setCustomDomain(params.mpHost);
        }
        // Only the exact lowercase values "json" or "originaljson" are accepted and upper-cased to
        // enum names; "JSON" fails the case-sensitive equals and leaves the default JSON type.
        if (!TextUtils.isEmpty(params.dataType) && ("json".equals(params.dataType) || "originaljson".equals(
            params.dataType))) { 
            business.setJsonType(JsonTypeEnum.valueOf(params.dataType.toUpperCase()));
        }

        business.setBizId(60);
        // timer is in milliseconds and sets both socket and connection timeouts; zero or negative
        // keeps the defaults.
        if (params.timer > 0) {
            business.setSocketTimeoutMilliSecond((int)params.timer);
            business.setConnectionTimeoutMilliSecond((int)params.timer);
        }
        business.showLoginUI(!AUTO_LOGIN_ONLY_OPTION.equals(params.sessionOption));
        if (params.wuaFlag > 0) {
            business.useWua();
        }
        // Read before the headers null check and reused for the storage key, the auth fields and
        // the XState key; null when there are no headers.
        String miniAppKey = params.getHeaders() != null ? (String) params.getHeaders().get("x-mini-appkey") : null;
        business.setOpenBiz("mini-app");
        // Only a method equal to GET's name, with the same case, sends GET; anything else,
        // including null, sends POST.
        business.reqMethod(TextUtils.equals(MethodEnum.GET.getMethod(), params.method) ? MethodEnum.GET : MethodEnum.POST);
        if (params.getHeaders() != null) {
            business.setMiniAppKey(miniAppKey);
            business.setRequestSourceAppKey((String) params.getHeaders().get(com.alibaba.ariver.jsapi.mtop.MtopHeaderKeys.REQUEST_SOURCE_APP_KEY));
            business.setOpenBizData((String) params.getHeaders().get(com.alibaba.ariver.jsapi.mtop.MtopHeaderKeys.OPEN_BIZ_DATA));
            business.headers(params.getHeaders());
        }

        // x-ua comes from params.userAgent, or from getUserAgent when that is empty, and is added
        // in a second headers call after the params headers.
        Map<String, String> customHeaders = new HashMap<>();
        if (TextUtils.isEmpty(params.userAgent)) {
            customHeaders.put("x-ua",
                    getUserAgent(RVProxy.get(RVEnvironmentService.class).getApplicationContext()));
        } else {
            customHeaders.put("x-ua", params.userAgent);
        }

        business.headers(customHeaders);

        // The token key joins miniAppKey with "token"; with no mini-app key, string concatenation
        // gives "nulltoken".
        String accessToken = RVProxy.get(KVStorageProxy.class).getString(app != null ? app.getAppId() : params
            .getAppId(), AuthTokenKeys.buildStorageKey(app, miniAppKey + "token"));
        TBAccessToken tbAccessToken = null;
        if (!TextUtils.isEmpty(accessToken)) {
            tbAccessToken = new TBAccessToken(accessToken);
        }
        // Normal branch: needAuth marks the request as ISV open API unless ignoreAuth is set, sets
        // the open app key, and blanks accessToken on the properties; the token itself is supplied
        // through XState below. The downgrade branch ignores ignoreAuth and keeps any existing
        // openAppKey when miniAppKey is empty.
        if (!TextUtils.equals(RVProxy.get(RVConfigService.class).getConfig(AUTH_DOWNGRADE_KEY, null), "true")) {
            if (params.needAuth) {
                if (!params.ignoreAuth) {
                    business.mtopProp.apiType = ApiTypeEnum.ISV_OPEN_API;
                }

                business.mtopProp.isInnerOpen = true;
                business.mtopProp.openAppKey = miniAppKey;
                business.mtopProp.accessToken = "";
            }
        } else {
            if (params.needAuth) {
                business.mtopProp.apiType = ApiTypeEnum.ISV_OPEN_API;
                business.mtopProp.isInnerOpen = true;

                if (!TextUtils.isEmpty(miniAppKey)) {
                    business.mtopProp.openAppKey = miniAppKey;
                }
                // Passes the mini-app key with an empty token to the open-API parameters.
                business.addOpenApiParams(miniAppKey, "");
            }
        }

        // The XState key joins instance id and mini-app key; a stored, non-empty, non-failed token
        // is published, otherwise any earlier token under this key is removed so it is not sent
        // again.
        String key = StringUtils.concatStr(business.getMtopInstance().getInstanceId(), miniAppKey);
        if (null != tbAccessToken && !TextUtils.isEmpty(tbAccessToken.accessToken) && !tbAccessToken.isFailure()) {
            XState.setValue(key, "accessToken", tbAccessToken.accessToken);
        } else {
            XState.removeKey(key, "accessToken");
        }
    }

    /**
     * The instance is chosen by id alone, with the application context from RVEnvironmentService.
     */
    protected Mtop getMtopInstance(String instanceId, SendMtopParams params) {
        return Mtop.instance(instanceId, RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }

    /**
     * ONLINE uses the guide-prefixed host only when the instance's configured online domain is the
     * guide gateway, otherwise the general host; PREPARE is fixed, and TEST and any other mode
     * give an empty string.
     */
    protected String getDomain(EnvModeEnum env, Mtop mtop) {
        String domain = "";
        switch (env) {
            case ONLINE:
                if (mtop != null && "guide-acs.m.taobao.com".equals(mtop.getMtopConfig().mtopDomain.getDomain(env))) {
                    domain = "guide-acs4miniapp-inner.m.taobao.com";
                } else {
                    domain = "acs4miniapp-inner.m.taobao.com";
                }
                break;
            case PREPARE:
                domain = "guide-acs.wapa.taobao.com";
                break;
            case TEST:
                domain = "";
                break;
            default:
                break;
        }
        return domain;
    }

    /**
     * Built from the environment service and Build fields; e.g. model "M1", release "13", group
     * "G", app name "N", version "1.0" gives "M1(Android/13) G(N/1.0) " followed by the engine
     * suffix.
     */
    protected String getUserAgent(Context context) {
        RVEnvironmentService service = RVProxy.get(RVEnvironmentService.class);
        String productVer = service.getProductVersion();
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        String productName = service.getAppName();
        String userAgent = model + "(Android/" + version + ") " + service.getAppGroup() + "("
                + productName + "/" + productVer + ") " + EngineUtils.getUserAgentSuffix();
        return userAgent;
    }

    private boolean isCloudFunctionRequest(SendMtopParams params) {
        // Only this exact api name counts as a cloud-function call.
        return params != null && TextUtils.equals(params.api, "mtop.miniapp.cloud.invoke.fc");
    }

    /**
     * Success stat with null error fields and status 1.0, while trackCloudFunctionFailure sends
     * 0.0, so status separates the outcomes.
     */
    private void trackCloudFunctionSuccess(String appId, String fcName, String handler, double timeCost) {
        JSONObject dimensions = new JSONObject();
        dimensions.put("miniAppId", appId);
        dimensions.put("fcName", fcName);
        dimensions.put("handler", handler);
        dimensions.put("errorCode", null);
        dimensions.put("errorMsg", null);

        JSONObject measures = new JSONObject();
        measures.put("timeCost", timeCost);
        measures.put("status", 1.0);
        RVProxy.get(TRVMonitor.class).trackStat("Triver", "CloudFunction", dimensions, measures);
    }

    /**
     * Counts a session whose userInfo is not "DEFAULT" and differs from the resolved multi-account
     * user id; any Throwable is logged and swallowed so monitoring can't fail a request.
     */
    private void logUserSession(final MtopBusiness business) {
        try {
            String sessionInfo = business.mtopProp.userInfo;
            String userId = business.getMtopInstance().getMultiAccountUserId(sessionInfo);
            if (!"DEFAULT".equals(sessionInfo) && !TextUtils.equals(sessionInfo, userId)) {
                JSONObject data = new JSONObject();
                data.put("userInfo", sessionInfo);
                data.put("userId", userId);
                RVProxy.get(TRVMonitor.class).trackCounter("Triver", "MtopSession", 1, data.toJSONString());
            }
            RVLogger.d("SendMtopProxyImpl", "mtop request userInfo:" + sessionInfo + " userId:" + userId);
        } catch (Throwable throwable) {
            RVLogger.w(Log.getStackTraceString(throwable));
        }
    }

    private void trackCloudFunctionFailure(String appId, String fcName, String handler, String errorCode, String
            errorMessage, double timeCost) {
        // Same dimensions as trackCloudFunctionSuccess but with the real error code and message.
        JSONObject dimensions = new JSONObject();
        dimensions.put("miniAppId", appId);
        dimensions.put("fcName", fcName);
        dimensions.put("handler", handler);
        dimensions.put("errorCode", errorCode);
        dimensions.put("errorMsg", errorMessage);

        JSONObject measures = new JSONObject();
        measures.put("timeCost", timeCost);
        measures.put("status", 0.0);
        RVProxy.get(TRVMonitor.class).trackStat("Triver", "CloudFunction", dimensions, measures);
    }

    /**
     * Type 2 is the failure count on the inner paths; reportMtopError dispatches the same type for
     * app-facing failures.
     */
    private void reportFailureCount() {
        RVCountDispatcher.CountEvent countReq = new RVCountDispatcher.CountEvent();
        countReq.countType = 2;
        RVProxy.get(RVCountDispatcher.class).dispatch(countReq);
    }

    /**
     * Maps an inner response: null gives "MTOP_RESPONSE_NULL"; a missing body is a failure with
     * the return code even if the api succeeded; otherwise success follows isApiSuccess, and
     * failures keep the body and error fields.
     */
    protected SendMtopResponse buildResponse(MtopResponse mtopResponse) {
        SendMtopResponse response = new SendMtopResponse();
        if (mtopResponse == null) {
            response.success = false;
            response.errorCode = "MTOP_RESPONSE_NULL";
            response.errorMsg = "网络请求异常";
            RVProxy.get(RVMonitor.class).errorLog("Mtop", "MTOP_RESPONSE_NULL", "Mtop", "", "", null);
            return response;
        }

        byte[] data = mtopResponse.getBytedata();
        if (data == null) {
            RVProxy.get(RVMonitor.class).errorLog("Mtop", "mtop response data is null","Mtop", "", "", null);
            RVLogger.d("[mtop]", "response data is null");
            response.success = false;
            response.errorCode = mtopResponse.getRetCode();
            response.errorMsg = mtopResponse.getRetMsg();
            return response;
        }

        // On success only the data is set; error code and message stay at their defaults.
        if (mtopResponse.isApiSuccess()) {
            response.success = true;
            response.data = data;
        } else {
            response.success = false;
            response.errorCode = mtopResponse.getRetCode();
            response.errorMsg = mtopResponse.getRetMsg();
            response.data = mtopResponse.getBytedata();
        }

        return response;
    }

    /**
     * get request response cache, stub method for implements
     * @param app app
     * @param api api name
     * @param version api version
     * @param dataMap data map
     * @return cached response string, or null if there is none
     */
    protected String getRequestCache(App app, String api, String version, Map<String, String> dataMap) {
        // Returning null sends both app-facing methods to the network; a non-null string is
        // returned as a successful payload without checking the api.
        return null;
    }

    /**
     * put request result cache, stub method for implements
     * @param app app
     * @param api api name
     * @param version api version
     * @param dataMap data map
     * @param data response data
     */
    protected void putRequestCache(App app, String api, String version, Map<String, String> dataMap, byte[] data) {
    }

}
