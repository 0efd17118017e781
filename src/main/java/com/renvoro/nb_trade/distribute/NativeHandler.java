/*
 * Decides whether a route request should be opened in a native app and, if so, opens it.
 * shouldHandle is the gate: component, SDK and launch-permission checks come first, and then the
 * request's action list or open type decides. handle then picks a path by business type. Each path
 * ends in routeUrl and then openApplink. Some paths first go through a network lookup, an ad
 * conversion, or both, and these continue inside asynchronous callbacks. The static recoveryId is
 * shared by every path and every instance. handle sets it only for detail and shop requests, and
 * the later callbacks read it back for tracking.
 */
package com.renvoro.nb_trade.distribute;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.BCErrorEnum;
import com.alibaba.alibcprotocol.TRiverConstant;
import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.business.ParseSclickBusiness;
import com.alibaba.alibcprotocol.business.TBLiteJudgeBusiness;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.callback.CpsCommitCallback;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibcprotocol.param.AlibcDegradeType;
import com.alibaba.alibcprotocol.param.OpenType;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.model.ActionDO;
import com.alibaba.alibcprotocol.route.model.ParamDO;
import com.alibaba.alibcprotocol.route.proxy.IAlibcAdProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;
import com.alibaba.baichuan.trade.common.security.AlibcSecurityGuard;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.ut.UserTrackUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.utils.AlibcBizUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeHandler extends BaseHandler {
    private static final String TAG4 = "e";
    /**
     * Static, so a value set by one detail or shop request stays in place for later requests. The
     * taobaolite path never resets it, so its ad conversion uses whatever value an earlier call
     * left, or the initial empty string.
     */
    private static String recoveryId = "";

    /**
     * Returns false at the first failed precondition, in this order: the applink_sdk component is
     * configured, the SDK is present, and launching is allowed. Only after these does it look at
     * the action list.
     */
    @Override
    protected final boolean shouldHandle(RouteRequest routeRequest, AlibcTradeContext alibcTradeContext) {
        AlibcLogger.i(TAG4, "native handler execute shouldHandle");
        if (!AlibcBizUtils.assertInComponents("applink_sdk")) {
            return false;
        } else {
            boolean verifyPass = AlibcSdkManager.getInstance().verifySdkExist("applink_sdk");
            if (!verifyPass) {
                AlibcLogger.e(TAG4, "applink sdk not exist");
                return false;
            } else if (!AlibcProtocolUtils.allowLaunch()) {
                AlibcLogger.i(TAG4, "not allow launch");
                return false;
            } else {
                List<ActionDO> actionList = routeRequest.getActionList();
                if (actionList != null && actionList.size() > 0) {
                    Iterator iterator = actionList.iterator();

                    // Only the first action whose open type is "native" decides the result.
                    // Actions of other types are skipped. For example, with actions [h5,
                    // native(force=false)] and a request that is in suite, the result is false.
                    while(iterator.hasNext()) {
                        ActionDO actionDO = (ActionDO)iterator.next();
                        String openType = actionDO.getOpenType();
                        ParamDO p = actionDO.getParam();
                        if ("native".equals(openType)) {
                            if (p != null && p.getForce()) {
                                AlibcLogger.i(TAG4, "force to launch");
                                return true;
                            } else if (AlibcProtocolUtils.verifyInSuite(routeRequest)) {
                                AlibcLogger.i(TAG4, "in suite");
                                TRiverConstant.BC_LINK_CODE |= BCErrorEnum.CODE_IN_SUITE_LAUNCH.getValue();
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }

                    // The list had actions, but none of them was native.
                    return false;
                } else {
                    AlibcLogger.i(TAG4, "action list is empty");
                    // With no actions, the decision falls back to the open type in the context's
                    // show params.
                    return OpenType.Native.equals(alibcTradeContext.showParams.getOpenType());
                }
            }
        }
    }

    /**
     * Exactly one of three paths runs. detail and shop build a URL and convert it. taobaolite asks
     * the server for the client type and then converts. Any other type may parse an sclick link
     * and then routes without converting. Every handlerCallback result comes later, from the async
     * callbacks, except the invalid-URL error in the detail/shop branch.
     */
    @Override
    protected final void handle(final RouteRequest request, final AlibcTradeContext context, final HandlerCallback handlerCallback, final AlibcComponentReRenderCallback reRenderCallback) {
        AlibcLogger.i(TAG4, "native handler execute handle");
        String bizType = request.getBizType();
        final boolean isMiniapp = "miniapp".equals(request.getPageType());
        final String targetUrl = AlibcBizUtils.getTargetUrl(request);
        if (!"detail".equals(bizType) && !"shop".equals(bizType)) {
            if ("taobaolite".equals(bizType)) {
                Uri uri = Uri.parse(targetUrl);
                String itemId = uri.getQueryParameter("id");
                // An id that is not purely digits is turned into a numeric id where possible, so
                // the server lookup receives a plain item id.
                itemId = resolveItemId(itemId);
                final TBLiteJudgeBusiness tbLiteJudgeBusiness = new TBLiteJudgeBusiness();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("itemId", itemId);
                tbLiteJudgeBusiness.sendRequest(jsonObject, new NetworkRequestListener() {
                    public void onSuccess(int i, NetworkResponse networkResponse) {
                        Map<String, Object> map = networkResponse.data;
                        // The client type is switched only when the server reports exactly
                        // "taobaolite". Whatever the answer, conversion still goes ahead.
                        String clientType = map != null ? String.valueOf(map.get("data")) : null;
                        if ("taobaolite".equals(clientType)) {
                            context.showParams.setClientType(clientType);
                        }

                        NativeHandler.this.executeAdConvert(request, targetUrl, context, isMiniapp, handlerCallback, reRenderCallback);
                    }

                    public void onError(int i, NetworkResponse networkResponse) {
                        String errorCode = networkResponse.errorCode;
                        String errorMsg = networkResponse.errorMsg;
                        AlibcLogger.e(NativeHandler.TAG4, "code=" + errorCode + ", msg=" + errorMsg);
                        // A failed lookup leaves the client type as it was but still continues to
                        // the ad conversion, so the flow never stops here.
                        NativeHandler.this.executeAdConvert(request, targetUrl, context, isMiniapp, handlerCallback, reRenderCallback);
                    }
                });
            } else {
                // The sclick lookup runs only when the URL matches both the tunion patterns and
                // the sclick patterns. Any other URL goes straight to routeUrl.
                if (AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, targetUrl) && AlibcUrlCheck.regularCheck(AlibcProtocolConstant.SCLICK_URL_PATTERNS, targetUrl)) {
                    ParseSclickBusiness business = new ParseSclickBusiness();
                    JSONObject json2 = new JSONObject();
                    json2.put("floorId", "43676");
                    Map map = new HashMap();
                    map.put("invokerName", "baichuan");
                    map.put("url", targetUrl);
                    map.put("invokeType", "MTOP");
                    json2.put("variableMap", JSONObject.toJSONString(map));
                    // Both callbacks route the original target URL with isReolved false. A
                    // successful parse can only change the client type; it never changes the URL.
                    business.sendRequest(json2, new NetworkRequestListener() {
                        public void onSuccess(int i, NetworkResponse networkResponse) {
                            Map data = networkResponse.data;

                            try {
                                if (data != null) {
                                    JSONArray array = (JSONArray)data.get("resultList");
                                    if (array != null) {
                                        if (array.size() > 0) {
                                            Iterator iterator = array.iterator();

                                            while(iterator.hasNext()) {
                                                Object o = iterator.next();
                                                JSONObject json = (JSONObject)o;
                                                JSONObject param = json.getJSONObject("paramMap");
                                                // The first result whose paramMap has ut equal to
                                                // "103" switches the client type to taobaolite, and
                                                // the loop stops there. A malformed entry throws, is
                                                // caught below, and routing continues anyway.
                                                if (param != null && "103".equals(param.getString("ut"))) {
                                                    context.showParams.setClientType("taobaolite");
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception exception) {
                                AlibcLogger.e(NativeHandler.TAG4, "parse exception: " + exception);
                            }

                            NativeHandler.this.routeUrl(request, targetUrl, context, handlerCallback, reRenderCallback, isMiniapp, false);
                        }

                        public void onError(int i, NetworkResponse networkResponse) {
                            String errorCode = networkResponse.errorCode;
                            String errorMsg = networkResponse.errorMsg;
                            AlibcLogger.e(NativeHandler.TAG4, "code=" + errorCode + ", msg=" + errorMsg);
                            NativeHandler.this.routeUrl(request, targetUrl, context, handlerCallback, reRenderCallback, isMiniapp, false);
                        }
                    });
                } else {
                    this.routeUrl(request, targetUrl, context, handlerCallback, reRenderCallback, isMiniapp, false);
                }
            }
        } else {
            String clickId = "";

            try {
                // Assigned before anything else in the try, so executeAdConvert and the tracking
                // calls can read this request's id. Non-miniapp requests clear it to "".
                recoveryId = isMiniapp ? AlibcBizUtils.generateRecoverId() : "";
                // The click id stays "" unless this is a miniapp and the ad SDK is present.
                if (isMiniapp && AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                    clickId = AlibcProxy.get(IAlibcAdProxy.class).getClickId(targetUrl, true);
                }

                // Only miniapp requests add clickId and recoveryId. Others pass an empty map to
                // buildUrl.
                Map<String, String> extraMap = new HashMap(16);
                if (isMiniapp) {
                    extraMap.put("clickId", clickId);
                    extraMap.put("recoveryId", recoveryId);
                }

                String url = this.buildUrl(isMiniapp, targetUrl, bizType, extraMap);
                this.executeAdConvert(request, url, context, isMiniapp, handlerCallback, reRenderCallback);
            } catch (Exception exception) {
                AlibcLogger.e(TAG4, "found exception: " + exception.getMessage());
                // Any exception while building the URL or starting the conversion completes the
                // request with -100.
                handlerCallback.onComplete(-100, "[NativeHandler]url is invalid");
            }
        }

    }

    /**
     * Turns an item id into a string of digits where possible. For example, "12345" is returned as
     * it is. "abc" becomes "678" if analyseItemId returns 678. If the call returns null or 0, or
     * throws, the input is returned unchanged. A null or empty id yields "".
     */
    private static String resolveItemId(String itemId) {
        if (!TextUtils.isEmpty(itemId)) {
            if (itemId.matches("^\\d+$")) {
                return itemId;
            } else {
                Long aLong = 0L;

                try {
                    aLong = AlibcSecurityGuard.getInstance().analyseItemId(itemId);
                } catch (Exception exception) {
                    AlibcLogger.e(TAG4, "\u5165\u53c2itemId=" + itemId + ", \u5f02\u5e38\uff1a" + exception.getMessage());
                }

                return aLong != null && aLong != 0L ? String.valueOf(aLong) : itemId;
            }
        } else {
            return "";
        }
    }

    /**
     * Asks the ad proxy to convert the URL and always ends in routeUrl. A non-empty converted URL
     * is routed with isReolved true. An empty result or a failure routes the original URL with
     * isReolved false, which lets routeUrl still try its miniapp-to-H5 conversion.
     */
    private void executeAdConvert(final RouteRequest request, final String url, final AlibcTradeContext context, final boolean isMiniApp, final HandlerCallback handlerCallback, final AlibcComponentReRenderCallback reRenderCallback) {
        // Taken before the proxy call so that both callbacks can report how long the conversion
        // took.
        final long startTime = System.currentTimeMillis();
        AlibcProxy.get(IAlibcAdProxy.class).executeConvert(request, url, recoveryId, new CpsCommitCallback() {
            public void onSuccess(Map<String, String> map) {
                String resultUrl = map.get("url");
                String status = map.get("status");
                long costTime = System.currentTimeMillis() - startTime;
                Map<String, String> param = new HashMap();
                param.put("【方法名】", "NativeHandler@executeAdConvert");
                param.put("【入参】", "url: " + url + "\nrecoveryId: " + NativeHandler.recoveryId + "\nrequest: " + request.toString());
                param.put("【返回】", "url: " + resultUrl + "\nstatus: " + status + "\ncost: " + costTime + "ms");
                AlibcProtocolUtils.sendTraceLog(true, "baichuan", "OPEN@EXECUTE_ADCONVERT_SUCCESS", "BC_API_CALL", "执行转链", param);
                // An empty result URL counts as a soft failure. It is tracked as code_empty, and
                // routing continues with the original URL.
                if (TextUtils.isEmpty(resultUrl)) {
                    boolean isOverTime = false;
                    // The alarm is flagged true only when status is "3" and the original URL
                    // matches a tunion pattern. For example, status "3" with a non-tunion URL
                    // gives false.
                    if ("3".equals(status) && AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url)) {
                        isOverTime = true;
                    }

                    JSONObject json = new JSONObject();
                    json.put("status", status);
                    json.put("originalUrl", url);
                    json.put("bcRecoveryId", NativeHandler.recoveryId);
                    json.put("costTime", String.valueOf(costTime));
                    AlibcUserTracker.getInstance().trackAlarm(isOverTime, "taokeBiz_aliTradesdk", "code_empty", "empty url", json);
                    NativeHandler.this.routeUrl(request, url, context, handlerCallback, reRenderCallback, isMiniApp, false);
                } else {
                    JSONObject json = new JSONObject();
                    json.put("status", status);
                    json.put("originalUrl", url);
                    json.put("bcRecoveryId", NativeHandler.recoveryId);
                    json.put("resultUrl", resultUrl);
                    json.put("costTime", String.valueOf(costTime));
                    AlibcUserTracker.getInstance().trackAlarm(true, "taokeBiz_aliTradesdk", "", "", json);
                    // Routing the converted URL with isReolved true skips the miniapp-to-H5
                    // conversion in routeUrl.
                    NativeHandler.this.routeUrl(request, resultUrl, context, handlerCallback, reRenderCallback, isMiniApp, true);
                }

            }

            // The BC1006 code is attached to the trace log only. The alarm carries the code and
            // message that the proxy returned.
            public void onFail(String code, String msg) {
                long costTime = System.currentTimeMillis() - startTime;
                Map<String, String> param = new HashMap();
                param.put("【方法名】", "NativeHandler@executeAdConvert");
                param.put("【入参】", "url: " + url + "\nrecoveryId: " + NativeHandler.recoveryId + "\nrequest: " + request.toString());
                param.put("【返回】", "code: " + code + "\nmsg: " + msg + "\ncost: " + costTime + "ms");
                param.put("错误码", "BC1006");
                AlibcProtocolUtils.sendTraceLog(false, "baichuan", "OPEN@EXECUTE_EXECUTE_ADCONVERT", "BC_API_CALL", "执行转链", param);
                JSONObject json = new JSONObject();
                json.put("originalUrl", url);
                json.put("bcRecoveryId", NativeHandler.recoveryId);
                json.put("costTime", String.valueOf(costTime));
                AlibcUserTracker.getInstance().trackAlarm(false, "taokeBiz_aliTradesdk", code, msg, json);
                NativeHandler.this.routeUrl(request, url, context, handlerCallback, reRenderCallback, isMiniApp, false);
            }
        });

    }

    /**
     * Builds the open parameters from the context and opens the URL as an applink. A miniapp URL
     * that was not resolved and does not match the tunion patterns is first converted to an H5 URL
     * on the server.
     */
    private void routeUrl(final RouteRequest request, final String url, final AlibcTradeContext context, final HandlerCallback handlerCallback, final AlibcComponentReRenderCallback reRenderCallback, final boolean isMiniApp, final boolean isReolved) {
        final Map<String, Object> params = AlibcProtocolUtils.obj2Map(context.showParams, context.taokeParams, request.getBizType(), false, null);
        // The degrade type taken from the params decides, in openApplink, whether a failed launch
        // moves on to the next handler.
        final AlibcDegradeType degradeType = (AlibcDegradeType)params.get("degradeType");
        final String applinkType = AlibcProtocolUtils.getApplinkType(isReolved, isMiniApp);
        // Example: a miniapp URL with no tunion match and isReolved false is converted. The same
        // URL after a successful ad conversion (isReolved true) is opened directly.
        if (!AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url) && isMiniApp && !isReolved) {
            final long startTime = System.currentTimeMillis();
            AlibcProtocolUtils.convertUrl(url, new NetworkRequestListener() {
                public void onSuccess(int i, NetworkResponse networkResponse) {
                    String h5Url = null;
                    if (networkResponse != null) {
                        long costTime = System.currentTimeMillis() - startTime;
                        JSONObject json = new JSONObject();
                        json.put("costTime", String.valueOf(costTime));
                        json.put("bcRecoveryId", NativeHandler.recoveryId);
                        json.put("originalUrl", url);
                        AlibcUserTracker.getInstance().trackAlarm(true, "api_convertMiniappToH5_aliTradesdk", "", "", json);
                        Map<String, Object> data = networkResponse.data;
                        if (data != null) {
                            Object result = data.get("result");
                            h5Url = result == null ? null : String.valueOf(result);
                            AlibcLogger.i(NativeHandler.TAG4, "convert h5 url: " + h5Url);
                        }

                    }
                    // When the converted URL is empty, the response is null or data is
                    // null, the original URL is opened instead.
                    NativeHandler.this.openApplink(context, degradeType, applinkType, request, TextUtils.isEmpty(h5Url) ? url : h5Url, params, handlerCallback, reRenderCallback);
                }

                // On error the original URL is opened first, and the failure alarm is recorded
                // afterwards.
                public void onError(int i, NetworkResponse networkResponse) {
                    long costTime = System.currentTimeMillis() - startTime;
                    String errorCode = networkResponse.errorCode;
                    String errorMsg = networkResponse.errorMsg;
                    AlibcLogger.e(NativeHandler.TAG4, "covert fail: code = " + errorCode + ", msg = " + errorMsg);
                    NativeHandler.this.openApplink(context, degradeType, applinkType, request, url, params, handlerCallback, reRenderCallback);
                    JSONObject json = new JSONObject();
                    json.put("costTime", String.valueOf(costTime));
                    json.put("bcRecoveryId", NativeHandler.recoveryId);
                    json.put("originalUrl", url);
                    AlibcUserTracker.getInstance().trackAlarm(false, "api_convertMiniappToH5_aliTradesdk", errorCode, errorMsg, json);
                }
            });
        } else {
            this.openApplink(context, degradeType, applinkType, request, url, params, handlerCallback, reRenderCallback);
        }
    }

    /**
     * Opens the URL through the applink proxy on the context's activity. If the activity reference
     * is missing or has been collected, it returns without calling handlerCallback, so the request
     * gets no result.
     */
    private void openApplink(final AlibcTradeContext context, final AlibcDegradeType degradeType, final String applinkType, final RouteRequest request, final String url, final Map<String, Object> params, final HandlerCallback handlerCallback, final AlibcComponentReRenderCallback reRenderCallback) {
        // The shared context instance's context field is cleared on every call, before the
        // activity check.
        AlibcTradeContext.getInstance().context = null;
        if (context.mActivity == null || context.mActivity.get() == null) {
            return;
        }

        AlibcProxy.get(IAlibcApplinkProxy.class).openUrl(context.mActivity.get(), url, params, new AppLinkOpenCallback() {
            public void getLinkUrl(boolean isLaunch, String targetClient, String rawUrl, int code) {
                UserTrackUtils.sendApplinkUserTrack(context.trackParams, isLaunch, code, applinkType, -1);
                // A successful launch completes the request with the proxy's code.
                if (isLaunch) {
                    handlerCallback.onComplete(code, "call app success");
                } else {
                    // A failed launch marks the request as not launched and stores the raw URL. It
                    // then hands the request to the next handler, unless the degrade type is NONE.
                    // In that case only an error is logged, and handlerCallback is not called.
                    request.setLaunchApp(false);
                    request.setRawUrl(rawUrl);
                    if (!AlibcDegradeType.NONE.equals(degradeType)) {
                        handlerCallback.next(request, context, handlerCallback, reRenderCallback);
                    } else {
                        AlibcLogger.e(NativeHandler.TAG4, "唤端失败降级类型为NONE");
                    }
                }

                // The trace log is sent after the callback has already been made, whether or not
                // the launch succeeded.
                Map<String, String> param = new HashMap();
                param.put("【方法名】", "NativeHandler@executeApplink");
                param.put("【入参】", "url: " + url + "\nparams: " + JSON.toJSONString(params));
                param.put("【返回】", "targetClient: " + targetClient + "\ncode: " + code + "\nmsg: " + (isLaunch ? "唤端成功" : "唤端失败"));
                AlibcProtocolUtils.sendTraceLog(isLaunch, "baichuan", isLaunch ? "OPEN@EXECUTE_APPLINK_SUCCESS" : "OPEN@EXECUTE_APPLINK_FAIL", "BC_API_CALL", "执行唤端", param);
            }

            // The error code must be numeric. Otherwise Integer.parseInt throws, and onComplete is
            // never reached.
            public void supportFail(String errorCode, String errorMsg) {
                handlerCallback.onComplete(Integer.parseInt(errorCode), errorMsg);
            }
        });
    }
}
