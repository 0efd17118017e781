/*
 * Exposes bridge actions that mini-app pages call for login state, per-launch business parameters,
 * link conversion, app launching and a per-app config fetch. Page-scoped state travels through the
 * App's start params, chiefly the nested "triverOverParams" bundle that tbSetBizParam writes and
 * that tbGetBizParam, resolveRecoveryId callers and buildOpenParams read. A jump runs
 * tbJumpNative, sometimes a remote lookup, then executeAdConvert on a background executor, then
 * routeUrl (which may first turn a mini-app URL into H5), then openApplink, and finally
 * handleApplinkResult answers the bridge. tbRebate shares the conversion step but answers with the
 * converted URL instead of opening it. getAlibcSuiteConfig stores its result on the App so repeat
 * calls skip the network.
 */
package com.alibaba.alibctriver.extensions;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.BCErrorEnum;
import com.alibaba.alibcprotocol.TRiverConstant;
import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.business.ParseSclickBusiness;
import com.alibaba.alibcprotocol.business.TBLiteJudgeBusiness;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.callback.CpsCommitCallback;
import com.alibaba.alibcprotocol.container.AlibcContainerManager;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.MiscDO;
import com.alibaba.alibcprotocol.route.proxy.IAlibcAdProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcLoginProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.alibaba.alibctriver.utils.PreloadUtils;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.ut.UserTrackUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;
import com.alibaba.triver.utils.PageUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @desc: AlibcBridge 扩展
 */
public class AlibcBridgeExtension implements BridgeExtension {
    /**
     * Log tag shared by every log line of this extension, equal to the simple class name.
     */
    private final static String TAG = AlibcBridgeExtension.class.getSimpleName();
    /**
     * Answers {"isLogin": boolean} from the login proxy when the "login_sdk" component is
     * registered, otherwise error -1; the proxy is only consulted after that component check
     * passes.
     */
    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void tbIsLogin(@BindingCallback BridgeCallback callback) {
        if (AlibcSdkManager.getInstance().verifySdkExist("login_sdk")) {
            boolean isLogin = AlibcProxy.get(IAlibcLoginProxy.class).isLogin();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isLogin", isLogin);
            callback.sendBridgeResponse(new BridgeResponse(jsonObject));
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "login sdk not exits"));
        }
    }

    /**
     * Opens the login UI through the login proxy and answers asynchronously from its callback:
     * userId and nick on success, the proxy's own code and message on failure. Without "login_sdk"
     * it answers error -1 at once. The callback parameter is final so the anonymous listener can
     * capture it.
     */
    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void tbLogin(@BindingCallback final BridgeCallback callback) {
        if (AlibcSdkManager.getInstance().verifySdkExist("login_sdk")) {
            AlibcProxy.get(IAlibcLoginProxy.class).showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(String userId, String nick) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId", userId);
                    jsonObject.put("nick", nick);
                    callback.sendBridgeResponse(new BridgeResponse(jsonObject));
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.sendBridgeResponse(new BridgeResponse.Error(code, msg));
                }
            });
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "login sdk not exits"));
        }
    }

    /**
     * Logs out through the login proxy; success answers plain SUCCESS and discards the openId and
     * nickName passed back, failure passes the proxy's code and message through newError.
     */
    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void tbLogout(@BindingCallback final BridgeCallback callback) {
        if (AlibcSdkManager.getInstance().verifySdkExist("login_sdk")) {
            AlibcProxy.get(IAlibcLoginProxy.class).logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(String openId, String nickName) {
                    callback.sendBridgeResponse(BridgeResponse.SUCCESS);

                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.sendBridgeResponse(BridgeResponse.newError(code, msg));
                }
            });
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "login sdk not exits"));
        }
    }

    /**
     * Returns every entry of the "triverOverParams" bundle as a flat JSON object of strings.
     * Values go through String.valueOf, so a stored number 5 becomes "5", and entries with an
     * empty key or null value are dropped. With no page, App or bundle the answer is an empty
     * object rather than an error.
     */
    @ThreadType(ExecutorType.SYNC)
    @ActionFilter
    public void tbGetBizParam(@BindingCallback BridgeCallback callback, @BindingNode(Page.class) Page page) {
        Bundle bundle = getTriverParams(page);
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            Set<String> sets = bundle.keySet();
            if (sets != null && sets.size() > 0) {
                for (String key : sets) {
                    Object obj = bundle.get(key);
                    if (!TextUtils.isEmpty(key) && obj != null) {
                        jsonObject.put(key, String.valueOf(obj));
                    }
                }
            }
        }
        callback.sendBridgeResponse(new BridgeResponse(jsonObject));
    }

    /**
     * Hands name and content to every listener currently in EventCenter.listenerSet, synchronously
     * on the calling thread, then always answers SUCCESS; a null set means nobody is notified but
     * the call still succeeds.
     */
    @ThreadType(ExecutorType.SYNC)
    @ActionFilter
    public void bcNotify(@BindingParam(name = "name")String name, @BindingParam(name = "content")Object content, @BindingCallback BridgeCallback callback) {
        Set<EventCenter.NotifyListener> availableNotifyListeners = EventCenter.listenerSet;
        if (availableNotifyListeners != null) {
            for (EventCenter.NotifyListener notifyListener : availableNotifyListeners) {
                notifyListener.onNotify(name, content);
            }
        }
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }
    /**
     * Merges params into the page's "triverOverParams" bundle and writes it back into the App
     * start params, so later getTriverParams calls, tbGetBizParam and buildOpenParams for mini-app
     * URLs see the new values. Existing keys are overwritten, while entries with an empty key or
     * empty value are skipped rather than clearing a key. A null params map is rejected with error
     * -1 before anything is touched.
     */
    @ThreadType(ExecutorType.SYNC)
    @ActionFilter
    public void tbSetBizParam(@BindingCallback BridgeCallback callback, @BindingNode(Page.class) Page page, @BindingParam(name = "params") Map<String, String> params) {
        if (params == null) {
            AlibcLogger.e(TAG, "params is empty");
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "params is empty"));
            return;
        }
        Bundle bundle = getTriverParams(page);
        // The first call finds no nested bundle and creates one here, which is why the bundle is
        // always put back below.
        if (bundle == null) {
            bundle = new Bundle();
        }
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                bundle.putString(key, value);
            }
        }
        // Page and its App must be non-null here, because unlike getTriverParams this line
        // dereferences them directly.
        page.getApp().getStartParams().putBundle("triverOverParams", bundle);
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Answers {"url": pageUrl}; the literal text "null" is treated like an empty URL and answered
     * with INVALID_PARAM.
     */
    @ThreadType(ExecutorType.SYNC)
    @ActionFilter
    public void bcGetPageUrl(@BindingNode(Page.class) Page page,  @BindingCallback BridgeCallback callback) {
        String pageUrl = PageUtils.getPageUrl(page);
        if (TextUtils.isEmpty(pageUrl) || "null".equals(pageUrl)) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
        } else {
            JSONObject data = new JSONObject();
            data.put("url", pageUrl);
            callback.sendBridgeResponse(new BridgeResponse(data));
        }
    }

    /**
     * Converts the current page URL for rebate tracking without navigating. Only "detail" and
     * "shop" biz types are accepted; the answer comes later from executeAdConvertForRebate and
     * carries the converted URL, the click id and an ext payload.
     */
    @ThreadType(ExecutorType.SYNC)
    @ActionFilter
    public void tbRebate(@BindingNode(Page.class) Page page, @BindingCallback BridgeCallback callback) {
        String pageUrl = PageUtils.getPageUrl(page);
        if (TextUtils.isEmpty(pageUrl) || "null".equals(pageUrl)) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }

        boolean isMiniapp = AlibcProtocolUtils.verifyMiniappUrl(pageUrl);
        String bizType = AlibcProtocolUtils.getBizType(pageUrl);
        Bundle bundle = getTriverParams(page);
        if ("detail".equals(bizType) || "shop".equals(bizType)) {
            try {
                // pageUrl is passed as "", so a non-mini-app URL never parses its own recoveryId
                // and falls back to the bundle value, while a mini-app URL is parsed for its
                // "recoveryId" parameter first.
                String recoveryId = resolveRecoveryId(bundle, isMiniapp, pageUrl, "");
                // getClickId yields "" for non-mini-app URLs, and appendClickIdToUrl then returns
                // the URL unchanged.
                String clickId = getClickId(isMiniapp, pageUrl);
                String convertUrl = appendClickIdToUrl(isMiniapp, clickId, pageUrl);

                // Without the ad component no conversion can run, so this path answers an error
                // instead of routing the original URL as tbJumpNative does.
                if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                    executeAdConvertForRebate(callback, isMiniapp, bizType, convertUrl,
                            recoveryId, clickId);
                } else {
                    callback.sendBridgeResponse(new BridgeResponse.Error(-1, "ad component not exist"));
                }
            } catch (Exception e) {
                // Any exception from id lookup or URL reassembly is answered as error -1 carrying
                // the exception's message.
                AlibcLogger.e(TAG, "[BridgeExtension]url is invalid");
                callback.sendBridgeResponse(new BridgeResponse.Error(-1, e.getMessage()));
            }
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "url is not shop or detail"));
        }
    }

    /**
     * Looks up the click id for any URL; a URL that is not a mini-app URL gets {"clickId": ""}
     * because getClickId only asks the ad proxy for mini-app URLs. Exceptions from the proxy
     * become error -1.
     */
    @ThreadType(ExecutorType.SYNC)
    @ActionFilter
    public void bcGetClickId(@BindingParam(name = "url")String url, @BindingCallback BridgeCallback callback) {
        boolean isMiniappType = AlibcProtocolUtils.verifyMiniappUrl(url);
        try {
            String clickId = getClickId(isMiniappType, url);
            callback.sendBridgeResponse(BridgeResponse.newValue("clickId", clickId));
        } catch (Exception e) {
            AlibcLogger.e(TAG, "get clickId fail: " +e.getMessage());
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "get clickId exception"));
        }
    }

    /**
     * Hands url and params to the ad proxy's commitTaokeInfo and answers with the returned string
     * map as JSON, copied into a HashMap first. An empty url is rejected before the proxy is
     * called; a proxy failure is answered with a generic error -1 while the real code and message
     * go only to the log.
     */
    @ThreadType(ExecutorType.SYNC)
    @ActionFilter
    public void bcConvertUrl(@BindingParam(name = "url") String url, @BindingParam(name = "params") Map<String, String> params, @BindingCallback BridgeCallback callback) {
        if (TextUtils.isEmpty(url)) {
            AlibcLogger.e(TAG, "url is empty");
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "url is empty"));
            return;
        }
        AlibcProxy.get(IAlibcAdProxy.class).commitTaokeInfo(url, params, new CpsCommitCallback() {
            @Override
            public void onSuccess(Map<String, String> data) {
                JSONObject jsonObject = new JSONObject(new HashMap<>(data));
                callback.sendBridgeResponse(new BridgeResponse(jsonObject));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                AlibcLogger.e(TAG, "json parse exception: code = " + errorCode + ", msg = " + errorMsg);
                callback.sendBridgeResponse(new BridgeResponse.Error(-1, "convert service call fail"));
            }
        });
    }

    /**
     * Asks the remote TBLiteJudgeBusiness request which app type serves itemId and answers
     * {"appType": value} through sendJSONResponse. The value is String.valueOf of the body's
     * "data" entry, so a missing entry gives the text "null" and a null body gives "". An empty or
     * "null" itemId is rejected with INVALID_PARAM before any request, and a request error is
     * answered with code -1001.
     */
    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void getApplinkKey(@BindingNode(Page.class) final Page page, @BindingParam(name = "itemId") final String itemId, @BindingCallback final BridgeCallback callback) {
        AlibcLogger.i(TAG, "itemId=" + itemId);

        if (!TextUtils.isEmpty(itemId) && !"null".equals(itemId)) {

            TBLiteJudgeBusiness business = new TBLiteJudgeBusiness();
            JSONObject param = new JSONObject();
            param.put("itemId", itemId);
            business.sendRequest(param, new NetworkRequestListener() {
                @Override
                public void onSuccess(int i, NetworkResponse networkResponse) {
                    Map<String, Object> body = networkResponse.data;
                    JSONObject data = new JSONObject();
                    data.put("appType", body != null ? String.valueOf(body.get("data")) : "");
                    callback.sendJSONResponse(data);
                }

                @Override
                public void onError(int i, NetworkResponse networkResponse) {
                    Map<String, Object> body = networkResponse.data;
                    callback.sendBridgeResponse(new BridgeResponse.Error(-1001, "获取唤端类型为空"));
                }
            });
        } else {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
        }
    }


    /**
     * Opens url in an external app, choosing a path by the URL's biz type. "shop" and "detail"
     * URLs get a click id and, when the ad component exists, a conversion before routing;
     * "taobaolite" URLs first query the app type for their item id; any other URL is checked
     * against the sclick patterns and may be resolved remotely to choose the link key. Each path
     * that does not throw ends in routeUrl, which answers the bridge.
     */
    @ThreadType(ExecutorType.SYNC)
    @ActionFilter
    public void tbJumpNative(@BindingNode(Page.class) Page page, @BindingParam(name = "url") String url, @BindingParam(name = "linkKey") String linkKey, @BindingCallback BridgeCallback callback) {
        AlibcLogger.i(TAG, "linkKey = " + linkKey + ", url = " + url);
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
        } else {
            // The current page URL only serves as the recoveryId source for non-mini-app targets;
            // the target url itself is what gets classified.
            final String pageUrl = PageUtils.getPageUrl(page);
            final boolean isMiniapp = AlibcProtocolUtils.verifyMiniappUrl(url);
            final String bizType = AlibcProtocolUtils.getBizType(url);
            Bundle bundle = getTriverParams(page);
            // May be null when the page or its App context is missing; it is passed on unchecked
            // to the applink proxy.
            final Context context = getContext(page);

            // Resolved once, before any branch, so every asynchronous callback below reuses the
            // same value.
            final String recoveryId = resolveRecoveryId(bundle, isMiniapp, url, pageUrl);

            if ("shop".equals(bizType) || "detail".equals(bizType)) {
                try {
                    // If appendClickId throws, only the log line in the catch below runs and no
                    // routing is attempted.
                    String convertUrl = appendClickId(isMiniapp, url, bizType);
                    if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                        executeAdConvert(callback, isMiniapp, bizType, convertUrl, recoveryId, context, linkKey, page);
                    } else {
                        // Without the ad component the original url, not convertUrl, is routed,
                        // with isConverted false.
                        routeUrl(url, context, callback, isMiniapp, false, bizType, linkKey, page, recoveryId);
                    }
                } catch (Exception e) {
                    AlibcLogger.e(TAG, "found exception: " + e.getMessage());
                }
            } else if ("taobaolite".equals(bizType)) {
                try {
                    Uri uri = Uri.parse(url);
                    String itemId = uri.getQueryParameter("id");
                    // The "id" query parameter goes through PreloadUtils.normalizeItemId before it
                    // is sent as itemId.
                    itemId = PreloadUtils.normalizeItemId(itemId);

                    TBLiteJudgeBusiness business = new TBLiteJudgeBusiness();
                    JSONObject param = new JSONObject();
                    param.put("itemId", itemId);
                    business.sendRequest(param, new NetworkRequestListener() {
                        @Override
                        public void onSuccess(int i, NetworkResponse networkResponse) {
                            try {
                                Map<String, Object> body = networkResponse.data;
                                // A null body gives a null link key and a body without "data"
                                // gives the text "null"; either value replaces the caller's
                                // linkKey.
                                String resultLinkKey = body != null ? String.valueOf(body.get("data")) : null;
                                // Both branches run the same conversion and routing with the
                                // response's link key; only the value held in resultLinkKey
                                // differs between them.
                                if ("taobaolite".equals(resultLinkKey)) {
                                    String convertUrl = appendClickId(isMiniapp, url, bizType);

                                    if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                                        executeAdConvert(callback, isMiniapp, bizType, convertUrl, recoveryId, context, resultLinkKey, page);
                                    } else {
                                        routeUrl(url, context, callback, isMiniapp, false, bizType, resultLinkKey, page, recoveryId);
                                    }
                                } else {
                                    String convertUrl = appendClickId(isMiniapp, url, bizType);

                                    if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                                        executeAdConvert(callback, isMiniapp, bizType, convertUrl, recoveryId, context, resultLinkKey, page);
                                    } else {
                                        routeUrl(url, context, callback, isMiniapp, false, bizType, resultLinkKey, page, recoveryId);
                                    }
                                }
                            } catch (Exception e) {
                                AlibcLogger.e(TAG, "found exception: " + e);
                            }
                        }

                        @Override
                        public void onError(int i, NetworkResponse networkResponse) {
                            // On request failure the caller's own linkKey is used and conversion
                            // proceeds as if the lookup had not run.
                            String errorCode = networkResponse.errorCode;
                            String errorMsg = networkResponse.errorMsg;
                            AlibcLogger.e(TAG, "code=" + errorCode + ", msg=" + errorMsg);
                            try {
                                String convertUrl = appendClickId(isMiniapp, url, bizType);

                                if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                                    executeAdConvert(callback, isMiniapp, bizType, convertUrl, recoveryId, context, linkKey, page);
                                } else {
                                    routeUrl(url, context, callback, isMiniapp, false, bizType, linkKey, page, recoveryId);
                                }
                            } catch (Exception e) {
                                AlibcLogger.e(TAG, "found exception: " + e);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                // URLs matching the sclick patterns go to ParseSclickBusiness so the response can
                // decide the link key; all other URLs are routed directly with the caller's
                // linkKey.
                boolean isSclick = AlibcUrlCheck.regularCheck(AlibcProtocolConstant.SCLICK_URL_PATTERNS, url);

                if (isSclick) {
                    ParseSclickBusiness business = new ParseSclickBusiness();
                    JSONObject param = new JSONObject();
                    param.put("floorId", "43676");
                    Map<String, Object> variableMap = new HashMap<>();
                    variableMap.put("invokerName", "baichuan");
                    if (url.startsWith("https") || url.startsWith("http")) {
                        variableMap.put("url", url);
                    } else {
                        variableMap.put("url", "https:" + url);
                    }
                    variableMap.put("invokeType", "MTOP");
                    // The variable map is serialized to a JSON string and sent as a single
                    // parameter, not as a nested object.
                    String variableString = JSONObject.toJSONString(variableMap);
                    param.put("variableMap", variableString);
                    business.sendRequest(param, new NetworkRequestListener() {
                        @Override
                        public void onSuccess(int i, NetworkResponse networkResponse) {
                            Map<String, Object> body = networkResponse.data;
                            // Defaults to the caller's linkKey, so a null body, an empty list or a
                            // parse failure still routes with it.
                            String resultLinkKey = linkKey;
                            if (body != null) {
                                try {
                                    // The first entry whose paramMap has "ut" equal to "103"
                                    // switches the link key to "taobaolite" and ends the scan; a
                                    // cast failure from an unexpected shape is caught below and
                                    // keeps the current key.
                                    JSONArray resultList = (JSONArray)body.get("resultList");
                                    if (resultList != null && resultList.size() > 0) {
                                        for (Object object : resultList) {
                                            JSONObject jsonObject = (JSONObject) object;
                                            JSONObject paramMap = jsonObject.getJSONObject("paramMap");
                                            if (paramMap != null && "103".equals(paramMap.getString("ut"))) {
                                                resultLinkKey = "taobaolite";
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AlibcLogger.e(TAG, "parse exception: " + e);
                                }
                            }
                            // Sclick URLs are always routed unconverted; the remote call only
                            // affects which link key is used.
                            routeUrl(url, context, callback, isMiniapp, false, bizType, resultLinkKey, page, recoveryId);
                        }

                        @Override
                        public void onError(int i, NetworkResponse networkResponse) {
                            String errorCode = networkResponse.errorCode;
                            String errorMsg = networkResponse.errorMsg;
                            AlibcLogger.e(TAG, "code=" + errorCode + ", msg=" + errorMsg);
                            routeUrl(url, context, callback, isMiniapp, false, bizType, linkKey, page, recoveryId);
                        }
                    });
                } else {
                    routeUrl(url, context, callback, isMiniapp, false, bizType, linkKey, page, recoveryId);
                }
            }

        }
    }

    /**
     * Offers url to each navigator registered in AlibcNavigateCenter, in list order; the first
     * whose openUrl returns true ends the call with an "info" response. If none accepts, the URL
     * is loaded in the container's "h5" view with the "thirdWebView" type and this launch's
     * sessionId, and SUCCESS is answered right after the load is requested.
     */
    @ThreadType(ExecutorType.SYNC)
    @ActionFilter
    public void bcNavigateToOutside(@BindingNode(Page.class) Page page, @BindingParam(name = "url") String url, @BindingCallback BridgeCallback callback) {
        Context context = getContext(page);
        for (AlibcNavigateCenter.IUrlNavigate urlNavigate : AlibcNavigateCenter.getNavigateUrlList()) {
            boolean isNavigateSuccess = urlNavigate.openUrl(context, url);
            if (isNavigateSuccess) {
                AlibcLogger.i(TAG, "url load by third app");
                callback.sendBridgeResponse(new BridgeResponse.NamedValue("info", "url load by third app"));
                return;
            }
        }
        AlibcLogger.i(TAG, "url load by default webview");
        // Stays "" when the page, App or start params are absent; if the bundle lacks the key,
        // getString returns null and that null is passed to loadUrl.
        String sessionId = "";
        Bundle bundle = null;
        if (page != null && page.getApp() != null) {
            bundle = page.getApp().getStartParams();
        }
        if (bundle != null) {
            sessionId = bundle.getString("sessionId");
        }
        AlibcContainerManager.loadUrl("h5", url, sessionId, "thirdWebView", context);
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Picks the recoveryId for a conversion: a mini-app url is parsed for its own "recoveryId"
     * parameter, otherwise a non-empty pageUrl is parsed. If that gives nothing, the bundle's
     * "recoveryId" is used through String.valueOf, so an absent key yields the text "null". With a
     * null bundle the result is "" and no URL is parsed at all, even for mini-app URLs.
     */
    private String resolveRecoveryId(Bundle bundle, boolean isMiniapp, String url, String pageUrl) {
        String recoveryId = "";
        if (bundle != null) {
            if (isMiniapp) {
                recoveryId = AlibcProtocolUtils.parseTriverParam(url, "recoveryId");
            } else if(!TextUtils.isEmpty(pageUrl)) {
                recoveryId = AlibcProtocolUtils.parseTriverParam(pageUrl, "recoveryId");
            }
            if (TextUtils.isEmpty(recoveryId)) {
                recoveryId = String.valueOf(bundle.get("recoveryId"));
            }
        }
        return recoveryId;
    }
    /**
     * Returns the nested "triverOverParams" bundle from the App's start params, or null when the
     * page, App, start params or nested entry is missing; every caller has to handle null.
     */
    private Bundle getTriverParams(Page page) {
        if (page != null && page.getApp() != null) {
            Bundle bundle = page.getApp().getStartParams();
            if (bundle != null) {
                return bundle.getBundle("triverOverParams");
            }
        }
        return null;
    }
    /**
     * Returns the Android Context of the page's App, or null when the page, App or AppContext is
     * missing.
     */
    private Context getContext(Page page) {
        if (page != null && page.getApp() != null) {
            AppContext appContext = page.getApp().getAppContext();
            if (appContext != null) {
                return appContext.getContext();
            }
        }
        return null;
    }

    /**
     * Builds the URL sent for conversion in tbJumpNative. For a mini-app URL a non-empty click id
     * is added as "clickid" and reAssembleUrl gets true plus a {"shop": bizType} map; other URLs
     * never fetch a click id (getClickId returns "") and only applySellerId may rewrite them.
     * Exceptions from the ad proxy or reAssembleUrl propagate to the caller.
     */
    private String appendClickId(boolean isMiniapp, String url, String bizType) throws Exception {
        String clickId = getClickId(isMiniapp, url);
        Map<String, String> utmMap = new HashMap<>(16);
        if (!TextUtils.isEmpty(clickId)) {
            utmMap.put("clickid", clickId);
        }
        String convertUrl;
        if (isMiniapp) {
            Map<String, Object> miniappParams = new HashMap<>();
            miniappParams.put("shop", bizType);
            convertUrl = AlibcProtocolUtils.reAssembleUrl(url, utmMap, true, miniappParams);
        } else {
            convertUrl = applySellerId(url, bizType);
        }
        return convertUrl;
    }

    /**
     * For "shop" URLs only, replaces the first "shop_id=" followed by digits with "user_id=" plus
     * the seller id from AlibcTradeContext.bizParams; for example "a?shop_id=123&b=1" with seller
     * id "77" becomes "a?user_id=77&b=1". The contains check only gates the regex, so
     * "shop_id=abc" stays unchanged, and without bizParams the URL is returned as is.
     */
    private String applySellerId(String url, String bizType) {
        if ("shop".equals(bizType)) {
            AlibcTradeContext instance = AlibcTradeContext.getInstance();
            if (instance.bizParams != null) {
                String sellerId = instance.bizParams.getSellerId();
                if (url.contains("shop_id")) {
                    url = url.replaceFirst("shop_id=\\d+", "user_id=" + sellerId);
                }
            }
        }
        return url;
    }

    /**
     * Runs the ad conversion for tbJumpNative on the NORMAL background executor and then routes
     * the outcome, so the bridge is answered later from routeUrl, not here. startTime is taken
     * before scheduling, so costTime includes time spent waiting in the queue. A non-empty result
     * URL is routed with isConverted true; an empty result or a failure routes the original url
     * unconverted, so conversion problems never stop the jump.
     */
    private void executeAdConvert(final BridgeCallback callback, final boolean isMiniapp, final String bizType, final String url, final String recoveryId, final Context context, final String linkKey, final Page page) {
        final long startTime = System.currentTimeMillis();
        ExecutorManager.getTaskExecutor(com.alibaba.baichuan.trade.common.executor.ExecutorType.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                AlibcProxy.get(IAlibcAdProxy.class).executeConvert(isMiniapp, bizType, url, recoveryId, new CpsCommitCallback() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        String ret = map.get("url");
                        long costTime = System.currentTimeMillis() - startTime;
                        String status = map.get("status");
                        AlibcLogger.i(TAG, "union convert success: " + "" + " cost time = " + costTime + ", url = " + ret);
                        Map<String, String> traceInfo = new HashMap<>();
                        traceInfo.put("【方法名】", "tbJumpNative@executeAdConvert");
                        traceInfo.put("【入参】", "url: " + url + '\n' + "recoveryId: " + recoveryId + '\n'
                                + "bizType: " + bizType + '\n' + "miniappType: " + isMiniapp);
                        traceInfo.put("【返回】", "result: " + com.alibaba.fastjson.JSON.toJSONString(map));
                        AlibcProtocolUtils.sendTraceLog(true, "baichuan",
                                "BRIDGE_EXTENSION@EXECUTE_ADCONVERT_SUCCESS",
                                "BC_API_CALL",
                                "执行转链", traceInfo);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("originalUrl", url);
                        jsonObject.put("resultUrl", ret);
                        jsonObject.put("status", status);
                        jsonObject.put("costTime", String.valueOf(costTime));
                        if (TextUtils.isEmpty(ret)) {
                            // The alarm for an empty result counts as success only when status is
                            // "3" and the original url already matches the tunion patterns;
                            // otherwise it is reported under "code_empty".
                            boolean success = "3".equals(status) && AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url);
                            routeUrl(url, context, callback, isMiniapp, false, bizType, linkKey, page, recoveryId);

                            AlibcUserTracker.getInstance().trackAlarm(success, "taokeBiz_aliTradesdk",
                                    "code_empty", "empty url", jsonObject);
                        } else {
                            // The converted URL replaces the original, and isConverted true keeps
                            // routeUrl from sending it through the mini-app-to-H5 conversion
                            // again.
                            routeUrl(ret, context, callback, isMiniapp, true, bizType, linkKey, page, recoveryId);
                            AlibcUserTracker.getInstance().trackAlarm(true, "taokeBiz_aliTradesdk", "", "", jsonObject);
                        }
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        AlibcLogger.e(TAG, "union convert fail: cost time = " + (System.currentTimeMillis() - startTime) + ", code = " + errorCode + ", msg = " + errorMsg);
                        long costTime = System.currentTimeMillis() - startTime;
                        // Routing is requested before any of the failure tracking below is built
                        // or sent.
                        routeUrl(url, context, callback, isMiniapp, false, bizType, linkKey, page, recoveryId);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("originalUrl", url);
                        jsonObject.put("costTime", String.valueOf(costTime));
                        AlibcUserTracker.getInstance().trackAlarm(false, "taokeBiz_aliTradesdk", errorCode, errorMsg, jsonObject);
                            Map<String, String> traceInfo = new HashMap<>();
                            traceInfo.put("【方法名】", "tbJumpNative@executeAdConvert");
                            traceInfo.put("【入参】", "url: " + url + '\n' + "recoveryId: " + recoveryId + '\n'
                                    + "bizType: " + bizType + '\n' + "miniappType: " + isMiniapp);
                            traceInfo.put("【返回】", "code: " + errorCode + '\n' + "msg: " + errorMsg);
                            traceInfo.put("错误码", "BC1007");
                            AlibcProtocolUtils.sendTraceLog(false, "baichuan",
                                    "BRIDGE_EXTENSION@EXECUTE_ADCONVERT_FAIL",
                                    "BC_API_CALL",
                                    "执行转链", traceInfo);
                    }
                });
            }
        });
    }

    /**
     * Rebate variant of the conversion: runs on the NORMAL executor and answers the bridge itself
     * with {clickid, url, ext} instead of routing. Success and failure both answer with a normal
     * response, never an error, so the page always receives a URL, at worst the original one.
     */
    private void executeAdConvertForRebate(final BridgeCallback callback, final boolean isMiniapp, final String bizType, final String url, final String recoveryId, final String clickId) {
        final long startTime = System.currentTimeMillis();
        ExecutorManager.getTaskExecutor(com.alibaba.baichuan.trade.common.executor.ExecutorType.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                AlibcProxy.get(IAlibcAdProxy.class).executeConvert(isMiniapp, bizType, url, recoveryId, new CpsCommitCallback() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        long costTime = System.currentTimeMillis() - startTime;
                        // Starts with success true; buildConvertResponse fills status and
                        // resultUrl and clears success when no usable URL came back, and the alarm
                        // below reads those fields.
                        ConvertResult convertResult = new ConvertResult(url);
                        JSONObject response = buildConvertResponse(map, clickId, convertResult);
                        callback.sendBridgeResponse(new BridgeResponse(response));
                        // ORs the CPS-launch flag into the shared BC_LINK_CODE bitmask, keeping
                        // any bits already set; it is set on every conversion success, even when
                        // the original URL is used as fallback.
                        TRiverConstant.BC_LINK_CODE = BCErrorEnum.DETAIL_CPS_LAUNCH.getValue() | TRiverConstant.BC_LINK_CODE;
                        Map<String, String> traceInfo = new HashMap<>();
                        traceInfo.put("【方法名】", "tbRebate@executeAdConvert");
                        traceInfo.put("【入参】", "url: " + url + '\n' + "recoveryId: " + recoveryId + '\n'
                                + "bizType: " + bizType + '\n' + "miniappType: " + isMiniapp);
                        traceInfo.put("【返回】", "result: " + response.toJSONString());
                        AlibcProtocolUtils.sendTraceLog(true, "baichuan",
                                "BRIDGE_EXTENSION@EXECUTE_ADCONVERT_SUCCESS",
                                "BC_API_CALL",
                                "执行转链", traceInfo);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("originalUrl", convertResult.originalUrl);
                        jsonObject.put("resultUrl", convertResult.resultUrl);
                        jsonObject.put("status", convertResult.status);
                        jsonObject.put("costTime", String.valueOf(costTime));
                        // Reports "code_empty" exactly when buildConvertResponse fell back to the
                        // original URL.
                        AlibcUserTracker.getInstance().trackAlarm(convertResult.success, "taokeBiz_aliTradesdk",
                                convertResult.success ? "" : "code_empty", "", jsonObject);
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        AlibcLogger.e(TAG, "union convert fail: code = " + errorCode + ", msg = " + errorMsg);
                        // The failure answer carries the original url both as "url" and as
                        // detailUrl inside "ext".
                        JSONObject response = buildFailResponse(clickId, url);
                        callback.sendBridgeResponse(new BridgeResponse(response));
                        long costTime = System.currentTimeMillis() - startTime;
                        Map<String, String> traceInfo = new HashMap<>();
                        traceInfo.put("【方法名】", "AlibcBridgeExtension@executeAdConvert");
                        traceInfo.put("【入参】", "url: " + url + '\n' + "recoveryId: " + recoveryId + '\n'
                                + "bizType: " + bizType + '\n' + "miniappType: " + isMiniapp);
                        traceInfo.put("【返回】", "code: " + errorCode + '\n' + "msg: " + errorMsg);
                        traceInfo.put("错误码", "BC1007");
                        AlibcProtocolUtils.sendTraceLog(false, "baichuan",
                                "BRIDGE_EXTENSION@EXECUTE_ADCONVERT_FAIL",
                                "BC_API_CALL",
                                "执行转链", traceInfo);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("originalUrl", url);
                        jsonObject.put("costTime", String.valueOf(costTime));
                        AlibcUserTracker.getInstance().trackAlarm(false, "taokeBiz_aliTradesdk", errorCode, errorMsg, jsonObject);
                    }
                });
            }
        });
    }


    /**
     * Builds the success answer for tbRebate and records the outcome in convertResult. "url" is
     * the proxy's "url" unless it is empty or the text "null", in which case the original url is
     * used and success becomes false. "ext" is the proxy's "ext", or when empty a JSON string
     * {"detailUrl": originalUrl}. A null map takes both fallbacks and leaves status null; for
     * example {"url": "", "status": "2"} gives url = originalUrl, success false, status "2".
     */
    private JSONObject buildConvertResponse(Map<String, String> map, String clickId, ConvertResult convertResult) {
        String formatUrl = "";
        String detailExt = "";
        if (map != null) {
            AlibcLogger.i(TAG, "union convert success: data = " + map.toString());
            formatUrl = map.get("url");
            detailExt = map.get("ext");
            convertResult.status = map.get("status");
        }
        JSONObject response = new JSONObject();
        response.put("clickid", clickId);
        if (TextUtils.isEmpty(formatUrl) || "null".equals(formatUrl)) {
            convertResult.success = false;
            formatUrl = convertResult.originalUrl;
        }
        convertResult.resultUrl = formatUrl;
        response.put("url", formatUrl);
        if (TextUtils.isEmpty(detailExt)) {
            JSONObject detail = new JSONObject();
            detail.put("detailUrl", convertResult.originalUrl);
            detailExt = detail.toJSONString();
        }
        response.put("ext", detailExt);
        AlibcLogger.i(TAG, "union convert success: url = " + formatUrl + ", ext = " + detailExt);
        return response;
    }

    /**
     * Failure answer for tbRebate with the same shape as a success: the original URL as "url" and
     * as detailUrl inside the "ext" JSON string.
     */
    private JSONObject buildFailResponse(String clickId, String originalUrl) {
        JSONObject response = new JSONObject();
        response.put("clickid", clickId);
        response.put("url", originalUrl);
        JSONObject subObject = new JSONObject();
        subObject.put("detailUrl", originalUrl);
        String subString = subObject.toJSONString();
        response.put("ext", subString);
        AlibcLogger.i(TAG, "union convert fail: url = " + originalUrl + ", ext = " + subString);
        return response;
    }

    /**
     * Adds clickId as "clickid" only for mini-app URLs with a non-empty id; unlike appendClickId
     * it passes false and no extra params to reAssembleUrl and never rewrites seller ids. Every
     * other URL is returned unchanged.
     */
    private String appendClickIdToUrl(boolean isMiniapp, String clickId, String url) throws Exception {
        if (!TextUtils.isEmpty(clickId)) {
            AlibcLogger.i(TAG, "clickid = " + clickId);
            Map<String, String> utmMap = new HashMap<>(16);
            utmMap.put("clickid", clickId);
            if (isMiniapp) {
                url = AlibcProtocolUtils.reAssembleUrl(url, utmMap, false, null);
            }
        }
        return url;
    }

    /**
     * Last step of every jump: builds the open params, then opens url directly if it matches the
     * tunion patterns. Otherwise an unconverted mini-app URL is first sent to
     * AlibcProtocolUtils.convertUrl and the returned "result" is opened instead, with the original
     * url as fallback when the response, result or string is empty or the request fails. Converted
     * or non-mini-app URLs are opened as given. The applink type is derived once from isConverted
     * and isMiniapp and passed on for tracking.
     */
    private void routeUrl(String url, Context context, BridgeCallback callback, final boolean isMiniapp, final boolean isConverted, String bizType, String linkKey, Page page, String recoveryId) {
        // Built before any asynchronous call so every branch opens with the same map.
        final Map<String, Object> params = buildOpenParams(bizType, isMiniapp, linkKey, page, recoveryId);
        final boolean isApplink = AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url);
        final String applinkType = AlibcProtocolUtils.getApplinkType(isConverted, isMiniapp);
        if (isApplink) {
            openApplink(callback, context, params, url, applinkType, page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
        } else {
            if (isMiniapp && !isConverted) {
                final long startTime = System.currentTimeMillis();
                AlibcProtocolUtils.convertUrl(url, new NetworkRequestListener() {
                    @Override
                    public void onSuccess(int i, NetworkResponse networkResponse) {
                        String h5Url = null;
                        if (networkResponse != null) {
                            long costTime = System.currentTimeMillis() - startTime;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("costTime", String.valueOf(costTime));
                            jsonObject.put("originalUrl", url);
                            AlibcUserTracker.getInstance().trackAlarm(true, "api_convertMiniappToH5_aliTradesdk", "", "", jsonObject);
                            Map<String, Object> body = networkResponse.data;
                            if (body != null) {
                                Object result = body.get("result");
                                // A null "result" stays null so the empty check below falls back
                                // to url; any other object is stringified.
                                h5Url = result == null ? null : String.valueOf(result);
                                AlibcLogger.i(TAG, "convert h5 url: " + h5Url);
                            }
                        }
                        openApplink(callback, context, params, TextUtils.isEmpty(h5Url) ? url : h5Url, applinkType, page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
                    }

                    @Override
                    public void onError(int i, NetworkResponse networkResponse) {
                        AlibcLogger.e(TAG, "covert h5 fail: code = " + networkResponse.errorCode + ", msg = " + networkResponse.errorMsg);
                        long costTime = System.currentTimeMillis() - startTime;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("costTime", String.valueOf(costTime));
                        jsonObject.put("originalUrl", url);
                        AlibcUserTracker.getInstance().trackAlarm(false, "api_convertMiniappToH5_aliTradesdk", networkResponse.errorCode, networkResponse.errorMsg, jsonObject);
                        openApplink(callback, context, params, url, applinkType, page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
                    }
                });
            } else {
                openApplink(callback, context, params, url, applinkType, page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
            }
        }
    }

    /**
     * Collects the params for the applink proxy. For mini-app URLs every entry of the
     * "triverOverParams" bundle is copied with its original type; that branch dereferences page
     * and its App directly, so both must be non-null. For other URLs the map comes from obj2Map
     * over AlibcTradeContext's showParams and taokeParams and bizType. "clientType" and
     * "recoveryId" are put last, so they override same-named entries from either source.
     */
    private Map<String, Object> buildOpenParams(String bizType, boolean isMiniapp, String linkKey, Page page, String recoveryId) {
        Map<String, Object> params = new HashMap<>();
        if (isMiniapp) {
            Bundle bundle = page.getApp().getStartParams().getBundle("triverOverParams");
            if (bundle != null) {
                Set<String> sets = bundle.keySet();
                if (sets != null && sets.size() > 0) {
                    for (String key : sets) {
                        Object obj = bundle.get(key);
                        if (!TextUtils.isEmpty(key) && obj != null) {
                            params.put(key, obj);
                        }
                    }
                }
            }
        } else {
            AlibcTradeContext instance = AlibcTradeContext.getInstance();
            params = AlibcProtocolUtils.obj2Map(instance.showParams, instance.taokeParams, bizType, false, null);
        }

        // 添加定制化参数
        params.put("clientType", linkKey);
        params.put("recoveryId", recoveryId);

        return params;
    }

    private void openApplink(final BridgeCallback callback, final Context context, Map<String, Object> params, final String url, final String applinkType, final Bundle bundle) {
        // Without "applink_sdk" the bridge gets error -1 and nothing is opened.
        if (AlibcSdkManager.getInstance().verifySdkExist("applink_sdk")) {
            // The proxy's getLinkUrl callback hands the outcome to handleApplinkResult, which
            // answers the bridge, and afterwards sends a trace log of url, params and result;
            // supportFail only writes code and message to the log.
            AlibcProxy.get(IAlibcApplinkProxy.class).openUrl(context, url, params, new AppLinkOpenCallback() {
                @Override
                public void getLinkUrl(final boolean success, String targetClient, String resultMsg, int retCode) {
                    handleApplinkResult(success, callback, retCode, targetClient, context, applinkType, bundle);
                    Map<String, String> traceInfo = new HashMap<>();
                    traceInfo.put("【方法名】", "AlibcBridgeExtension@executeApplink");
                    traceInfo.put("【入参】", "url: " + url + '\n' + "params: " + com.alibaba.fastjson.JSON.toJSONString(params));
                    traceInfo.put("【返回】", "targetClient: " + targetClient + '\n' + "code: " + retCode + '\n'
                            + "msg: " + (success ? "唤端成功" : "唤端失败"));
                    AlibcProtocolUtils.sendTraceLog(success, "baichuan",
                            success ? "BRIDGE_EXTENSION@EXECUTE_APPLINK_SUCCESS" : "BRIDGE_EXTENSION@EXECUTE_APPLINK_FAIL",
                            "BC_API_CALL",
                            "执行唤端", traceInfo);
                }

                @Override
                public void supportFail(String code, String errorMsg) {
                    logConvertResult(code, errorMsg);
                }
            });
        } else {
            AlibcLogger.i(TAG, "applink sdk not exist");
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "applink sdk not exist"));
        }
    }

    /**
     * Reports the launch to user tracking first, then answers SUCCESS on success. On failure it
     * answers an error carrying the proxy's retCode, stores context in AlibcTradeContext, and
     * loads a fixed H5 page in the container with this launch's sessionId. targetClient chooses
     * the page: one named client gets its own page, and the other named client and every other
     * value, including null, get the same default page.
     */
    private void handleApplinkResult(boolean isSuccess, BridgeCallback callback, int retCode, String targetClient, Context context, String applinkType, Bundle bundle) {
        UserTrackUtils.sendApplinkUserTrack(null, isSuccess, retCode, applinkType, -1);
        String sessionId = "";
        if (isSuccess) {
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
            return;
        }
        AlibcLogger.e(TAG, "launch app fail: code = " + retCode);
        // The error is answered before the fallback page is loaded, so the page hears about the
        // failure even if loading the page fails.
        callback.sendBridgeResponse(new BridgeResponse.Error(retCode, "唤端失败"));
        if ("taobao".equals(targetClient)) {
            AlibcTradeContext.getInstance().context = context;
            if (bundle != null) {
                sessionId = bundle.getString("sessionId");
            }
            AlibcContainerManager.loadUrl("h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", sessionId);
        } else if ("tmall".equals(targetClient)) {
            AlibcTradeContext.getInstance().context = context;
            if (bundle != null) {
                sessionId = bundle.getString("sessionId");
            }
            AlibcContainerManager.loadUrl("h5", "https://pages.tmall.com/wow/mit/act/download", sessionId);
        } else {
            AlibcTradeContext.getInstance().context = context;
            if (bundle != null) {
                sessionId = bundle.getString("sessionId");
            }
            AlibcContainerManager.loadUrl("h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", sessionId);
        }
    }

    /**
     * Only mini-app URLs get a click id from the ad proxy; any other URL yields "". Proxy
     * exceptions propagate to the caller.
     */
    private String getClickId(boolean isMiniapp, String url) {
        String clickId = "";
        if (isMiniapp) {
            clickId = AlibcProxy.get(IAlibcAdProxy.class).getClickId(url, true);
        }
        return clickId;
    }

    /**
     * Called from openApplink's supportFail; it only writes code and message to the info log.
     */
    private void logConvertResult(String code, String msg) {
        AlibcLogger.i(TAG, "code = " + code + ", msg = " + msg);
    }

    @Override
    public Permission permit() {
        return null;
    }

    /**
     * Returns the host-configured suite config for the App, running on the NETWORK thread. Sources
     * are tried in order: a SuiteConfig already stored on the App, a prefetched response held by
     * MtopRequestCache, then a live MTOP request through IMtopProxy. The prefetched and live
     * sources store what they parse with app.setData, so later calls from the same App return at
     * the first step without network. Without a configured extConfigApi it answers
     * FORBIDDEN_ERROR, and without a registered MTOP proxy NOT_FOUND.
     */
    @ActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public void getAlibcSuiteConfig(@BindingNode(App.class) final App app, @BindingApiContext ApiContext apiContext, @BindingCallback final BridgeCallback callback) {
        SuiteConfig suiteConfigCache = app.getData(SuiteConfig.class);
        if (suiteConfigCache != null) {
            applySuiteConfig(suiteConfigCache, callback);
            return;
        }

        SendMtopParams request = null;
        long startTime = 0L;
        try {
            String extConfigApi = "";
            MiscDO miscConfig = AlibcConfigService.getInstance().getConfig().getMisc();
            if (miscConfig != null) {
                extConfigApi = miscConfig.getExtConfigApi();
            }
            if (TextUtils.isEmpty(extConfigApi)) {
                callback.sendBridgeResponse(BridgeResponse.FORBIDDEN_ERROR);
                return;
            }
            AppModel appModel = app.getData(AppModel.class);
            String appId = appModel != null ? appModel.getAppId() : "";
            Uri uri = Uri.parse(extConfigApi);
            request = new SendMtopParams(appId, app.getStartParams());
            request.api = uri.getHost();
            request.v = uri.getQueryParameter("version");
            // hostAppId is part of the data map, which the cache lookup below uses with api and
            // version as its key, so it has to be added before that lookup.
            request.addData("hostAppId", app.getAppId());

            startTime = System.currentTimeMillis();
            // Prefetched response, if any
            String cachedValue = MtopRequestCache.getCachedResponse(request.api, request.v, request.getDataMap());
            if (!TextUtils.isEmpty(cachedValue)) {
                try {
                    JSONObject jsonObject = JSON.parseObject(cachedValue, Feature.OrderedField);
                    // If the outer "data" is missing the resulting exception is swallowed and the
                    // code falls through to the live request as on a miss; if only the inner one
                    // is missing, fastjson returns null and a SuiteConfig with a null config is
                    // stored and answered as an empty object.
                    SuiteConfig suiteConfig = new SuiteConfig(jsonObject.getJSONObject("data").getJSONObject("data"));
                    app.setData(SuiteConfig.class, suiteConfig);
                    applySuiteConfig(suiteConfig, callback);

                    long costTime = System.currentTimeMillis() - startTime;
                    JSONObject extra = new JSONObject();
                    extra.put("costTime", String.valueOf(costTime));
                    extra.put("appId", app.getAppId());
                    AlibcUserTracker.getInstance().trackAlarm(true, "api_suiteConfigPrefetch_Alibctriver", "", "", extra);
                    return;
                } catch (Exception ignore) {
                }
            }
            // Reached on a cache miss and also when a cached value failed to parse, so both report
            // the miss alarm.
            long costTime = System.currentTimeMillis() - startTime;
            JSONObject extra = new JSONObject();
            extra.put("costTime", String.valueOf(costTime));
            extra.put("status", "miss");
            extra.put("appId", app.getAppId());
            AlibcUserTracker.getInstance().trackAlarm(false, "api_suiteConfigPrefetch_Alibctriver", "code_miss", "missconfig", extra);

            IMtopProxy mtopProxy = RVProxy.get(IMtopProxy.class);
            if (mtopProxy != null) {
                final SendMtopParams finalRequest = request;
                mtopProxy.requestInnerAsync(finalRequest, new IMtopProxy.Callback() {
                    @Override
                    public void onResult(SendMtopResponse response) {
                        // A response counts only when success is set and data is non-empty;
                        // otherwise the body text, or errorMsg when there is no body, is answered
                        // as error -1.
                        if (response.success && response.data != null && response.data.length > 0) {
                            String result = new String(response.data, Charset.forName("UTF-8"));
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    // Parsed with OrderedField so the returned config keeps its
                                    // keys in the order the server sent them.
                                    JSONObject jsonObject = JSON.parseObject(result, Feature.OrderedField);
                                    SuiteConfig suiteConfig = new SuiteConfig(jsonObject.getJSONObject("data").getJSONObject("data"));
                                    app.setData(SuiteConfig.class, suiteConfig);
                                    applySuiteConfig(suiteConfig, callback);
                                } catch (Exception e) {
                                    callback.sendBridgeResponse(BridgeResponse.newError(-1, e.getMessage()));
                                }
                            }
                        } else {
                            String result = response.data != null ? new String(response.data, Charset.forName("UTF-8")) : response.errorMsg;
                            callback.sendBridgeResponse(BridgeResponse.newError(-1, result));
                        }
                    }
                });
            } else {
                callback.sendBridgeResponse(BridgeResponse.NOT_FOUND);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getSuiteConfig error", e);
            callback.sendBridgeResponse(BridgeResponse.newError(-1, e.getMessage()));
        }
    }

    /**
     * Answers the stored config object as is, or an empty JSON object when there is no SuiteConfig
     * or its config is null.
     */
    private void applySuiteConfig(SuiteConfig suiteConfig, BridgeCallback callback) {
        if (suiteConfig == null || suiteConfig.config == null) {
            callback.sendJSONResponse(new JSONObject());
        } else {
            callback.sendJSONResponse(suiteConfig.config);
        }
    }

    /**
     * The extension has no instance fields, so there is nothing to set up here or tear down in
     * onFinalized.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    /**
     * Holder for the config JSON so it can be stored on the App through getData and setData keyed
     * by this class, giving at most one cached config per App.
     */
    private static class SuiteConfig {
        JSONObject config;
        private SuiteConfig(JSONObject config) {
            this.config = config;
        }
    }

    /**
     * Mutable outcome of one rebate conversion, filled by buildConvertResponse and read for the
     * alarm; success starts true and only turns false when no usable URL came back.
     */
    private class ConvertResult {
        private String status;
        private String resultUrl;
        private boolean success = true;
        private String originalUrl;
        public ConvertResult(String url) {
            this.originalUrl = url;
        }
    }
}
