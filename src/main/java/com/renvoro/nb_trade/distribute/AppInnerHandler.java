/*
 * Final routing step, which opens a link inside the host app. For launch requests it builds a
 * container URL with buildUrl, then takes one of three paths. It loads the URL directly, or first
 * runs it through an ad-proxy conversion on a background executor (detail and shop business
 * types), or loads it as a miniapp with a freshly generated recovery id. Each path reports to the
 * HandlerCallback and sends tracking. Requests that are not launches open the raw URL in
 * AlibcDefaultActivity from whichever activity the trade context still holds. prepareBizParams
 * copies the context's extra parameters into the map used for URL assembly and may write a
 * recovery id back into them.
 */
package com.renvoro.nb_trade.distribute;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.callback.CpsCommitCallback;
import com.alibaba.alibcprotocol.container.AlibcContainerManager;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.proxy.IAlibcAdProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.executor.ExecutorType;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.AlibcDefaultActivity;
import com.renvoro.nb_trade.utils.AlibcBizUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 应用内跳转
 */
public class AppInnerHandler extends BaseHandler {

    static final String TAG2 = "a";
    /**
     * Shared across every call and read later from the conversion callbacks on another thread. It
     * is non-empty only for miniapp pages and reset to empty otherwise.
     */
    static String recoveryId = "";

    /**
     * Always accepts, so any request that reaches this handler stops here and is not passed on.
     */
    @Override
    protected final boolean shouldHandle(RouteRequest routeRequest, AlibcTradeContext context) {
        AlibcLogger.i(TAG2, "appInner handler execute shouldHandle");
        return true;
    }

    @Override
    protected final void handle(final RouteRequest routeRequest, final AlibcTradeContext context, final HandlerCallback callback, final AlibcComponentReRenderCallback reRenderCallback) {
        AlibcLogger.i(TAG2, "appInner handler execute handle");

        final String pageType = routeRequest.getPageType();
        final String bizType = routeRequest.getBizType();
        final String url = routeRequest.getRawUrl();
        // Only launch requests build a container URL; the else branch opens the raw URL directly.
        if (routeRequest.isLaunchApp()) {   // app内打开
            boolean isMiniApp = "miniapp".equals(pageType);
            if (isMiniApp) {
                recoveryId = AlibcBizUtils.generateRecoverId();
            } else {
                recoveryId = "";
            }
            // For miniapps this also stores the new recovery id into the context's own extra
            // params.
            final Map<String, String> map = prepareBizParams(context, recoveryId);
            AlibcBizParams srcBizParams = context.bizParams;
            Map<String, String> ext = null;
            String linkType = "";
            // linkType stays empty unless both bizParams and its extra params exist. Only the
            // miniapp branch uses it.
            if (srcBizParams != null && (ext = srcBizParams.getExtParams()) != null) {
                linkType = ext.get("link_type");
            }
            try {
                // Any exception thrown in this block, including one from buildUrl, is reported to
                // the callback as code -100.
                String container_url = buildUrl(isMiniApp, url, bizType, map);

                Map<String, Object> extParams = routeRequest.getExtParams();
                long cost = 0L;
                if (extParams != null) {
                    // cost is the milliseconds elapsed since the startTime held in the request's
                    // extra params. It stays 0 without extra params and is only used by the
                    // miniapp tracking below.
                    cost = System.currentTimeMillis() - ((Long) extParams.get("startTime"));
                }

                if (!isMiniApp) {
                    // 是否转链
                    if (!"detail".equals(bizType) && !"shop".equals(bizType)) {
                        callback.onComplete(4000, "");
                        AlibcContainerManager.loadUrl(routeRequest, pageType, container_url, recoveryId);
                    } else {
                        final String finalContainerUrl = container_url;
                        // The conversion runs on the NORMAL executor, so handle returns before the
                        // callback is completed on this path.
                        ExecutorManager.getTaskExecutor(ExecutorType.NORMAL).execute(new Runnable() {
                            @Override
                            public void run() {
                                final long startTime = System.currentTimeMillis();
                                AlibcProxy.get(IAlibcAdProxy.class).executeConvert(routeRequest, finalContainerUrl, recoveryId, new CpsCommitCallback() {
                                    @Override
                                    public void onSuccess(Map<String, String> params) {
                                        long costTime = System.currentTimeMillis() - startTime;
                                        String resultUrl = params.get("url");
                                        String statusStr = params.get("status");
                                        AlibcLogger.i(TAG2, "convert success: url = " + resultUrl + ", status = " + statusStr);
                                        callback.onComplete(4000, "");
                                        if (TextUtils.isEmpty(resultUrl)) {
                                            // The empty-URL alarm counts as success only when
                                            // status is "3" and the original URL matches the union
                                            // URL patterns. For example, status "2" always records
                                            // a failure.
                                            boolean status = "3".equals(statusStr) && AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, finalContainerUrl);
                                            JSONObject errorProperty = new JSONObject();
                                            errorProperty.put("status", statusStr);
                                            errorProperty.put("originalUrl", finalContainerUrl);
                                            errorProperty.put("bcRecoveryId", recoveryId);
                                            errorProperty.put("costTime", String.valueOf(costTime));
                                            AlibcUserTracker.getInstance().trackAlarm(status, "taokeBiz_aliTradesdk", "code_empty", "empty url", errorProperty);
                                            // With no converted URL the original container URL is
                                            // loaded, so the page still opens.
                                            AlibcContainerManager.loadUrl(routeRequest, pageType, finalContainerUrl, recoveryId);
                                        } else {
                                            JSONObject successProperty = new JSONObject();
                                            successProperty.put("status", statusStr);
                                            successProperty.put("originalUrl", finalContainerUrl);
                                            successProperty.put("bcRecoveryId", recoveryId);
                                            successProperty.put("resultUrl", resultUrl);
                                            successProperty.put("costTime", String.valueOf(costTime));
                                            AlibcUserTracker.getInstance().trackAlarm(true, "taokeBiz_aliTradesdk", "", "", successProperty);
                                            // The converted URL replaces the original one.
                                            AlibcContainerManager.loadUrl(routeRequest, pageType, resultUrl, recoveryId);
                                        }
                                    }

                                    @Override
                                    public void onFail(String code, String msg) {
                                        long costTime = System.currentTimeMillis() - startTime;
                                        AlibcLogger.e(TAG2, "union convert fail: code = " + code + ", msg = " + msg);
                                        JSONObject errorProperty = new JSONObject();
                                        errorProperty.put("originalUrl", finalContainerUrl);
                                        errorProperty.put("bcRecoveryId", recoveryId);
                                        errorProperty.put("costTime", String.valueOf(costTime));
                                        AlibcUserTracker.getInstance().trackAlarm(false, "taokeBiz_aliTradesdk", code, msg, errorProperty);
                                        // A failed conversion still reports -1 to the callback and
                                        // then loads the unconverted URL.
                                        callback.onComplete(-1, "[AppInnerHandler]" + msg);
                                        AlibcContainerManager.loadUrl(routeRequest, pageType, finalContainerUrl, recoveryId);
                                    }
                                });
                            }
                        });
                    }
                } else {    // miniapp
                    // For triver_card links the route callback is not completed here. The
                    // container gets the reRenderCallback instead, and no recovery id is passed.
                    if (!TextUtils.isEmpty(linkType) && "triver_card".equals(linkType)) {   // 直接提供triver的卡片容器
                        AlibcContainerManager.loadUrl(pageType, container_url, reRenderCallback);
                    } else {
                        callback.onComplete(4000, "");
                        AlibcContainerManager.loadUrl(routeRequest, pageType, container_url, recoveryId);
                    }
                    // Tracking runs for both miniapp branches, with cost in milliseconds and the
                    // recovery id.
                    AlibcLogger.i(TAG2, "cost of load miniapp url: " + cost + "ms");
                    JSONObject bizParams = new JSONObject();
                    JSONObject doubleParams = new JSONObject();
                    bizParams.put("bcRecoveryId", recoveryId);
                    doubleParams.put("costTime", cost);
                    AlibcUserTracker.getInstance().trackStat("url_miniappLoad_aliTradesdk", bizParams, doubleParams); //性能指标
                }
            } catch (Exception e) {
                AlibcLogger.e(TAG2, "found exception: " + e.getMessage());
                callback.onComplete(-100, "[AppInnerHandler]url is invalid");
            }

        } else {
            // Completion is reported before the activity lookup, so 4000 is sent even when the URL
            // is empty or no activity is found.
            callback.onComplete(4000, "");
            if (!TextUtils.isEmpty(url)) {
                AlibcTradeContext tradeContext = AlibcTradeContext.getInstance();
                // Clears the context field on the shared trade context singleton, not on the
                // context passed in.
                tradeContext.context = null;
                Activity page = null;
                // mActivity is preferred; mRawActivity is consulted only when the first yields
                // null.
                if (context.mActivity != null) {
                    page = context.mActivity.get();
                }
                if (page == null) {
                    if (context.mRawActivity != null) {
                        page = context.mRawActivity.get();
                    }
                }
                if (page != null) {
                    AlibcLogger.i(TAG2, "load webview page");
                    Intent intent = new Intent(page, AlibcDefaultActivity.class);
                    intent.putExtra("loadUrl", url);

                    if (routeRequest != null) {
                        final Map<String, Object> extParams = routeRequest.getExtParams();
                        if (extParams != null) {
                            final String disableNav = String.valueOf(extParams.get("disableNav"));
                            if (!TextUtils.isEmpty(disableNav)) {
                                intent.putExtra("disableNav", disableNav);
                            }
                        }
                    }
                    page.startActivity(intent);
                }
            }
        }

    }

    /**
     * Returns a copy of the non-empty extra params for URL building. When bizParams exists and
     * recoveryId is non-empty, recoveryId is first written into the caller's own extra map, so it
     * is copied too; entries with an empty key or value are skipped. When bizParams is null, a new
     * one holding only recoveryId (even if empty) is attached to the context, yet the returned map
     * stays empty.
     */
    private static Map<String, String> prepareBizParams(AlibcTradeContext context, String recoveryId) {
        final Map<String, String> map = new HashMap<>(16);
        if (context.bizParams != null) {
            final Map<String, String> ext = context.bizParams.getExtParams();
            if (ext != null) {
                if (!TextUtils.isEmpty(recoveryId)) {
                    ext.put("recoveryId", recoveryId);
                }
                for (Map.Entry<String, String> entry : ext.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    map.put(key, value);
                }
            }
        } else {
            context.bizParams = new AlibcBizParams();
            Map<String, String> ext = new HashMap<>();
            ext.put("recoveryId", recoveryId);
            context.bizParams.setExtParams(ext);
        }
        return map;
    }

}
