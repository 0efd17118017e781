/*
 * Sends requests through the Mtop gateway SDK, either blocking or with callbacks, and turns each
 * MtopResponse into a ResponseDO. Both paths start from buildMtopBusiness, which fills an
 * MtopRequest from RequestParams, picks the "INNER" Mtop instance and passes the result to
 * configMtopBusiness. Every reply goes through buildResponse. On success, two count records are
 * dispatched (type 1, then type 3 with elapsed milliseconds) and trackUserSession runs. On
 * failure, or when a failed response is built from an exception, reportFailureCount dispatches
 * type 2.
 */
package com.alibaba.triver.inside.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher;
import com.alibaba.ariver.mtop.monitor.TRVMonitor;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.container.AppInstanceRegistry;
import com.alibaba.triver.extensions.AppLifecycleExtension;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * Mtop代理
 */
public class MtopProxyImpl implements INetworkProxy {

    private static final String TAG = "TriverMtop";

    @Override
    public ResponseDO execute(RequestParams request) {

        // The request is built outside the try, so an exception while building it reaches the
        // caller instead of becoming a failed ResponseDO.
        MtopBusiness mtopBusiness = buildMtopBusiness(request);
        long start = System.currentTimeMillis();
        try {
            RVLogger.d(RVLogger.makeLogTag(TAG), "mtop sync request , api: " + request.api);
            // syncRequest blocks the calling thread until the gateway answers.
            MtopResponse mtopResponse = mtopBusiness.syncRequest();
            RVLogger.d(RVLogger.makeLogTag(TAG), "mtop sync success , api: " + request.api + ", duration: " + (System.currentTimeMillis() - start));
            ResponseDO responseDO = buildResponse(mtopResponse);
            if (responseDO.success) {
                // The same CountData object is dispatched twice, with its type changed between the
                // two calls. The second dispatch also carries costTime measured from start, which
                // includes the time spent in buildResponse. For example, start 1000 and now 1250
                // give costTime 250.
                RVCountDispatcher.CountData requestData = new RVCountDispatcher.CountData();
                requestData.type = 1;
                RVProxy.get(RVCountDispatcher.class).dispatch(requestData);

                requestData.type = 3;
                requestData.costTime = System.currentTimeMillis() - start;
                RVProxy.get(RVCountDispatcher.class).dispatch(requestData);

                // mtop session上报
                trackUserSession(mtopBusiness);
            } else {
                // 接口失败率上报
                reportFailureCount();
            }

            return responseDO;
        } catch (Exception e) {
            RVLogger.e(RVLogger.makeLogTag(TAG), "mtop sync failed , api: " + request.api + ", message: " + e.getMessage() + ", duration: " + (System.currentTimeMillis() - start));
            // Both errorCode and errorMsg carry the exception message, which may be null.
            ResponseDO responseDO = new ResponseDO();
            responseDO.success = false;
            responseDO.errorCode = e.getMessage();
            responseDO.errorMsg = e.getMessage();
            // 接口失败率上报
            reportFailureCount();

            return responseDO;
        }
    }

    @Override
    public void executeAsync(final RequestParams request, final RequestListener listener) {
        final MtopBusiness mtopBusiness = buildMtopBusiness(request);
        // start is captured as final so the callbacks can compute durations long after this method
        // returns.
        final long start = System.currentTimeMillis();
        RVLogger.d(RVLogger.makeLogTag(TAG), "mtop async request , api:" + request.api);
        mtopBusiness.registerListener(new IRemoteBaseListener() {
            // System errors are routed to onError, so they get the same logging, monitoring and
            // failure reporting as business errors.
            @Override
            public void onSystemError(int i, MtopResponse mtopResponse, Object o) {
                onError(i, mtopResponse, o);
            }

            @Override
            public void onSuccess(int i, MtopResponse mtopResponse, BaseOutDo baseOutDo, Object o) {
                // Reaching onSuccess does not guarantee success. buildResponse can still return
                // success false when the body is missing or isApiSuccess is false, and then the
                // listener gets onFailure.
                RVLogger.d(RVLogger.makeLogTag(TAG), "mtop async success , api: " + mtopResponse.getApi() + ", duration: " + (System.currentTimeMillis() - start));
                try {
                    ResponseDO responseDO = buildResponse(mtopResponse);
                    if (responseDO.success) {
                        // The listener is notified before the success counts are dispatched and
                        // the session is tracked.
                        listener.onSuccess(responseDO);
                        RVCountDispatcher.CountData requestData = new RVCountDispatcher.CountData();
                        requestData.type = 1;
                        RVProxy.get(RVCountDispatcher.class).dispatch(requestData);

                        requestData.type = 3;
                        requestData.costTime = System.currentTimeMillis() - start;
                        RVProxy.get(RVCountDispatcher.class).dispatch(requestData);

                        // mtop session上报
                        trackUserSession(mtopBusiness);
                    } else {
                        listener.onFailure(responseDO);
                        // 接口失败率上报
                        reportFailureCount();
                    }
                } catch (Exception e) {
                    // Any exception in the block above, including one thrown from
                    // listener.onSuccess, is turned into a failure response built from the
                    // exception message.
                    ResponseDO responseDO = new ResponseDO();
                    responseDO.success = false;
                    responseDO.errorCode = e.getMessage();
                    responseDO.errorMsg = e.getMessage();

                    listener.onFailure(responseDO);
                    // 接口失败率上报
                    reportFailureCount();
                }
            }

            @Override
            public void onError(int i, MtopResponse mtopResponse, Object o) {
                RVLogger.e(RVLogger.makeLogTag(TAG), "mtop async failed , api: " + mtopResponse.getApi() + ", code: " + mtopResponse.getRetCode() + ", msg: " + mtopResponse.getRetMsg() + ", duration: " + (System.currentTimeMillis() - start));
                try {
                    // The retCode and retMsg are sent to the monitor first, before the ResponseDO
                    // is built and handed to the listener.
                    RVProxy.get(RVMonitor.class).errorLog("Mtop", "[Mtop Error] " + mtopResponse.getRetCode() + ", " + mtopResponse.getRetMsg(), "Mtop", "", "", null);
                    ResponseDO responseDO = buildResponse(mtopResponse);
                    listener.onFailure(responseDO);
                    // 接口失败率上报
                    reportFailureCount();
                } catch (Exception e) {
                    ResponseDO responseDO = new ResponseDO();
                    responseDO.success = false;
                    responseDO.errorCode = e.getMessage();
                    responseDO.errorMsg = e.getMessage();
                    listener.onFailure(responseDO);
                    // 接口失败率上报
                    reportFailureCount();
                }
            }
        });

        // The listener is registered before startRequest so that no callback can arrive without a
        // handler.
        mtopBusiness.startRequest();
    }

    /**
     * 接口失败率上报
     */
    private void reportFailureCount() {
        // Failures dispatch a single record of type 2 with no costTime, unlike the two-record
        // success path.
        RVCountDispatcher.CountData requestData = new RVCountDispatcher.CountData();
        requestData.type = 2;

        RVProxy.get(RVCountDispatcher.class).dispatch(requestData);
    }

    /**
     * 创建Mtopbusiness
     */
    protected MtopBusiness buildMtopBusiness(RequestParams requestParams) {
        MtopRequest mtopRequest = new MtopRequest();
        // The whole parameter map is serialized into one JSON string and used as the request data.
        mtopRequest.setData(JSONObject.toJSONString(requestParams.toMap()));
        mtopRequest.setApiName(requestParams.api);
        mtopRequest.setVersion(requestParams.version);
        // needLogin drives both the ecode flag and the session flag, so a request needs both or
        // neither.
        mtopRequest.setNeedEcode(requestParams.needLogin);
        mtopRequest.setNeedSession(requestParams.needLogin);
        // In this class getMtopInstance ignores requestParams; subclasses can override it to pick
        // another instance.
        Mtop mtop = getMtopInstance("INNER", requestParams);
        // The ttid comes from the chosen instance's config rather than from the request.
        MtopBusiness mtopBusiness = MtopBusiness.build(mtop, mtopRequest, mtop.getMtopConfig().ttid);
        configMtopBusiness(mtopBusiness, requestParams);

        return mtopBusiness;
    }

    protected void configMtopBusiness(MtopBusiness mtopBusiness, RequestParams requestParams) {
        // Headers are applied only when the map is non-null and non-empty.
        if (requestParams.headers != null && requestParams.headers.size() > 0) {
            mtopBusiness.headers(requestParams.headers);
        }

        // The trace id is optional. Any Throwable while resolving the session id is only logged,
        // and the request goes ahead without it.
        try {
            if (TROrangeController.enableTraceLog()) {
                mtopBusiness.setPTraceId(TRiverUtils.getSessionId(getStartParams(requestParams)));
            }
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }

        // 响应以原始JSON格式返回
        mtopBusiness.setJsonType(JsonTypeEnum.valueOf(JsonTypeEnum.ORIGINALJSON.name().toUpperCase()));

        mtopBusiness.setBizId(60);
        mtopBusiness.setCustomDomain("gateway.online.example", "gateway.prerelease.example", "");

        // Page URL and name are cleared only when the config value is exactly "yes". A missing key
        // returns null and leaves them unchanged.
        if (TextUtils.equals(RVProxy.get(RVConfigService.class).getConfig("mtop_setInnerPageInfoNull", null), "yes")) {
            mtopBusiness.setPageUrl("");

            // setPageName has its own guard, so a failure there only logs a warning after the URL
            // has already been cleared.
            try {
                mtopBusiness.setPageName("");
            } catch (Throwable e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 获取启动参数
     */
    protected Bundle getStartParams(RequestParams requestParams) {
        // Start params are looked up in order: the request's own, the current app's, then the app
        // record found through the start token for the request's app id. Null is returned when all
        // three are absent.
        if (requestParams.getStartParams() != null) {
            return requestParams.getStartParams();
        }

        App app = AppLifecycleExtension.getCurrentApp();
        if (app != null) {
            return app.getStartParams();
        }

        RVAppRecord appRecord = RVMain.getAppRecord(AppInstanceRegistry.getInstance().getStartToken(requestParams.getAppId()));
        if (appRecord != null) {
            return appRecord.getStartParams();
        }

        return null;
    }

    /**
     * 获取Mtop实例
     */
    protected Mtop getMtopInstance(String mtopInstanceId, RequestParams requestParams) {
        // The application context comes from the environment service, and the instance id selects
        // which Mtop instance is returned.
        return Mtop.instance(mtopInstanceId, RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }

    /**
     * 上报账号关联相关信息
     */
    private void trackUserSession(MtopBusiness mtopBusiness) {
        try {
            // userInfo is read straight from the request's mtopProp and then mapped to a user id
            // through the instance.
            String userInfo = mtopBusiness.mtopProp.userInfo;
            String userId = mtopBusiness.getMtopInstance().getMultiAccountUserId(userInfo);
            // userInfo不是DEFAULT且与userId不一致时才上报
            if (!"DEFAULT".equals(userInfo) && !TextUtils.equals(userInfo, userId)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userInfo", userInfo);
                jsonObject.put("userId", userId);
                RVProxy.get(TRVMonitor.class).trackCounter("Triver", "MtopSession", 1, jsonObject.toJSONString());
            }
            // This is logged whether or not the counter was sent, and it uses the plain TAG rather
            // than makeLogTag.
            RVLogger.d(TAG, "mtop request userInfo:" + userInfo + " userId:" + userId);
        } catch (Throwable e) {
            // Tracking problems are only logged, so they never affect the response already
            // returned or delivered.
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    /**
     * Checks run in a fixed order: a null response, then a null body, then isApiSuccess. Only the
     * last check can produce success true.
     */
    protected ResponseDO buildResponse(MtopResponse mtopResponse) {
        ResponseDO responseDO = new ResponseDO();

        if (mtopResponse == null) {
            responseDO.success = false;
            responseDO.errorCode = "MTOP_RESPONSE_NULL";
            // A null response has no retCode, so a fixed code and message are supplied.
            responseDO.errorMsg = "网络请求异常";
            RVProxy.get(RVMonitor.class).errorLog("Mtop", "MTOP_RESPONSE_NULL", "Mtop", "", "", null);
            return responseDO;
        }

        // A missing body counts as failure even if the API itself reported success, because
        // callers expect data on success.
        if (mtopResponse.getBytedata() == null) {
            RVProxy.get(RVMonitor.class).errorLog("Mtop", "mtop response data is null", "Mtop", "", "", null);
            RVLogger.d("[mtop]", "response data is null");

            responseDO.success = false;
            responseDO.errorCode = mtopResponse.getRetCode();
            responseDO.errorMsg = mtopResponse.getRetMsg();
            return responseDO;
        }

        if (mtopResponse.isApiSuccess()) {
            responseDO.success = true;
            responseDO.data = mtopResponse.getBytedata();
        } else {
            responseDO.success = false;
            responseDO.errorCode = mtopResponse.getRetCode();
            responseDO.errorMsg = mtopResponse.getRetMsg();
            // Failed responses keep the body so callers can still read any error payload the
            // server returned.
            responseDO.data = mtopResponse.getBytedata();
        }

        return responseDO;
    }
}
