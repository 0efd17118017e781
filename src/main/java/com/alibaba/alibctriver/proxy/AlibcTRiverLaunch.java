/*
 * Implements the mini-app container's router hooks for leaving a page. openURL hands a URL to
 * every navigator registered in AlibcNavigateCenter unless the intercept center claims it.
 * downgrade reports the failure and then calls navigateUrl, which builds launch parameters from
 * the shared AlibcTradeContext and opens the URL through the IAlibcApplinkProxy. Mini-app URLs
 * that don't match a TUNION pattern first go through an asynchronous conversion request. Each
 * applink result goes to handleLaunchResult, which tracks the outcome and loads a download page in
 * the h5 container on failure.
 */
package com.alibaba.alibctriver.proxy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.BCErrorEnum;
import com.alibaba.alibcprotocol.TRiverConstant;
import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.container.AlibcContainerManager;
import com.alibaba.alibcprotocol.manager.AlibcInterceptCenter;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.alibaba.alibctriver.AlibcTRiver;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;
import com.alibaba.baichuan.trade.common.network.NetWorkUtils;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.ut.UserTrackUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.open.proxy.IRouterProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance fields; each method works only from its arguments and shared singletons such
 * as AlibcTradeContext and AlibcTRiver.
 */
public class AlibcTRiverLaunch implements IRouterProxy {
    private static final String TAG = AlibcTRiverLaunch.class.getSimpleName();

    public AlibcTRiverLaunch() {

    }

    @Override
    public void openURL(Context context, Page fromPage, String url, Bundle backPageParams, Bundle goPageParams) {
        // An empty or null URL is logged and dropped, so neither the intercept center nor any
        // navigator sees it.
        if (TextUtils.isEmpty(url)) {
            AlibcLogger.e(TAG, "navigateToOutside url is null");
            return;
        }
        // The intercept center is asked first, with the back-page bundle and the source tag
        // "outside". Only when it declines does navigation happen, and then each registered
        // navigator receives the same URL in list order, not just the first one.
        if (!AlibcInterceptCenter.shouldInterceptToLaunch(url, backPageParams, "outside")) {
            for (AlibcNavigateCenter.IUrlNavigate urlNavigate: AlibcNavigateCenter.getNavigateUrlList()) {
                urlNavigate.openUrl(context, url);
            }
        } else {
            // An intercepted launch sets the PAGE_INTERCEPTOR_LAUNCH bit in the shared link code
            // with OR, so bits set earlier elsewhere are kept.
            TRiverConstant.BC_LINK_CODE |= BCErrorEnum.PAGE_INTERCEPTOR_LAUNCH.getValue();
        }
    }

    @Override
    public void popToHome(Context context, Page fromPage, Bundle bundle) {
        // Only logs; nothing is navigated here.
        AlibcLogger.i(TAG, "pop to home");
    }

    @Override
    public void downgrade(final Context context, final Page fromPage, final String url, final int code) {
        AlibcLogger.e(TAG, "down grade url: " + url);
        // Both values are derived from the URL once and passed down, so navigateUrl can choose its
        // branch and build its parameters.
        final boolean miniappBooleanFromUrl = AlibcProtocolUtils.verifyMiniappUrl(url);
        final String bizType = AlibcProtocolUtils.getBizType(url);
        Map<String, String> map = new HashMap<>();
        map.put("url", url);

        final String netWorkEnv = NetWorkUtils.getNetWorkType(context);
        // The two error reports exclude each other: on a "4g" network the first is sent whatever
        // the code is, otherwise the second is sent only when code is 0. For example, code 3 on
        // wifi sends neither. Navigation below runs in every case.
        if ("4g".equals(netWorkEnv)) {
            AlibcLogger.errorLog("baichuan", "OPEN@UC_CORE_DOWNLOAD_FAIL", "BC_API_CALL", "4G环境且下载失败", map);
        } else if (code == 0) {
            AlibcLogger.errorLog("baichuan", "OPEN@UC_CORE_DOWNLOAD_FAIL", "BC_API_CALL", "UC内核下载失败", map);
        }

        navigateUrl(url, miniappBooleanFromUrl, bizType, context, fromPage, code);
    }

    private void navigateUrl(final String url, final boolean isMiniapp, final String bizType, final Context context, final Page page, final int code) {
        AlibcTradeContext tradeContext = AlibcTradeContext.getInstance();
        Bundle bundle = AlibcTRiver.getInstance().createBundle();
        // Built once from showParams, taokeParams, the biz type, the mini-app flag and a fresh
        // bundle, and captured by every callback below, so a converted URL and the original one
        // open with the same parameters.
        Map<String, Object> params = AlibcProtocolUtils.obj2Map(tradeContext.showParams, tradeContext.taokeParams, bizType, isMiniapp, bundle);

        // URLs matching a TUNION pattern go straight to the applink proxy, even when isMiniapp is
        // true.
        if (AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url)) {
            IAlibcApplinkProxy applinkProxy = AlibcProxy.get(IAlibcApplinkProxy.class);
            applinkProxy.openUrl(context, url, params, new AppLinkOpenCallback() {
                @Override
                public void getLinkUrl(boolean success, String targetClient, String linkUrl, int resultCode) {
                    // The app's start params are passed only when both the page and its app exist.
                    // Otherwise null is passed, which makes handleLaunchResult use an empty
                    // session id.
                    handleLaunchResult(success, resultCode, targetClient, context, code, page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
                }

                @Override
                public void supportFail(String code, String msg) {
                    // A support failure is only logged; handleLaunchResult is not called, so no
                    // tracking or download page follows.
                    logResult(code, msg);
                }
            });
        } else {
            if (isMiniapp) {
                // Start time for the costTime value sent with the conversion alarm on both success
                // and error.
                final long currentTimeMillis = System.currentTimeMillis();
                // Asynchronous: the URL is opened from one of the listener callbacks, not before
                // this call returns.
                AlibcProtocolUtils.convertUrl(url, new NetworkRequestListener() {
                    @Override
                    public void onSuccess(int requestNumber, NetworkResponse networkResponse) {
                        if (networkResponse != null) {
                            long costTime = System.currentTimeMillis() - currentTimeMillis;
                            Map<String, Object> dataMap = networkResponse.data;
                            if (dataMap != null) {
                                // The converted URL is read from the "result" entry; a missing
                                // entry becomes null rather than the text "null".
                                String originalUrl = dataMap.get("result") == null ? null : String.valueOf(dataMap.get("result"));
                                AlibcLogger.i(TAG, "convert转换接口返回url: " + originalUrl);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("costTime", String.valueOf(costTime));
                                jsonObject.put("originalUrl", originalUrl);

                                AlibcUserTracker.getInstance().trackAlarm(true, "api_convertMiniappToH5_aliTradesdk", "", "", jsonObject);
                                // Only a non-empty converted URL is opened. A null response, null
                                // data or empty result ends the flow with nothing opened and no
                                // launch result tracked.
                                if (!TextUtils.isEmpty(originalUrl)) {
                                    IAlibcApplinkProxy applinkProxy = AlibcProxy.get(IAlibcApplinkProxy.class);
                                    applinkProxy.openUrl(context, originalUrl, params, new AppLinkOpenCallback() {
                                        @Override
                                        public void getLinkUrl(boolean success, String targetClient, String linkUrl, int resultCode) {
                                            handleLaunchResult(success, resultCode, targetClient, context, code, page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
                                        }

                                        @Override
                                        public void supportFail(String code, String msg) {
                                            logResult(code, msg);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int requestNumber, NetworkResponse networkResponse) {
                        long costTime = System.currentTimeMillis() - currentTimeMillis;
                        AlibcLogger.e(TAG, "covert fail: code = " + networkResponse.errorCode + ", msg = " + networkResponse.errorMsg);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("costTime", String.valueOf(costTime));
                        jsonObject.put("originalUrl", url);

                        // The failure alarm carries the response's error code and message, and
                        // then the original, unconverted URL is opened.
                        AlibcUserTracker.getInstance().trackAlarm(false, "api_convertMiniappToH5_aliTradesdk", networkResponse.errorCode, networkResponse.errorMsg, jsonObject);
                        IAlibcApplinkProxy applinkProxy = AlibcProxy.get(IAlibcApplinkProxy.class);
                        applinkProxy.openUrl(context, url, params, new AppLinkOpenCallback() {
                            @Override
                            public void getLinkUrl(boolean success, String targetClient, String linkUrl, int resultCode) {
                                handleLaunchResult(success, resultCode, targetClient, context, code, page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
                            }

                            @Override
                            public void supportFail(String code, String msg) {
                                logResult(code, msg);
                            }
                        });
                    }
                });
            } else {
                // Neither a TUNION link nor a mini-app URL: the URL is opened as it is.
                IAlibcApplinkProxy applinkProxy = AlibcProxy.get(IAlibcApplinkProxy.class);
                applinkProxy.openUrl(context, url, params, new AppLinkOpenCallback() {
                    @Override
                    public void getLinkUrl(boolean success, String targetClient, String linkUrl, int resultCode) {
                        handleLaunchResult(success, resultCode, targetClient, context, code, page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
                    }

                    @Override
                    public void supportFail(String code, String msg) {
                        logResult(code, msg);
                    }
                });
            }

        }
    }

    /**
     * code is the applink result and beforeCode is the downgrade code; both are tracked on every
     * call. On failure a download page loads in the h5 container. targetClient "tmall" picks the
     * Tmall page, and any other value, null included, picks the Taobao page.
     */
    private void handleLaunchResult(boolean success, int code, String targetClient, Context context, int beforeCode, Bundle bundle) {
        // The tracked error message is always empty; only the success flag and the two codes vary
        // between calls.
        String errorMsg = "";
        UserTrackUtils.sendApplinkUserTrack(null, success, code, errorMsg, beforeCode);
        if (success) {
            AlibcLogger.i(TAG, "launch app success");
        } else {
            AlibcLogger.e(TAG, "launch app fail: code = " + code);
            if ("tmall".equals(targetClient)) {
                // The caller's context is stored on the shared trade context before the container
                // loads, in both branches.
                AlibcTradeContext.getInstance().context = context;
                // The session id comes from the start params bundle, or is empty when no bundle
                // was passed.
                AlibcContainerManager.loadUrl("h5", "https://pages.tmall.com/wow/mit/act/download", bundle != null ? bundle.getString("sessionId") : "");
            } else {
                AlibcTradeContext.getInstance().context = context;
                AlibcContainerManager.loadUrl("h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", bundle != null ? bundle.getString("sessionId") : "");
            }
        }
    }

    /**
     * Only logs the code and message passed to supportFail.
     */
    private void logResult(String code, String msg) {
        AlibcLogger.i(TAG, "code = " + code + ", msg = " + msg);
    }
}
