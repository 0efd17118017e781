/*
 * Serves JavaScript bridge calls for opening external pages and native apps. execute runs three
 * gates in order (component support, then non-empty action and params with a callback, then SDK
 * presence) and then dispatches. jumpNative parses the JSON params and opens the target through
 * the applink proxy, reporting back asynchronously. pushWindow and navigateToOutside forward the
 * URL to the listeners registered with CommonListenerManager and AlibcEventManager. Failures reach
 * the page through callback.fail with a result built from an AlibcJsEnum value.
 */
package com.alibaba.alibcapplink;

import android.text.TextUtils;

import com.alibaba.alibclinkpartner.smartlink.ALSLSmartLinkSDK;
import com.alibaba.alibcprotocol.CommonListenerManager;
import com.alibaba.alibcprotocol.base.AlibcEventManager;
import com.alibaba.alibcprotocol.base.AlibcJsEnum;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.CommonListener;
import com.alibaba.alibcprotocol.base.ICommonListener;
import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.jsbridge.AlibcApiPlugin;
import com.alibaba.alibcprotocol.jsbridge.callback.AlibcJsCallback;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.baichuan.trade.common.utils.StringUtils;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class AlibcApplinkPlugin extends AlibcApiPlugin {

    static final String LOG_TAG = AlibcApplinkPlugin.class.getSimpleName();

    @Override
    public String getPluginTag() {
        return "";
    }

    @Override
    public boolean execute(String action, String params, final AlibcJsCallback callback) {

        if (!AlibcSdkManager.getInstance().supportComponent("applink_sdk")) {
            HashMap<String, Object> bcResult = new HashMap<>(16);
            // The code and message are stored on the shared FAIL constant before buildResult reads
            // it.
            AlibcJsEnum.FAIL.setCode(-200);
            AlibcJsEnum.FAIL.setMsg("applink component not support!");
            callback.fail(buildResult(AlibcJsEnum.FAIL, bcResult));
            return false;
        }

        // Checked before the SDK-presence test, so callback is known to be non-null in every
        // handler reached through the switch.
        if (TextUtils.isEmpty(params) || TextUtils.isEmpty(action) || callback == null) {
            Map<String, Object> resultMap = buildResult(AlibcJsEnum.PARAM_ERR, null);

            // With a null callback the error has nowhere to go and only false is returned.
            if (callback != null) {
                callback.fail(resultMap);
            }

            return false;
        }

        // 判断百川业务代码是否存在
        if (!AlibcSdkManager.getInstance().verifySdkExist("applink_sdk")) {
            // Reached when supportComponent passed but verifySdkExist did not; reported to the
            // page as a parameter error.
            AlibcLogger.e(LOG_TAG, "applink is not exist!");
            callback.fail(buildResult(AlibcJsEnum.PARAM_ERR, null));
            return false;
        }

        // false marks input rejected before any work starts, while the helper handlers always
        // return true, even after calling fail.
        switch (action) {
            case "navigateToOutside":
                return handleNavigateToOutside(params, callback);
            case "jumpNative":
                String type = null;
                Map<String, Object> param = null;
                String url = null;
                String linkKey = null;

                // A null result leaves every field null, which the type and param check below
                // turns into PARAM_ERR.
                Map<String, Object> paramMap = AlibcProtocolUtils.parseParams(params);
                if (paramMap != null) {
                    type = StringUtils.obj2String(paramMap.get("type"));
                    param = StringUtils.obj2MapObject(paramMap.get("param"));
                    url = StringUtils.obj2String(paramMap.get("url"));
                    linkKey = StringUtils.obj2String(paramMap.get("linkKey"));
                    StringUtils.obj2String(paramMap.get("isNeedConvert"));
                }

                // Both type and a param map are required; url and linkKey may be null.
                if (!TextUtils.isEmpty(type) && param != null) {
                    if (AlibcTradeCommon.context == null) {
                        callback.fail(buildResult(AlibcJsEnum.PARAM_ERR, null));
                        return false;
                    }
                    // The keys here match those read by AlibcApplinkUtils.buildUri: backUrl,
                    // module as the link type, clientType as the target app and Download as the
                    // degrade mode.
                    Map<String, Object> openParams = new HashMap<>(16);
                    String backUrl = AlibcApplinkUtils.getBackUrl();
                    openParams.put("backUrl", backUrl);
                    openParams.put("module", type);
                    openParams.put("clientType", linkKey);
                    openParams.put("degradeType", "Download");
                    // The open result arrives later through this callback; execute returns true as
                    // soon as the request is handed off.
                    AlibcProxy.get(IAlibcApplinkProxy.class).openUrl(AlibcTradeContext.getInstance().context, url, openParams,
                            new AppLinkOpenCallback() {
                                @Override
                                public void getLinkUrl(boolean isSuccess, String targetClient, String linkUrl, int errorCode) {
                                    if (isSuccess) {
                                        AlibcLogger.i(LOG_TAG, "");
                                        Map<String, Object> bcResult = new HashMap<>(16);
                                        // The link URL chosen by the SDK is returned to the page
                                        // as degradeUrl.
                                        bcResult.put("degradeUrl", linkUrl);
                                        callback.success(buildResult(AlibcJsEnum.SUCCESS, bcResult));
                                    } else {
                                        // The not-installed case gets its own log line, but both
                                        // cases report the same way, with the SDK error code set
                                        // on FAIL.
                                        if (errorCode == ALSLSmartLinkSDK.CODE_NOT_INSTALLED) {
                                            AlibcLogger.e(LOG_TAG, "没有安装手淘: code = " + errorCode);
                                        } else {
                                            AlibcLogger.e(LOG_TAG, "" + errorCode );
                                        }
                                        HashMap<String, Object> bcResult = new HashMap<>(16);

                                        AlibcJsEnum.FAIL.setCode(errorCode);
                                        AlibcJsEnum.FAIL.setMsg("");
                                        callback.fail(buildResult(AlibcJsEnum.FAIL, bcResult));
                                    }
                                }

                                @Override
                                public void supportFail(String errorCode, String errorMessage) {
                                    AlibcLogger.e(LOG_TAG, "code = " + errorCode + "msg = " + errorMessage);
                                }
                            });

                } else {
                    AlibcLogger.e(LOG_TAG, "解析的参数为空: type = " + type + ", param = " + param);
                    callback.fail(buildResult(AlibcJsEnum.PARAM_ERR, null));
                    return false;
                }
                return true;
            case "pushWindow":
                return handlePushWindow(params, callback);
            default:
                return true;
        }
    }

    /**
     * Reads url from the JSON params. An empty url is reported as FAIL; otherwise each non-null
     * listener in CommonListenerManager is asked to open it as "pushWindow". No success callback
     * is sent on this path, and when the parsed params give no map, nothing happens.
     */
    private boolean handlePushWindow(String params, AlibcJsCallback callback) {

        try {
            Map<String, Object> json = StringUtils.obj2MapObject(JSON.parse(params));
            if (json != null) {
                String url = StringUtils.obj2String(json.get("url"));
                if (TextUtils.isEmpty(url)) {
                    Map<String, Object> bcResult;
                    AlibcJsEnum.FAIL.setMsg("");
                    bcResult = buildResult(AlibcJsEnum.FAIL, null);
                    if (callback != null) {
                        callback.fail(bcResult);
                    }
                    return true;
                }

                Map<String, CommonListener> listenerMap = CommonListenerManager.getListenerMap();
                for (Map.Entry<String, CommonListener> entry : listenerMap.entrySet()) {
                    CommonListener listener = entry.getValue();
                    if (listener != null) {
                        listener.openUrl("pushWindow", url);
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any Throwable, including parse errors and listener failures, is turned into a FAIL
            // result instead of escaping to the bridge.
            AlibcLogger.e(LOG_TAG, "found class exception: " + throwable.getMessage());
            Map<String, Object> bcResult = null;
            AlibcJsEnum.FAIL.setMsg("");
            bcResult = buildResult(AlibcJsEnum.FAIL, null);
            if (callback != null) {
                callback.fail(bcResult);
            }
        }
        return true;
    }

    /**
     * Forwards url to each listener registered with AlibcEventManager as a "navigateToOutside"
     * event. callback.success is called once per non-null listener, so two listeners give two
     * success calls and an empty map gives none.
     */
    private boolean handleNavigateToOutside(String params, AlibcJsCallback callback) {
        Map<String, Object> bcResult;

        // Without an application context nothing is forwarded and PARAM_ERR is returned to the
        // page.
        if (AlibcTradeCommon.context == null) {
            bcResult = buildResult(AlibcJsEnum.PARAM_ERR, null);
            callback.fail(bcResult);
            return true;
        }

        try {
            Map<String, Object> json = StringUtils.obj2MapObject(JSON.parse(params));
            if (json != null) {
                String url = StringUtils.obj2String(json.get("url"));
                Map<String, Object> bcParam = new HashMap<>();
                bcParam.put("url", url);
                Map<String, ICommonListener> listenerMap = AlibcEventManager.getListenerMap();
                for (Map.Entry<String, ICommonListener> entry : listenerMap.entrySet()) {
                    ICommonListener listener = entry.getValue();
                    if (listener != null) {
                        listener.onCallback("navigateToOutside", bcParam);
                        bcResult = new HashMap<>(16);
                        callback.success(buildResult(AlibcJsEnum.SUCCESS, bcResult));
                    }
                }
            }
        } catch (Exception e) {
            // Parse or listener exceptions are only logged; the page gets no reply.
            AlibcLogger.e(LOG_TAG, "parse params exception: " + e.getMessage());
        }
        return true;
    }
}
