/*
 * Opens trade pages either from a suite code (openByCode) or from a URL (openByUrl). Both entries
 * check the SDK init state, swap in a logging callback when none is given, log the taoke
 * parameters and may refresh the suite config, then hand off to a private worker. The worker
 * counts the call, stops if the remote config marks the SDK as expired, and builds a RouteRequest
 * through RequestFactory. It then stamps the start time and disableNav flag on the request and
 * fills the shared AlibcTradeContext singleton. Next it routes through HandlerCenter, or through
 * RouteCenter for bcNative code URLs, and maps the result onto the callback: negative codes fail,
 * all others succeed.
 */
package com.renvoro.nb_trade;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.alibcprotocol.AlibcTradeHelper;
import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.callback.AlibcTradeCallback;
import com.alibaba.alibcprotocol.callback.RouteRequestCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibcprotocol.route.RequestFactory;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.MiscDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.alibcprotocol.route.proxy.IAlibcSoLoadProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcToolProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.sdk.RouteCenter;
import com.alibaba.alibcprotocol.sdk.RouteInnerCallback;
import com.alibaba.alibcprotocol.sdk.RouteResult;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.network.NetWorkUtils;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.callback.AlibcRouteCallback;
import com.renvoro.nb_trade.core.AlibcTradeSDK;
import com.renvoro.nb_trade.distribute.HandlerCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 百川AlibcTrade API入口类。主要负责淘系页面的打开功能<br>
 */

public class AlibcTrade {
    /**
     * Tag for the AlibcLogger info and error lines written by this class.
     */
    private static final String logTag = "AlibcTrade";

    /**
     * 按suite+page格式跳转<br>
     *
     * @param context     上下文对象，建议传入当前的Activity
     * @param suiteCode  套件编码
     * @param bizParams 套件或模板业务参数
     * @param showParams  打开页面配置参数
     * @param taokeParams 淘客参数
     * @param trackParams 其他参数
     * @param callback    跳页面结果回调
     */
    public static synchronized void openByCode(Context context, final String suiteCode, AlibcBizParams bizParams, AlibcShowParams showParams,
                                               AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        // Init state 0 is reported as 1500, and state 3 as 1600. Both are reported on the caller's
        // callback when one is given; the null-callback default below is not yet in place.
        if (AlibcTradeSDK.getInitState() == 0) {
            if (callback != null) callback.onFailure(1500, "SDK NOT INITIALIZED");
            // The BC1000 error log is written whether or not a callback was supplied.
            Map<String, String> map = new HashMap<>();
            map.put("errorMsg", "SDK没有初始化");
            map.put("错误码", "BC1000");
            AlibcLogger.errorLog("baichuan", "OPEN_BY_CODE@SDK_NOT_INITIALIZED", "BC_API_CALL", "SDK没有初始化", map);
            return;
        } else if (AlibcTradeSDK.getInitState() == 3) {
            if (callback != null) callback.onFailure(1600, "SDK INITIAL_FAIL");
            Map<String, String> map = new HashMap<>();
            map.put("errorMsg", "SDK初始化失败");
            map.put("错误码", "BC1001");
            AlibcLogger.errorLog("baichuan", "OPEN_BY_CODE@SDK_INITIAL_FAIL", "BC_API_CALL", "SDK初始化失败", map);
            return;
        }
        // A log-only callback is substituted here because doOpenByCode and its inner callbacks
        // call callback.onFailure and onSuccess without null checks.
        if (null == callback) {
            callback = new AlibcTradeCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    AlibcLogger.e(logTag, "code = " + code + ", msg = " + msg);
                }

                @Override
                public void onSuccess(int code, Object data) {

                }
            };
        }
        // Logcat tracing is started for the caller's context before validation and routing.
        AlibcProxy.get(IAlibcToolProxy.class).startTraceLogcat(context);
        // checkTaokeParams only writes logs; it neither changes taokeParams nor stops the open
        // when pid is missing.
        checkTaokeParams(taokeParams);
        // bizParams and its extParams must be non-null from here on, because buildRouteParams
        // writes suiteCode straight into extParams.
        if (bizParams == null) {
            bizParams = new AlibcBizParams();
            Map<String, String> params = new HashMap<>();
            bizParams.setExtParams(params);
        } else if (bizParams.getExtParams() == null) {
            bizParams.setExtParams(new HashMap<String, String>());
        }
        // The live-room suite takes its room id from extParams key "id", while the detail suite
        // uses bizParams.getId(). An empty or literal "null" id writes a BC1003 error log.
        if ("suite://bc.suite.live/baichuan.liveroom.template".equals(suiteCode)) {
            Map<String, String> params = bizParams.getExtParams();
            if (params != null) {
                // 这里的id是传入的直播间id
                String id = params.get("id");
                if (TextUtils.isEmpty(id) || "null".equals(id)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("errorMsg", "直播间套件的直播间id为空");
                    map.put("错误码", "BC1003");
                    AlibcLogger.errorLog("baichuan", "OPEN_BY_CODE@CHECK_BIZEPARAM_FAIL", "BC_API_CALL", "直播间套件的直播间id为空", map);
                }
            }
        } else if ("suite://bc.suite.basic/bc.template.detail".equals(suiteCode)) {
            String id = bizParams.getId();
            if (TextUtils.isEmpty(id) || "null".equals(id)) {
                Map<String, String> map = new HashMap<>();
                map.put("errorMsg", "详情套件的详情id为空");
                map.put("错误码", "BC1003");
                AlibcLogger.errorLog("baichuan", "OPEN_BY_CODE@CHECK_BIZEPARAM_FAIL", "BC_API_CALL", "详情套件的详情id为空", map);
            }
        }
        // The config refresh is started before dispatch, so routing may use whatever suite config
        // is already cached.
        refreshConfigIfNeeded(context);
        doOpenByCode(context, suiteCode, bizParams, showParams, taokeParams, trackParams, callback);
    }

    /**
     * 按suite+page格式跳转<br>
     *
     * @param context     上下文对象，建议传入当前的Activity
     * @param suiteCode  套件编码
     * @param bizParams 套件或模板业务参数
     * @param showParams  打开页面配置参数
     * @param taokeParams 淘客参数
     * @param trackParams 其他参数
     * @param callback    跳页面结果回调
     */
    private static synchronized void doOpenByCode(Context context, final String suiteCode, AlibcBizParams bizParams, AlibcShowParams showParams,
                                          AlibcTaokeParams taokeParams, Map<String, String> trackParams, final AlibcTradeCallback callback) {
        // Taken before tracking and request building, so the startTime stored by putStartTime
        // covers the whole build and route.
        final long start = System.currentTimeMillis();
        JSONObject argsMap = new JSONObject();
        argsMap.put("suiteCode", suiteCode);
        argsMap.put("openType", "code");
        // The entrance counter is raised for every call that reaches here, including calls later
        // rejected by the version check.
        AlibcUserTracker.getInstance().trackCounter("api_entranceCall_aliTradesdk", 1, argsMap);


        // checkSdkVersion has already sent code 1300 to the callback and raised the alarm, so
        // nothing else is reported here.
        if (checkSdkVersion(callback, "code")) {
            return;
        }

        // Reports code 1200 when the show params carry a miniapp link as the fallback URL.
        if (AlibcProtocolUtils.verifyMiniappUrl(showParams, "code")) {
            callback.onFailure(1200, "降级url不支持小程序链接");
        }

        // Both live suites need the native live package loaded before their pages can be routed.
        if ("suite://bc.suite.live/bc.template.live.list".equals(suiteCode) || "suite://bc.suite.live/baichuan.liveroom.template".equals(suiteCode)) {
            AlibcProxy.get(IAlibcSoLoadProxy.class).loadSo(AlibcTradeCommon.context, "live_so", "liveZip", "live");
        }

        // The request starts with an empty URL; RequestFactory resolves the suite and page codes
        // in params into a raw URL, or reports through onBuildFail.
        Map<String, String> params = buildRouteParams(suiteCode, bizParams);
        RouteRequest routeRequest = new RouteRequest("", params);

        routeRequest = RequestFactory.buildRequest(routeRequest, bizParams, new RouteRequestCallback() {
            @Override
            public void onBuildComplete(String node) {
                AlibcLogger.i(logTag, "build request complete" + "：node = " + node);
            }

            @Override
            public void onBuildFail(int code, String msg) {
                AlibcLogger.e(logTag, "build request fail: code = " + code + ", msg = " + msg);

                // A build failure reaches the caller with the factory's own code and message, and
                // raises a failure alarm carrying the suiteCode and openType.
                callback.onFailure(code, msg);
                AlibcUserTracker.getInstance().trackAlarm(false, "api_openByCode_aliTradesdk",
                        String.valueOf(code), msg, argsMap);
            }
        });
        // No callback call is made here; reporting a failed build relies on onBuildFail.
        if (routeRequest == null || TextUtils.isEmpty(routeRequest.getRawUrl())) {
            return;
        }
        // putStartTime runs first because it guarantees the request's ext map exists, which
        // applyDisableNav writes into. The trade context must be filled before routing because the
        // route handlers receive AlibcTradeContext.getInstance().
        putStartTime(routeRequest, start);
        applyDisableNav(routeRequest.getRawUrl(), routeRequest);
        buildTradeContext(context, bizParams, showParams, taokeParams, trackParams);

        // A bcNative URL goes to RouteCenter. On success its result is cast to JSONObject and
        // passed on with code 100000. onRouteFail is empty, so a failed native route calls neither
        // callback method.
        if(isNativeUrl(routeRequest.getRawUrl())){
            // native
            RouteCenter.route(routeRequest, null, new RouteInnerCallback() {
                @Override
                public void onRouteSuccess(RouteResult routeResult) {
                    JSONObject resultJson = (JSONObject) routeResult.getResult();
                    callback.onSuccess(100000, resultJson);
                }

                @Override
                public void onRouteFail() {

                }
            });
            return;
        }

        // For HandlerCenter results, a negative code counts as failure and zero or positive as
        // success. Both cases raise an alarm keyed by the numeric code, and success passes null
        // data.
        HandlerCenter.getInstance().route(routeRequest, AlibcTradeContext.getInstance(), new AlibcRouteCallback() {
            @Override
            public void onRouteComplete(int code, String msg) {
                AlibcLogger.i(logTag, "route complete: code = " + code + ", msg = " + msg);
                if (code < 0) {
                    AlibcUserTracker.getInstance().trackAlarm(false, "api_openByCode_aliTradesdk",
                            String.valueOf(code), "", argsMap);
                    callback.onFailure(code, msg);
                } else {
                    AlibcUserTracker.getInstance().trackAlarm(true, "api_openByCode_aliTradesdk",
                            String.valueOf(code), "", argsMap);
                    callback.onSuccess(code, null);
                }
            }
        }, null);
    }

    private static boolean isNativeUrl(String url){
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            uri.getAuthority();

            if ("bcNative".equals(scheme)) {
                return true;
            }
        } catch (Throwable t) {
            AlibcLogger.i(logTag, "parse url exception: " + t.getMessage());
        }
        return false;
    }

    private static void applyDisableNav(String url, RouteRequest request) {
        try {
            Uri uri = Uri.parse(url);
            String navParam = uri == null ? "" : uri.getQueryParameter("disableNav");
            Map<String, Object> extMap = request.getExtParams();
            if (!TextUtils.isEmpty(navParam)) {
                extMap.put("disableNav", navParam);
            }
        } catch (Throwable t) {
            AlibcLogger.e(logTag, "parse disableNav exception: " + t.getMessage());
        }
    }

    /**
     * Only a non-null taokeParams with a non-empty pid gives a success flow log; otherwise a
     * BC1002 error log is written.
     */
    private static void checkTaokeParams(AlibcTaokeParams taokeParams) {
        if (taokeParams != null && !TextUtils.isEmpty(taokeParams.pid)) {
            // Missing fixed fields are logged as empty strings. Ext entries with a non-empty key
            // and value are put afterwards, so an ext key "pid" with value "p2" replaces a pid of
            // "p1" in the log map.
            Map<String, String> taokeMap = new HashMap<>();
            taokeMap.put("pid", TextUtils.isEmpty(taokeParams.pid) ? "" : taokeParams.pid);
            taokeMap.put("relationId", TextUtils.isEmpty(taokeParams.relationId) ? "" : taokeParams.relationId);
            taokeMap.put("subPid", TextUtils.isEmpty(taokeParams.subPid) ? "" : taokeParams.subPid);
            taokeMap.put("unionId", TextUtils.isEmpty(taokeParams.unionId) ? "" : taokeParams.unionId);
            taokeMap.put("materialSourceUrl", TextUtils.isEmpty(taokeParams.materialSourceUrl) ? "" : taokeParams.materialSourceUrl);

            Map<String, String> extParams = taokeParams.extParams;
            if (extParams != null) {
                for (Map.Entry<String, String> entry : extParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        taokeMap.put(key, value);
                    }
                }
            }
            AlibcLogger.flowLog("baichuan", "OPEN_BY_CODE@CHECK_TAOKEPARAM_SUCCESS", "BC_API_CALL", "检查淘客参数", taokeMap);

        } else {
            Map<String, String> map = new HashMap<>();
            map.put("errorMsg", "淘客参数对象或pid参数为空");
            map.put("错误码", "BC1002");
            AlibcLogger.errorLog("baichuan", "OPEN_BY_CODE@CHECK_TAOKEPARAM_FAIL", "BC_API_CALL", "淘客参数对象或pid参数为空", map);
        }
    }

    /**
     * Stores the entry time in milliseconds under "startTime", creating the request's ext map
     * first when it is null.
     */
    private static void putStartTime(RouteRequest routeRequest, long start) {
        Map<String, Object> extParam = routeRequest.getExtParams();
        if (extParam == null){
            extParam = new HashMap<>();
        }
        extParam.put("startTime", start);
        routeRequest.setExtParams(extParam);
    }

    /**
     * 按url格式打开<br>
     *
     * @param context     上下文对象，建议传入当前的Activity
     * @param url         需要被打开的h5的URL地址
     * @param showParams  打开页面配置参数
     * @param taokeParams 淘客参数
     * @param trackParams 其他参数
     * @param callback    跳页面结果回调
     */
    public static synchronized void openByUrl(Context context, String url, AlibcShowParams showParams, AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        // Same init-state gate as openByCode: state 0 gives 1500 and state 3 gives 1600 on a
        // supplied callback, followed by an error log and return.
        if (AlibcTradeSDK.getInitState() == 0) {
            if (callback != null) callback.onFailure(1500, "SDK NOT INITIALIZED");
            Map<String, String> map = new HashMap<>();
            map.put("errorMsg", "SDK没有初始化");
            map.put("错误码", "BC1000");
            AlibcLogger.errorLog("baichuan", "OPEN_BY_CODE@SDK_NOT_INITIALIZED", "BC_API_CALL", "SDK没有初始化", map);
            return;
        } else if (AlibcTradeSDK.getInitState() == 3) {
            if (callback != null) callback.onFailure(1600, "SDK INITIAL_FAIL");
            Map<String, String> map = new HashMap<>();
            map.put("errorMsg","SDK初始化失败");
            map.put("错误码","BC1001");
            AlibcLogger.errorLog("baichuan", "OPEN_BY_CODE@SDK_INITIAL_FAIL", "BC_API_CALL", "SDK初始化失败", map);
            return;
        }
        // Replaces a null callback with one that only logs failures, so later code can call it
        // directly.
        if (null == callback) {
            callback = new AlibcTradeCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    AlibcLogger.e(logTag, "code = " + code + ", msg = " + msg);
                }

                @Override
                public void onSuccess(int code, Object data) {

                }
            };
        }
        // Taobao oauth authorize URLs are turned away with a toast and no callback call.
        // Toast.makeText needs a thread with a Looper, so this branch needs such a thread.
        String[] urlArray = {"^http(s)?://oauth\\.(.*)\\.taobao.com/authorize?(.*)", "^http(s)?://oauth\\.taobao.com/authorize?(.*)"};
        if (AlibcUrlCheck.regularCheck(urlArray, url)) {
            Toast.makeText(context, "请使用Auth授权API进行授权", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike openByCode, no bizParams are set up here, because the URL path routes with null
        // bizParams.
        AlibcProxy.get(IAlibcToolProxy.class).startTraceLogcat(context);
        checkTaokeParams(taokeParams);
        refreshConfigIfNeeded(context);
        doOpenByUrl(context, url, showParams, taokeParams, trackParams, callback);
    }

    /**
     * 按url格式打开
     *
     * @param context     上下文对象，建议传入当前的Activity
     * @param url         需要被打开的h5的URL地址
     * @param showParams  打开页面配置参数
     * @param taokeParams 淘客参数
     * @param trackParams 其他参数
     * @param callback    跳页面结果回调
     */
    private static synchronized void doOpenByUrl(Context context, String url, AlibcShowParams showParams, AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        long start = System.currentTimeMillis();

        // Union patterns are checked first, then miniapp links, and everything else is "h5". A URL
        // matching both union and miniapp is counted as "union".
        String urlType = AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url) ? "union" : AlibcProtocolUtils.verifyMiniappUrl(url) ? "miniapp" : "h5";
        JSONObject argsMap = new JSONObject();
        argsMap.put("urlType", urlType);
        argsMap.put("originalUrl", url);
        argsMap.put("openType", "url");
        AlibcUserTracker.getInstance().trackCounter("api_entranceCall_aliTradesdk", 1, argsMap);

        // Stops when the remote config marks this SDK version as expired; the failure has already
        // been sent as code 1300.
        if (checkSdkVersion(callback, "url"))
            return;

        if (AlibcProtocolUtils.verifyMiniappUrl(showParams, "url") && callback != null) {
            callback.onFailure(1200, "降级url不支持小程序链接");
        }

        // The URL is the raw URL and no biz params are given. Build failures here only go to the
        // log and to a tracker alarm with errorType "2".
        RouteRequest routeRequest = RequestFactory.buildRequest(new RouteRequest(url, ""), null, new RouteRequestCallback() {
            @Override
            public void onBuildComplete(String node) {
                AlibcLogger.i(logTag, "build request complete");
            }

            @Override
            public void onBuildFail(int code, String msg) {
                AlibcLogger.e(logTag, "build request fail: code = " + code + ", msg = " + msg);
                JSONObject alarmErrorType = new JSONObject();
                alarmErrorType.put("errorType", "2");
                AlibcUserTracker.getInstance().trackAlarm(false, "api_openByUrl_aliTradesdk",
                        String.valueOf(code), msg, alarmErrorType);
            }
        });
        // A null request or empty raw URL ends the open without a callback call.
        if (routeRequest == null || TextUtils.isEmpty(routeRequest.getRawUrl())) {
            return;
        }

        putStartTime(routeRequest, start);
        applyDisableNav(routeRequest.getRawUrl(), routeRequest);
        // With bizParams null, mergeUrlParams is skipped, so the track params reach the context
        // only as trackParams.
        buildTradeContext(context, null, showParams, taokeParams, trackParams);
        // Result mapping matches the code path: negative codes report failure with an alarm, and
        // all other codes report success with null data.
        HandlerCenter.getInstance().route(routeRequest, AlibcTradeContext.getInstance(), new AlibcRouteCallback() {
            @Override
            public void onRouteComplete(int code, String msg) {
                AlibcLogger.i(logTag, "route complete: code = " + code + ", msg = " + msg);
                if (null != callback) {
                    if (code < 0) {
                        AlibcUserTracker.getInstance().trackAlarm(false, "api_openByUrl_aliTradesdk",
                                String.valueOf(code), "", argsMap);
                        callback.onFailure(code, msg);
                    } else {
                        AlibcUserTracker.getInstance().trackAlarm(true, "api_openByUrl_aliTradesdk",
                                String.valueOf(code), "", argsMap);
                        callback.onSuccess(code, null);
                    }
                }
            }
        }, null);


    }

    private static Map<String, String> buildRouteParams(String code, AlibcBizParams bizParams) {
        Map<String, String> routeParams = new HashMap<>();
        Map<String, String> extParams = bizParams.getExtParams();

        if (!TextUtils.isEmpty(code)) {
            try {
                Uri uri = Uri.parse(code);
                if (!"suite".equals(uri.getScheme())) {
                    // not standard suite code
                    routeParams.put("suite_type", "0");
                    routeParams.put("pageCode", code);
                    extParams.put("suiteCode", code);
                } else {
                    // standard suite page code
                    routeParams.put("suite_type", "1");
                    String suiteCode = uri.getHost();
                    String pageCode = uri.getPath();
                    if (!TextUtils.isEmpty(suiteCode)) {
                        routeParams.put("suiteCode", suiteCode);
                        extParams.put("suiteCode", suiteCode);
                    }
                    if (!TextUtils.isEmpty(pageCode)) {
                        // A path of just "/" makes substring(1, 0) throw. The catch below turns
                        // that into a BC1004 log and returns the params already set.
                        if ("/".equals(pageCode.substring(pageCode.length() - 1))) {
                            routeParams.put("pageCode", pageCode.substring(1, pageCode.length() - 1));
                        } else {
                            routeParams.put("pageCode", pageCode.substring(1));
                        }
                    }
                }
            } catch (Exception e) {
                AlibcLogger.e(logTag, "parse url exception: " + e.getMessage());
                Map<String, String> map  = new HashMap<>();
                map.put("套件CODE", code);
                map.put("errorMsg", "解析套件code异常");
                map.put("错误码", "BC1004");
                AlibcLogger.errorLog("baichuan", "OPEN_BY_CODE@PARSE_CODE_FAIL", "BC_API_CALL", "解析套件code异常", map);
            }
        }
        return routeParams;
    }

    /**
     * Returns true, after the alarm and a 1300 failure on the callback, only when the config's
     * misc has st == 0. A missing config or misc lets the open proceed. An empty em falls back to
     * the built-in upgrade message.
     */
    private static boolean checkSdkVersion(AlibcTradeCallback callback, String type) {
        ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
        if (configDO != null) {
            MiscDO miscDO = configDO.getMisc();
            if (miscDO != null && miscDO.getSt() == 0) {
                // 过期，不允许拉起
                String message;
                if (TextUtils.isEmpty(miscDO.getEm())) {
                    message = "当前SDK版本过低，请升级~";
                } else {
                    message = miscDO.getEm();
                }

                JSONObject argsMap = new JSONObject();
                argsMap.put("errorType", "0");

                if ("code".equals(type)) {
                    AlibcUserTracker.getInstance().trackAlarm(false, "api_openByCode_aliTradesdk",
                            "1300", message, argsMap);
                } else if ("url".equals(type)) {
                    AlibcUserTracker.getInstance().trackAlarm(false, "api_openByUrl_aliTradesdk",
                            "1300", message, argsMap);
                }

                callback.onFailure(1300, message);
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the shared AlibcTradeContext fields for each open. Both activity weak references
     * are set only when context is an Activity, while context itself is stored as given.
     * convertedUrls is replaced by a new empty map each time.
     */
    public static void buildTradeContext(Context context, AlibcBizParams bizParams, AlibcShowParams showParams, AlibcTaokeParams taokeParams, Map<String, String> trackParam) {
        if (context instanceof Activity) {
            AlibcTradeContext.getInstance().mActivity = new WeakReference<>((Activity) context);
            AlibcTradeContext.getInstance().mRawActivity = new WeakReference<>((Activity) context);
        }
        AlibcTradeContext.getInstance().context = context;

        // The merge runs before bizParams is stored, so the context holds biz ext params that
        // already include the track entries.
        mergeUrlParams(bizParams, trackParam);
        AlibcTradeContext.getInstance().bizParams = bizParams;
        AlibcTradeContext.getInstance().showParams = showParams;
        AlibcTradeContext.getInstance().taokeParams = taokeParams;
        final Map<String, String> baseParams = AlibcTradeHelper.createUrlParams(trackParam);
        AlibcTradeContext.getInstance().trackParams = baseParams;
        AlibcTradeContext.getInstance().convertedUrls = new ConcurrentHashMap<>(16);
    }

    /**
     * Copies each non-empty key and value pair produced by createUrlParams from trackParam into
     * bizParams' ext map, creating that map when it is null. Copied entries replace existing keys
     * of the same name.
     */
    private static void mergeUrlParams(AlibcBizParams bizParams, Map<String, String> trackParam) {
        if (null != bizParams) {
            Map<String, String> extParams = bizParams.getExtParams();
            if (null == extParams) {
                bizParams.setExtParams(new HashMap<String, String>(16));
                extParams = bizParams.getExtParams();
            }
            Map<String, String> tempExtParams = AlibcTradeHelper.createUrlParams(trackParam);
            for (Map.Entry<String, String> entry : tempExtParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    extParams.put(key, value);
                }
            }
            bizParams.setExtParams(extParams);
        }
    }

    /**
     * A refresh of "suiteConfig" is requested only on Wi-Fi, and only when there is no page config
     * or it has no misc. Otherwise the cached config stays as it is.
     */
    private static void refreshConfigIfNeeded(Context context) {
        PageDO pageDO = AlibcConfigService.getInstance().getPage();
        if (NetWorkUtils.isWifiConnected(context) && (pageDO == null || pageDO.getMisc() == null)) {
            // wifi下且尚无page配置时刷新套件配置
            AlibcConfigService.getInstance().refreshConfig(context, "suiteConfig");
        }
    }
}
