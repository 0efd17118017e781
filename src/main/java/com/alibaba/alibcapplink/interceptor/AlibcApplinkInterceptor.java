/*
 * Opens an external app for a routed request through the applink proxy, once a host activity,
 * launch permission and the applink SDK are all present. interceptor takes the target url from the
 * request's native actions and then chooses by bizType. It either rewrites the url and runs ad
 * conversion, asks a remote judge which client type to use, resolves a click url remotely, or
 * calls executeApplink directly. Most of these paths finish later in network or proxy callbacks,
 * so interceptor's boolean only says the request was taken, not that an app opened. executeApplink
 * reads the activity field that interceptor sets, so interceptor must run first in each flow. When
 * a launch fails, the callbacks load a download page in an h5 container.
 */
package com.alibaba.alibcapplink.interceptor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcapplink.AlibcApplinkUtils;
import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.business.ParseSclickBusiness;
import com.alibaba.alibcprotocol.business.TBLiteJudgeBusiness;
import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.callback.CpsCommitCallback;
import com.alibaba.alibcprotocol.container.AlibcContainerManager;
import com.alibaba.alibcprotocol.manager.AlibcInterceptCenter;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.model.ActionDO;
import com.alibaba.alibcprotocol.route.model.ParamDO;
import com.alibaba.alibcprotocol.route.proxy.IAlibcAdProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.ut.UserTrackUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as a url interceptor. Its only shared state is the two instance fields plus the
 * singleton trade context, and the asynchronous callbacks below read all three.
 */
public class AlibcApplinkInterceptor implements AlibcInterceptCenter.IUrlInterceptor {
    private static final String TAG           = "AlibcApplinkInterceptor";
    /**
     * Only ever holds its initial true in this class. Every request that reaches the bizType
     * dispatch is therefore reported as intercepted, even when the later async work fails or opens
     * nothing.
     */
    private              boolean handled      = true;
    /**
     * Host activity resolved at the start of each interceptor call and read later by the launch
     * callbacks, which finish it. Because it is one instance field, a callback that runs after a
     * newer interceptor call sees the newer activity.
     */
    private              Activity activity;

    @Override
    public boolean interceptor(RouteRequest request, Bundle configs) {
        // A null request is declined before any shared state is touched, so the activity field
        // keeps its previous value in that case.
        if (request == null) {
            return false;
        }

        /**
         * activity生命周期检查
         */
        AlibcTradeContext tradeContext = AlibcTradeContext.getInstance();
        // Cleared first so an activity from an earlier call cannot carry over. The primary holder
        // is tried, then the raw holder, and the request is declined only when both give null.
        activity = null;
        if (tradeContext.mActivity != null) {
            activity = tradeContext.mActivity.get();
        }
        if (activity == null) {
            if (tradeContext.mRawActivity != null) {
                activity = tradeContext.mRawActivity.get();
            }
            if (activity == null) {
                AlibcLogger.i(TAG, "activity is null");
                return false;
            }
        }

        // The launch gate and the suite check run before any url work. Either one declines the
        // request with false, and nothing is tracked or opened.
        if (!AlibcProtocolUtils.allowLaunch()) {
            return false;
        }

        if (AlibcProtocolUtils.verifyInSuite(request)) {
            return false;
        }

        // Without the applink SDK no app can be opened, so the request is declined here rather
        // than taken and then dropped.
        if (!AlibcSdkManager.getInstance().verifySdkExist("applink_sdk")) {
            AlibcLogger.e(TAG, "applink sdk not exist");
            return false;
        }

        final List<ActionDO> actionDOList = request.getActionList();
        // A null or empty action list means the request carries no open instruction at all.
        if (actionDOList == null || actionDOList.size() <= 0) {
            return false;
        }

        // Only requests with at least one action whose openType is native are handled. For
        // example, a list holding only web actions returns false here.
        boolean doNativeUrl = false;
        for (ActionDO actionDO : actionDOList) {
            if ("native".equals(actionDO.getOpenType())) {
                doNativeUrl = true;
                break;
            }
        }
        if (!doNativeUrl) {
            return false;
        }
        // bizType selects the branch below, and a miniapp pageType changes both the url rewriting
        // and the launch path in executeApplink.
        final String bizType = request.getBizType();
        final boolean isMiniapp = "miniapp".equals(request.getPageType());

        // Resets the singleton's client type to its default on every call. The lite and click
        // branches set it to another value, and the reset keeps that value from reaching a later
        // request.
        tradeContext.showParams.setClientType("taobao");
        String url = request.getRawUrl();
        // the last non-empty native target path replaces the raw url
        for (ActionDO actionDO : actionDOList) {
            // For actions [native with path a, native with empty path, web with path b], url ends
            // as a, because empty paths and non-native actions are skipped.
            if ("native".equals(actionDO.getOpenType())) {
                ParamDO p = actionDO.getParam();
                if (p != null) {
                    String targetPath = p.getTargetPath();
                    if (!TextUtils.isEmpty(targetPath)) {
                        url = targetPath;
                    }
                }
            }
        }

        // Detail and shop urls are rewritten synchronously and then go through ad conversion when
        // the ad SDK is present, or are opened directly otherwise. Any exception from rewriting or
        // the proxy is logged and nothing opens, but interceptor still returns handled.
        if ("detail".equals(bizType) || "shop".equals(bizType)) {
            try {
                final String rawUrl = url;
                String recoveryId = "";
                // recoveryId and clickId are read only for miniapp pages. For other pages they
                // stay empty, and assembleUrl does not use the click id map on that path.
                if (isMiniapp) {
                    recoveryId = AlibcProtocolUtils.parseTriverParam(rawUrl, "recoveryId");
                }

                String clickId = "";
                if (isMiniapp) {
                    IAlibcAdProxy adProxy = AlibcProxy.get(IAlibcAdProxy.class);
                    clickId = adProxy.getClickId(rawUrl, true);
                }

                final Map<String, String> urlClickIdMap = buildClickIdMap(clickId);

                url = assembleUrl(isMiniapp, url, bizType, urlClickIdMap);
                if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                    executeAdConvert(isMiniapp, bizType, url, recoveryId, request, tradeContext, configs);
                } else {
                    executeApplink(request, url, tradeContext, isMiniapp, false, configs);
                }
            } catch (Exception e) {
                AlibcLogger.e(TAG, "[ApplinkInterceptor]url is invalid");
            }
        } else if ("taobaolite".equals(bizType)) {
            // getQueryParameter yields null when the url has no id parameter, and resolveItemId
            // then receives that null.
            String itemId = Uri.parse(url).getQueryParameter("id");
            itemId = AlibcApplinkUtils.resolveItemId(itemId);
            // Final copies so the anonymous listener can capture the values computed above.
            final String rawUrl = url;
            final boolean miniapp = isMiniapp;
            final String rawBizType = bizType;
            TBLiteJudgeBusiness business = new TBLiteJudgeBusiness();

            JSONObject request1 = new JSONObject();
            request1.put("itemId", itemId);
            business.sendRequest(request1, new NetworkRequestListener() {
                @Override
                public void onSuccess(int i, NetworkResponse networkResponse) {
                    Map<String, Object> data = networkResponse.data;
                    // String.valueOf turns a missing or null data entry into the text null, so
                    // only an explicit lite answer takes the first branch. For example, data
                    // holding data: null goes to the else branch.
                    String clientType = data != null ? String.valueOf(data.get("data")) : null;

                    //成功判定为极速版
                    if ("taobaolite".equals(clientType)) {
                        try {
                            String recoveryId = "";
                            if (miniapp) {
                                recoveryId = AlibcProtocolUtils.parseTriverParam(rawUrl, "recoveryId");
                            }
                            String clickId = "";
                            if (miniapp) {
                                IAlibcAdProxy adProxy = AlibcProxy.get(IAlibcAdProxy.class);
                                clickId = adProxy.getClickId(rawUrl, true);
                            }

                            Map<String, String> urlClickIdMap = buildClickIdMap(clickId);
                            String url = rawUrl;
                            url = assembleUrl(miniapp, url, rawBizType, urlClickIdMap);
                            // Only this branch changes the client type. It is set after
                            // assembleUrl, so a rewriting exception leaves the default that
                            // interceptor set before sending the request.
                            tradeContext.showParams.setClientType(clientType);
                            if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                                executeAdConvert(miniapp, rawBizType, url, recoveryId, request, tradeContext, configs);
                            } else {
                                executeApplink(request, url, tradeContext, miniapp, false, configs);
                            }
                        } catch (Exception e) {
                            AlibcLogger.e(TAG, "[ApplinkInterceptor]url is invalid");
                        }
                    } else {
                        //失败判定为手淘
                        try {
                            // Same rewrite and launch as the lite branch, with the client type
                            // left at the default set before the judge request was sent.
                            String recoveryId = "";
                            if (miniapp) {
                                recoveryId = AlibcProtocolUtils.parseTriverParam(rawUrl, "recoveryId");
                            }
                            String clickId = "";
                            if (miniapp) {
                                IAlibcAdProxy adProxy = AlibcProxy.get(IAlibcAdProxy.class);
                                clickId = adProxy.getClickId(rawUrl, true);
                            }

                            Map<String, String> urlClickIdMap = buildClickIdMap(clickId);
                            String url = rawUrl;
                            url = assembleUrl(miniapp, url, rawBizType, urlClickIdMap);
                            if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                                executeAdConvert(miniapp, rawBizType, url, recoveryId, request, tradeContext, configs);
                            } else {
                                executeApplink(request, url, tradeContext, miniapp, false, configs);
                            }
                        } catch (Exception e) {
                            AlibcLogger.e(TAG, "[ApplinkInterceptor]url is invalid");
                        }
                    }
                }

                @Override
                public void onError(int i, NetworkResponse networkResponse) {
                    // A failed judge request is handled like a non-lite answer: the url is
                    // rewritten and launched with the default client type. An exception in this
                    // path is caught without a log line.
                    String errCode = networkResponse.errorCode;
                    String errMsg = networkResponse.errorMsg;
                    AlibcLogger.e(TAG, "code=" + errCode + ", msg=" + errMsg);

                    try {
                        String recoveryId = "";
                        if (miniapp) {
                            recoveryId = AlibcProtocolUtils.parseTriverParam(rawUrl, "recoveryId");
                        }
                        String clickId = "";
                        if (miniapp) {
                            IAlibcAdProxy adProxy = AlibcProxy.get(IAlibcAdProxy.class);
                            clickId = adProxy.getClickId(rawUrl, true);
                        }

                        Map<String, String> urlClickIdMap = buildClickIdMap(clickId);
                        String url = rawUrl;
                        url = assembleUrl(miniapp, url, rawBizType, urlClickIdMap);
                        if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                            executeAdConvert(miniapp, rawBizType, url, recoveryId, request, tradeContext, configs);
                        } else {
                            executeApplink(request, url, tradeContext, miniapp, false, configs);
                        }
                    } catch (Exception e) {
                    }
                }
            });


        } else if (AlibcUrlCheck.regularCheck(AlibcProtocolConstant.SCLICK_URL_PATTERNS, url)){
            // Urls matching the click patterns are resolved remotely before launch. Both callbacks
            // launch rawUrl as it was, and the response can only change the client type.
            ParseSclickBusiness business = new ParseSclickBusiness();

            JSONObject request1 = new JSONObject();
            // The variableMap is sent as a JSON string inside the request object, not as a nested
            // object.
            request1.put("floorId", "43676");
            Map<String, String> map = new HashMap<>();
            map.put("invokerName", "baichuan");
            final String rawUrl = url;
            if (!(url.startsWith("https") || url.startsWith("http"))){
                map.put("url", "https:" + url);
            }else {
                map.put("url", url);
            }
            map.put("invokeType", "MTOP");
            request1.put("variableMap", JSONObject.toJSONString(map));
            business.sendRequest(request1, new NetworkRequestListener() {
                @Override
                public void onSuccess(int i, NetworkResponse networkResponse) {
                    Map<String, Object> data = networkResponse.data;
                    if (data != null){
                        try {
                            // A resultList that is not a JSONArray, or an entry that is not a
                            // JSONObject, throws ClassCastException. The catch logs it, and the
                            // launch below still runs.
                            JSONArray resultList = (JSONArray) data.get("resultList");
                            if (resultList != null && resultList.size() > 0){
                                // Entries are scanned in order, and the first paramMap whose ut
                                // equals the literal switches the client type to the lite value.
                                // Entries after that match are not read.
                                Iterator iterator = resultList.iterator();
                                while (iterator.hasNext()){
                                    JSONObject jsonObject = (JSONObject) iterator.next();
                                    JSONObject paramMap = jsonObject.getJSONObject("paramMap");
                                    if (paramMap != null){
                                        String ut = paramMap.getString("ut");
                                        if ("103".equals(ut)){
                                            tradeContext.showParams.setClientType("taobaolite");
                                            break;
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            AlibcLogger.e(TAG, "parse exception: " + e);
                        }
                    }
                    //无论如何都执行动作
                    executeApplink(request, rawUrl, tradeContext, isMiniapp, false, configs);
                }

                @Override
                public void onError(int i, NetworkResponse networkResponse) {
                    String errCode = networkResponse.errorCode;
                    String errMsg = networkResponse.errorMsg;
                    AlibcLogger.e(TAG, "code=" + errCode + ", msg=" + errMsg);
                    //无论如何都执行动作
                    executeApplink(request, rawUrl, tradeContext, isMiniapp, false, configs);
                }
            });
        } else {
            //不需要走转链逻辑时，直接走applink
            executeApplink(request, url, tradeContext, isMiniapp, false, configs);
        }
        // Returned straight after the asynchronous branches are started, before their outcome is
        // known.
        return handled;
    }

    /**
     * Wraps clickId under the clickId key for reAssembleUrl. An empty clickId from non-miniapp
     * pages is still stored.
     */
    private static Map<String, String> buildClickIdMap(String clickId) {
        // save ad clickId
        Map<String, String> paramMap = new HashMap<>(16);
        paramMap.put("clickId", clickId);
        return paramMap;
    }

    /**
     * Runs the ad proxy conversion asynchronously and times it from this call to the callback.
     * Both outcomes send a trace record and an alarm and then launch through executeApplink, so a
     * launch follows whether or not the conversion succeeds.
     */
    private void executeAdConvert(final boolean isMiniapp, final String bizType, final String url, final String recoveryId, final RouteRequest request, final AlibcTradeContext tradeContext, final Bundle configs) {
        final long startTime = System.currentTimeMillis();
        AlibcProxy.get(IAlibcAdProxy.class).executeConvert(isMiniapp, bizType, url, recoveryId, new CpsCommitCallback() {
            @Override
            public void onSuccess(Map<String, String> paramMap) {
                // The url and status entries come from the proxy's map. Either may be null and is
                // then logged and recorded as null.
                String convertedUrl = paramMap.get("url");
                String status = paramMap.get("status");
                long endTime = System.currentTimeMillis();
                long costTime = endTime - startTime;
                AlibcLogger.i(TAG, "convert success: " + " cost time = " + costTime + ", convertedUrl = " + convertedUrl + ", status = " + status);

                /**
                 * 方法执行结束，埋点
                 */
                Map<String, String> trackMap = new HashMap<>();
                trackMap.put("【方法名】", "AlibcApplinkInterceptor@executeAdConvert");
                trackMap.put("【入参】", "url: " + url + "\n" + "recoveryId: " + recoveryId +
                        "\n" + "bizType: " + bizType + "\n" + "miniappType: " + isMiniapp);
                trackMap.put("【返回】", "result: " + JSON.toJSONString(paramMap));
                AlibcProtocolUtils.sendTraceLog(true, "baichuan",
                        "APPLINK_INTERCEPTOR@EXECUTE_ADCONVERT_SUCCESS", "BC_API_CALL", "执行转链", trackMap);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", status);
                jsonObject.put("bcRecoveryId", recoveryId);
                jsonObject.put("originalUrl", url);
                jsonObject.put("costTime", String.valueOf(costTime));
                jsonObject.put("resultUrl", convertedUrl);

                // An empty converted url raises a failed alarm with code_empty, and the
                // pre-conversion url is launched instead. Both calls pass isWebView true, which
                // keeps executeApplink off its miniapp-to-h5 conversion path.
                if (TextUtils.isEmpty(convertedUrl)) {
                    AlibcUserTracker.getInstance().trackAlarm(false, "taokeBiz_aliTradesdk", "code_empty", "url empty", jsonObject);
                    executeApplink(request, url, tradeContext, isMiniapp, true, configs);
                } else {
                    AlibcUserTracker.getInstance().trackAlarm(true, "taokeBiz_aliTradesdk", "", "", jsonObject);
                    executeApplink(request, convertedUrl, tradeContext, isMiniapp, true, configs);
                }
            }

            @Override
            public void onFail(String code, String msg) {
                // Both the log line and costTime measure time from the executeConvert call to this
                // callback.
                AlibcLogger.e(TAG, "convert fail: cost time = " + (System.currentTimeMillis() - startTime) + ", code = " + code + ", msg = " + msg);
                long costTime = System.currentTimeMillis() - startTime;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("originalUrl", url);
                jsonObject.put("costTime", String.valueOf(costTime));

                AlibcUserTracker.getInstance().trackAlarm(false, "taokeBiz_aliTradesdk", code, msg, jsonObject);
                // A failed conversion launches the unconverted url with isWebView false, so a
                // miniapp url still goes through h5 conversion. Here the trace log is sent after
                // the launch call, unlike the success path.
                executeApplink(request, url, tradeContext, isMiniapp, false, configs);

                /**
                 * 方法执行结束，埋点
                 */
                Map<String, String> trackMap = new HashMap<>();
                trackMap.put("【方法名】", "AlibcApplinkInterceptor@executeAdConvert");
                trackMap.put("【入参】", "url: " + url + "\n" + "recoveryId: " + recoveryId +
                        "\n" + "bizType: " + bizType + "\n" + "miniappType: " + isMiniapp);
                trackMap.put("【返回】", "code: " + code + "\n" + "msg: " + msg);
                AlibcProtocolUtils.sendTraceLog(true, "baichuan",
                        "APPLINK_INTERCEPTOR@EXECUTE_ADCONVERT_FAIL", "BC_API_CALL", "执行转链", trackMap);
            }
        });
    }

    /**
     * Miniapp urls are rebuilt by reAssembleUrl using the click id map and a map holding bizType.
     * Other urls go through handleShopUrl, which never sees the click id map. The method is
     * declared to throw, and each caller wraps it in a try block.
     */
    private static String assembleUrl(boolean isMiniapp, String url, String bizType, Map<String, String> urlClickIdMap) throws Exception {
        if (isMiniapp) {
            Map<String, Object> urlMap = new HashMap<>();
            urlMap.put("bizType", bizType);
            url = AlibcProtocolUtils.reAssembleUrl(url, urlClickIdMap, true, urlMap);
        } else {
            url = AlibcProtocolUtils.handleShopUrl(url, bizType);
        }
        return url;
    }

    /**
     * Launches url through one of three paths, tested in order. Union-pattern urls open directly.
     * Miniapp urls that did not come from a successful ad conversion are first converted to an h5
     * url. Everything else is parsed by scheme, and only http and https open. A successful
     * union-pattern launch finishes the host activity, and a failed launch loads a download page.
     */
    private void executeApplink(RouteRequest request, String url, AlibcTradeContext tradeContext, final boolean isMiniapp, final boolean isWebView, Bundle configs) {
        // Built once per call and shared by every openUrl call and trace log in this method,
        // including those in the nested callbacks.
        final Map<String, Object> params = AlibcProtocolUtils.obj2Map(tradeContext.showParams, tradeContext.taokeParams, request.getBizType(), isMiniapp, configs);
        boolean isTuanLink = AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url);

        // The type tag sent with each applink user track depends only on the two flags, so it is
        // fixed before any branch runs.
        final String applinkType = AlibcProtocolUtils.getApplinkType(isWebView, isMiniapp);
        if(isTuanLink) {
            AlibcProxy.get(IAlibcApplinkProxy.class).openUrl(activity, url, params, new AppLinkOpenCallback() {
                @Override
                public void getLinkUrl(boolean result, String targetClient, String out, int errorCode) {
                    UserTrackUtils.sendApplinkUserTrack(null, result, errorCode, applinkType, -1);
                    if (result) {
                        AlibcLogger.i(TAG, "launch success");
                        // url is the same string already tested for isTuanLink, so this check
                        // passes whenever this branch launched successfully, and the host activity
                        // is then closed.
                        if (AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url)){
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    } else {
                        AlibcLogger.e(TAG, "launch app fail: code = " + errorCode);
                        // The download page is chosen by the targetClient the proxy reports, and
                        // any client other than the two named ones gets the same page as the first
                        // case. sessionId falls back to an empty string when configs is null.
                        if ("taobao".equals(targetClient)) {
                            AlibcContainerManager.loadUrl(request, "h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", configs != null ? configs.getString("sessionId") : "");
                        } else if ("tmall".equals(targetClient)) {
                            AlibcContainerManager.loadUrl(request, "h5", "https://pages.tmall.com/wow/mit/act/download", configs != null ? configs.getString("sessionId") : "");
                        } else {
                            AlibcContainerManager.loadUrl(request, "h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", configs != null ? configs.getString("sessionId") : "");
                        }
                    }

                    /**
                     * 方法执行结束，埋点
                     */
                    Map<String, String> trackMap = new HashMap<>();
                    trackMap.put("【方法名】", "AlibcApplinkInterceptor@executeApplink");
                    trackMap.put("【入参】", "url: " + url + "\n" + "params: " + JSON.toJSONString(params));
                    trackMap.put("【返回】", "targetClient: " + targetClient + "\n" + "code: " + errorCode + "\n" + "msg: " + (result ? "唤端成功" : "唤端失败"));
                    // Only failures carry the extra error code entry, and the trace log's success
                    // flag and event name both follow result.
                    if (!result) {
                        trackMap.put("错误码", "BC1007");
                    }
                    AlibcProtocolUtils.sendTraceLog(result, "baichuan",
                            result ? "APPLINK_INTERCEPTOR@EXECUTE_APPLINK_SUCCESS" : "APPLINK_INTERCEPTOR@EXECUTE_APPLINK_FAIL", "BC_API_CALL",
                            "执行唤端", trackMap);
                }

                @Override
                public void supportFail(String code, String msg) {
                    // A supportFail from the proxy is only logged. No download page is loaded and
                    // no other open is tried.
                    AlibcLogger.i(TAG, "applink is not exist: how to handle url loading?");
                }
            });
        } else if (isMiniapp && !isWebView) {
            // Miniapp urls that are not marked as webview are first converted to an h5 url by a
            // network call, and startTime measures only that call.
            final long startTime = System.currentTimeMillis();
            AlibcProtocolUtils.convertUrl(url, new NetworkRequestListener() {
                @Override
                public void onSuccess(final int i, NetworkResponse mtopResponse) {
                    // A null response or data map, or an empty or missing converted url, ends this
                    // path silently without opening anything.
                    if (mtopResponse != null) {
                        Map<String, Object> resMap = mtopResponse.data;
                        if (resMap != null) {
                            // A null result stays null rather than becoming the text null, so the
                            // emptiness check below stops the launch.
                            final String h5Url = resMap.get("result") == null ? null : String.valueOf(resMap.get("result"));
                            AlibcLogger.i(TAG, "convert h5 url: " + h5Url);
                            long endTime = System.currentTimeMillis();
                            long costTime = endTime - startTime;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("costTime", String.valueOf(costTime));
                            jsonObject.put("originalUrl", h5Url);
                            // The alarm is reported as a success once a data map has arrived,
                            // before the converted url is checked. Its originalUrl entry holds the
                            // converted value.
                            AlibcUserTracker.getInstance().trackAlarm(true,"api_convertMiniappToH5_aliTradesdk", "", "", jsonObject);
                            if (!TextUtils.isEmpty(h5Url)){
                                AlibcProxy.get(IAlibcApplinkProxy.class).openUrl(activity, h5Url, params, new AppLinkOpenCallback() {
                                    @Override
                                    public void getLinkUrl(boolean result, String targetClient, String out, int errorCode) {
                                        UserTrackUtils.sendApplinkUserTrack(null, result, errorCode, applinkType, -1);
                                        if (result) {
                                            AlibcLogger.i(TAG, "launch success");
                                            // The union-pattern test here uses the converted
                                            // h5Url, not the original miniapp url.
                                            if (AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, h5Url)){
                                                if (activity != null) {
                                                    activity.finish();
                                                }
                                            }
                                        } else {
                                            AlibcLogger.e(TAG, "launch app fail: code = " + errorCode);
                                            if ("taobao".equals(targetClient)) {
                                                AlibcContainerManager.loadUrl(request, "h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", configs != null ? configs.getString("sessionId") : "");
                                            } else if ("tmall".equals(targetClient)) {
                                                AlibcContainerManager.loadUrl(request, "h5", "https://pages.tmall.com/wow/mit/act/download", configs != null ? configs.getString("sessionId") : "");
                                            } else {
                                                AlibcContainerManager.loadUrl(request, "h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", configs != null ? configs.getString("sessionId") : "");
                                            }
                                        }
                                    }

                                    @Override
                                    public void supportFail(String code, String msg) {
                                        AlibcLogger.i(TAG, "applink is not exist: how to handle url loading?");
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onError(int i, NetworkResponse mtopResponse) {
                    // A conversion error is recorded as a failed alarm, and the original miniapp
                    // url is then opened through the applink proxy instead.
                    AlibcLogger.e(TAG, "covert fail: code = " + mtopResponse.errorCode + ", msg = " + mtopResponse.errorMsg);

                    long endTime = System.currentTimeMillis();
                    long costTime = endTime - startTime;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("costTime", String.valueOf(costTime));
                    jsonObject.put("originalUrl", url);

                    AlibcUserTracker.getInstance().trackAlarm(false,"api_convertMiniappToH5_aliTradesdk", mtopResponse.errorCode, mtopResponse.errorMsg, jsonObject);
                    AlibcProxy.get(IAlibcApplinkProxy.class).openUrl(activity, url, params, new AppLinkOpenCallback() {
                        @Override
                        public void getLinkUrl(boolean result, String targetClient, String out, int errorCode) {
                            UserTrackUtils.sendApplinkUserTrack(null, result, errorCode, applinkType, -1);
                            if (result) {
                                AlibcLogger.i(TAG, "launch success");
                                // Tests the original url, since that is the one opened on this
                                // error path.
                                if (AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url)){
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            } else {
                                AlibcLogger.e(TAG, "launch app fail: code = " + errorCode);
                                if ("taobao".equals(targetClient)) {
                                    AlibcContainerManager.loadUrl(request, "h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", configs != null ? configs.getString("sessionId") : "");
                                } else if ("tmall".equals(targetClient)) {
                                    AlibcContainerManager.loadUrl(request, "h5", "https://pages.tmall.com/wow/mit/act/download", configs != null ? configs.getString("sessionId") : "");
                                } else {
                                    AlibcContainerManager.loadUrl(request, "h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", configs != null ? configs.getString("sessionId") : "");
                                }
                            }
                        }

                        @Override
                        public void supportFail(String code, String msg) {
                            AlibcLogger.i(TAG, "applink is not exist: how to handle url loading?");
                        }
                    });
                }
            });
        } else {
            // 解析协议为应用申请的applink
            try {
                // Builds a flat map from the url's scheme, stored under linkKey, and each
                // key=value query pair. Only http and https schemes lead to a launch, and any
                // other scheme ends after parsing without opening anything.
                Map<String, String> paramMap = new HashMap<>();
                Uri originUri = Uri.parse(url);
                String linkKey = originUri.getScheme();
                if (!TextUtils.isEmpty(linkKey)) {
                    paramMap.put("linkKey", linkKey);
                }
                // The query is kept encoded so that splitting on & and = follows the literal
                // separators in the url.
                String queryString = originUri.getEncodedQuery();
                if (!TextUtils.isEmpty(queryString)) {
                    String[] queryStringArr = queryString.split("&");
                    for (String querySingleString : queryStringArr) {
                        // Pairs without a value are dropped, and only the text between the first
                        // and second = is kept. For example, a=b=c stores b under a, and a= is
                        // skipped.
                        String[] querySingleStringArr = querySingleString.split("=");
                        if (querySingleStringArr.length > 1) {
                            String key = querySingleStringArr[0];
                            // Only the h5Url value is percent-decoded as UTF-8. A malformed escape
                            // throws, and the catch below logs it and opens nothing.
                            paramMap.put(key, "h5Url".equals(key) ? URLDecoder.decode(querySingleStringArr[1], "utf-8") : querySingleStringArr[1]);
                        }
                    }
                }

                // An empty map means the url had neither a scheme nor any usable key=value pair.
                if (paramMap.size() == 0) {
                    AlibcLogger.e(TAG, "不满足协议规范");
                    return;
                }

                // A query parameter named linkKey would overwrite the scheme stored earlier,
                // because the map is filled in order.
                String applinkkey = paramMap.get("linkKey"); //"https"、"http"、自定义
                if ("https".equals(applinkkey) || "http".equals(applinkkey)) {
                    AlibcProxy.get(IAlibcApplinkProxy.class).openUrl(activity, url, params, new AppLinkOpenCallback() {
                        @Override
                        public void getLinkUrl(boolean result, String targetClient, String out, int errorCode) {
                            UserTrackUtils.sendApplinkUserTrack(null, result, errorCode, applinkType, -1);
                            if (result) {
                                AlibcLogger.i(TAG, "launch success");
                                if (AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url)){
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            } else {
                                AlibcLogger.e(TAG, "launch app fail: code = " + errorCode);
                                if ("taobao".equals(targetClient)) {
                                    AlibcContainerManager.loadUrl(request, "h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", configs != null ? configs.getString("sessionId") : "");
                                } else if ("tmall".equals(targetClient)) {
                                    AlibcContainerManager.loadUrl(request, "h5", "https://pages.tmall.com/wow/mit/act/download", configs != null ? configs.getString("sessionId") : "");
                                } else {
                                    AlibcContainerManager.loadUrl(request, "h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", configs != null ? configs.getString("sessionId") : "");
                                }
                            }
                        }

                        @Override
                        public void supportFail(String code, String msg) {
                            AlibcLogger.i(TAG, "applink is not exist: how to handle url loading?");
                        }
                    });
                }
            } catch (Exception e) {
                AlibcLogger.e(TAG, "解析协议异常: " + e.getMessage());
            }
        }
    }
}
