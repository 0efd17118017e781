/*
 * Static helpers for a trade-routing layer. Most of them read settings from the AlibcConfigService
 * singleton: they decide whether a native launch is allowed, match URLs against configured suites
 * and patterns, and classify business types. They also rebuild mini-app URLs by merging extra
 * parameters into their page and query values, and copy taoke, business and show parameters into
 * maps or Bundles. executePreLaunch keeps a per-day launch counter in the "BCLaunch"
 * SharedPreferences. It starts a fixed external activity and receives the result back through a
 * Messenger bound to the main looper. The remaining methods are small conversions such as dp to
 * px, bitmap sample size and install checks.
 */
package com.alibaba.alibcprotocol.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.TypedValue;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.business.MiniConvertBusiness;
import com.alibaba.alibcprotocol.extension.ParamInterceptorCenter;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.param.AlibcDegradeType;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.ActionDO;
import com.alibaba.alibcprotocol.route.model.BizPatternDO;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.FuncDO;
import com.alibaba.alibcprotocol.route.model.MiscDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.alibcprotocol.route.model.SuiteDO;
import com.alibaba.alibcprotocol.route.model.UrlTypeDO;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.constants.AlibcCommonConstant;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlibcProtocolUtils {

    /**
     * Fully qualified interceptor class names are held as plain strings, so referencing them needs
     * no compile-time dependency on those classes.
     */
    public static final String APPLINK_INTERCEPTOR_CLASS = "com.alibaba.alibcapplink.interceptor.AlibcApplinkInterceptor";
    public static final String H5_INTERCEPTOR_CLASS = "com.alibaba.alibcwebview.AlibcH5Interceptor";
    public static final String LOGIN_INTERCEPTOR_CLASS = "com.alibaba.alibclogin.interceptor.AlibcLoginInterceptor";
    public static final String UCC_LOGIN_INTERCEPTOR_CLASS = "com.alibaba.alibcucclogin.interceptor.AlibcUccLoginInterceptor";

    private static final String LOG_TAG = "AlibcProtocolUtils";

    /**
     * 验证联盟id合法性
     * @return  当前联盟id的合法性
     */
    public static boolean verifySignValid(String signature, String pid) {
        // The MD5 sign of the pid is computed first and compared case-sensitively with the
        // supplied signature; an empty or null signature is rejected outright, whatever the pid.
        String sign = AlibcCommonUtils.getMD5Sign(pid);

        if (!TextUtils.isEmpty(signature)) {
            return signature.equals(sign);
        } else {
            return false;
        }
    }

    /**
     * 将JSON字符串解析为Map
     */
    public static Map<String, Object> parseParams(String params) {
        // Stays null unless one of the two parse attempts succeeds, so callers must handle a null
        // map for malformed input.
        Map<String, Object> map2 = null;
        try {
            JSONObject object = JSON.parseObject(params);
            map2 = JSONObject.toJavaObject(object, Map.class);
        } catch (Exception e) {
            try {
                AlibcLogger.e(LOG_TAG, "isInstall parse params error, params: " + params);
                int parmLen = params.length();
                // Recovery path for input that ends with the 12-character tail "} bc_hybrid:". A
                // string shorter than 12 characters makes substring throw, which the outer
                // Throwable catch only logs, so null is returned.
                String tail = params.substring(parmLen - 12, parmLen);
                if ("} bc_hybrid:".equals(tail)) {
                    // Drops only the last 11 characters, keeping the closing brace: "{...}
                    // bc_hybrid:" becomes "{...}", which is then parsed once more.
                    String newParams = params.substring(0, parmLen - 11);
                    try {
                        JSONObject object = JSON.parseObject(newParams);
                        map2 = JSONObject.toJavaObject(object, Map.class);
                    } catch (Exception ex) {
                        AlibcLogger.e(LOG_TAG, "isInstall parse params error, params: " + newParams);
                    }
                }
            } catch (Throwable e1) {
                AlibcLogger.e(LOG_TAG, e1.getMessage());
            }
        }
        return map2;
    }

    /**
     * @param context 环境
     * @param scene 场景
     * @param startTime 起始时间戳
     */
    public static synchronized void executePreLaunch(Context context, String scene, long startTime) {
        // Created on the main looper so the reply sent back through the Messenger below is handled
        // on the UI thread. arg1 carries the launch result, and costTime is measured from the
        // caller-supplied startTime, not from when the activity starts.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message message) {
                super.handleMessage(message);
                if (message != null) {
                    AlibcLogger.i(LOG_TAG, "tb launch result: " + message.arg1);
                    long costTime = System.currentTimeMillis() - startTime;
                    JSONObject params = new JSONObject();
                    params.put("launchTB", message.arg1);
                    params.put("costTime", costTime);
                    AlibcUserTracker.getInstance().trackAlarm(true, "api_launch_tb", "", "", params);
                } else {
                    AlibcLogger.e(LOG_TAG, "trigger launch fail");
                    JSONObject params = new JSONObject();
                    AlibcUserTracker.getInstance().trackAlarm(false, "api_launch_tb", "", "", params);
                }
            }
        };

        // The master switch must read "YES" (any case); a missing misc section counts as off, so
        // nothing is launched.
        MiscDO miscConfig = getMiscConfig();
        if (miscConfig == null || !"YES".equalsIgnoreCase(miscConfig.getLaunchSwitch())) {
            AlibcLogger.i(LOG_TAG, "launch switch is off");
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("BCLaunch", Context.MODE_PRIVATE);

        // When the 24-hour window has expired (or was never started), the counter is reset to 0
        // before it is read. isWithinLaunchWindow has already stamped a new window start at that
        // point.
        if (!isWithinLaunchWindow(sp)) {
            context.getSharedPreferences("BCLaunch", Context.MODE_PRIVATE).edit()
                .putInt(AlibcCommonConstant.BC_LAUNCH_COUNT, 0).apply();
        }

        int currentLaunchTimes = sp.getInt(AlibcCommonConstant.BC_LAUNCH_COUNT, 0);

        // A missing or non-numeric launchTimes setting yields 0, so the check below then blocks
        // every launch.
        int launchTimesConfig = getLaunchTimesConfig();
        AlibcLogger.i(LOG_TAG, "current times: " + currentLaunchTimes + ", config times: " + launchTimesConfig);

        // 配置限制
        if (currentLaunchTimes >= launchTimesConfig) {
            return;
        }

        try {
            // On Android 9 and lower the launch is tried unconditionally; on newer versions the
            // app must be in the foreground, as judged by isForeGround for this scene.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || AlibcCommonUtils.isForeGround(context, scene)) {
                // Brand is trimmed and lower-cased, but the configured list entries are split on
                // "," with no trimming. A list of "a, b" therefore excludes "a" but not "b",
                // because the second entry is " b" with its leading space.
                String buildBrand = Build.BRAND.trim().toLowerCase();
                MiscDO misc = getMiscConfig();
                String launchExBrand;
                List<String> brandList;
                if (misc != null && !TextUtils.isEmpty(launchExBrand = misc.getLaunchExBrand())) {
                    brandList = Arrays.asList(launchExBrand.split(","));
                } else {
                    brandList = new ArrayList<>();
                }
                if (!brandList.contains(buildBrand)) {
                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName("com.taobao.taobao", "com.taobao.adaemon.NewTriggerActivity");
                    Bundle extras = new Bundle();
                    extras.putString("origin", context.getPackageName());
                    extras.putInt("type", 1);
                    extras.putInt("channel", 1);
                    extras.putBoolean("main", true);
                    // The Messenger's binder travels in the extras so the launched activity can
                    // reply to the handler above.
                    extras.putBinder("binder", new Messenger(handler).getBinder());
                    intent.putExtras(extras);
                    intent.setComponent(componentName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // The counter is bumped only after startActivity returns; if it throws, the
                    // catch below skips the increment, so failed attempts do not use up the daily
                    // quota.
                    context.getSharedPreferences("BCLaunch", Context.MODE_PRIVATE).edit()
                        .putInt(AlibcCommonConstant.BC_LAUNCH_COUNT, currentLaunchTimes + 1).apply();
                }
            }
        } catch (Exception e) {
            AlibcLogger.e(LOG_TAG, "pre launch exception: " + e.getMessage());
        }
    }

    /**
     * 判断历史时间戳是否超过24小时，如果超过24小时，更新为最新时间戳，并返回false；否则直接返回true
     */
    private static boolean isWithinLaunchWindow(SharedPreferences sp) {
        try {
            // A missing timestamp reads as 0, so the very first call always counts as outside the
            // window and starts a new one.
            long launchStartTime = sp.getLong("BCLaunchStartTime", 0L);
            long currentTime = System.currentTimeMillis();

            final SharedPreferences.Editor editor = sp.edit();
            // Window length in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
            long time = 24 * 60 * 60 * 1000;
            if (currentTime - launchStartTime > time) {
                // Only the expired case writes, storing the current time as the new window start;
                // inside the window the stored start is left unchanged.
                editor.putLong("BCLaunchStartTime", System.currentTimeMillis()).apply();
                return false;
            } else {
                return true;
            }
        } catch (Throwable t) {
            AlibcLogger.e(LOG_TAG, "sp operation exception: " + t.getMessage());
        }
        // A SharedPreferences failure also reports "outside the window", which makes the caller
        // reset the counter.
        return false;
    }

    /**
     * 获取misc
     */
    private static MiscDO getMiscConfig() {
        ConfigDO config = AlibcConfigService.getInstance().getConfig();
        if (config != null) {
            return config.getMisc();
        }
        return null;
    }

    /**
     * 获取拉起次数配置
     */
    private static int getLaunchTimesConfig() {
        MiscDO misc = getMiscConfig();
        String launchTimes;
        if (misc != null) {
            launchTimes = misc.getLaunchTimes();
            int launchTimesConfig = 0;
            try {
                // Integer.parseInt throws NumberFormatException for null as well as for
                // non-numeric text, so both cases fall back to 0.
                launchTimesConfig = Integer.parseInt(launchTimes);
            } catch (NumberFormatException e) {
                AlibcLogger.e(LOG_TAG, "launchTimes format illegal: " + launchTimes);
            }
            return launchTimesConfig;
        }
        return 0;
    }

    /**
     * Sends a conversion request shaped as {url, ext:{taoke fields..., sourceType:"miniapp",
     * appkey}}. The taoke fields come from the shared trade context, and the listener receives the
     * asynchronous result.
     */
    public static void convertUrl(String url, NetworkRequestListener listener) {
        MiniConvertBusiness business = new MiniConvertBusiness();
        JSONObject param = new JSONObject();
        param.put("url", url);

        JSONObject extParam = new JSONObject();
        AlibcProtocolUtils.putTaokeParams(extParam, AlibcTradeContext.getInstance().taokeParams);
        extParam.put("sourceType", "miniapp");
        String appKey = AlibcTradeCommon.getAppKey();
        extParam.put("appkey", appKey);
        param.put("ext", extParam);
        business.sendRequest(param, listener);
    }

    public static boolean urlCheck(String[] patterns, String url) {
        return AlibcUrlCheck.regularCheck(patterns, url);
    }

    /**
     * 总开关策略，由配置下发
     */
    public static boolean allowLaunch() {
        // Launch is denied only when the config's misc "al" value is exactly "0". A missing
        // config, missing misc or any other value allows it.
        ConfigDO config = AlibcConfigService.getInstance().getConfig();
        if (config != null) {
            MiscDO misc = config.getMisc();
            if (misc != null && "0".equals(misc.getAl())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断url是否在当前业务定义的拓宽范围内
     * @return  是否在范围内
     */
    public static boolean verifyInSuite(RouteRequest request) {
        if (request != null) {
            List<ActionDO> actionList = request.getActionList();
            if (actionList != null && actionList.size() > 0) {
                // Only the first action whose openType is "native" is examined; its match result
                // is returned immediately, and later actions are never checked.
                for (ActionDO actionDO : actionList) {
                    String openType = actionDO.getOpenType();
                    if ("native".equals(openType)) {
                        String targetPath = actionDO.getParam().getTargetPath();
                        String pageType = request.getPageType();
                        if (!TextUtils.isEmpty(targetPath)) {
                            // A native action's own target path takes precedence; the request's
                            // raw URL is used only when that path is empty.
                            return matchInSuite(targetPath, pageType);
                        } else {
                            String rawUrl = request.getRawUrl();
                            return matchInSuite(rawUrl, pageType);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 匹配suite里面是否有目标url，不需要参数一致
     * @param pageType  页面类型
     */
    private static boolean matchInSuite(String url, String pageType) {
        // Scans every func of every suite and returns true on the first match. The comparison
        // depends on pageType: for "miniapp" it uses matchUrl, otherwise it does an exact
        // comparison of the URL without its query.
        PageDO pageDO = AlibcConfigService.getInstance().getPage();
        if (pageDO != null) {
            List<SuiteDO> suites = pageDO.getSuites();
            if (suites != null && suites.size() > 0) {
                for (SuiteDO suiteDO : suites) {
                    List<FuncDO> funcs = suiteDO.getFuncs();
                    for (FuncDO funcDO : funcs) {
                        if ("miniapp".equals(pageType)) {
                            String baseUrl = funcDO.getBaseUrl();
                            // Argument order matters: the request URL is the target and the func's
                            // baseUrl is the base whose page/query parameters decide which checks
                            // apply.
                            boolean matched = matchUrl(url, baseUrl);
                            if (matched) {
                                return true;
                            }
                        } else {
                            String baseUrl = funcDO.getBaseUrl();
                            Uri uri = Uri.parse(url);
                            String host = uri.getAuthority();
                            String path = uri.getPath();
                            String scheme = uri.getScheme();
                            StringBuilder sb = new StringBuilder(50);
                            sb.append(scheme).append("://").append(host).append(path);
                            String simpleUrl = sb.toString();
                            if (simpleUrl.equals(baseUrl)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean matchUrl(String targetUrl, String url) {
        Uri baseUri = Uri.parse(url);
        String baseAppId = baseUri.getQueryParameter("_ariver_appid");
        String basePage = baseUri.getQueryParameter("page");
        String baseQuery = baseUri.getQueryParameter("query");

        Uri targetUri = Uri.parse(targetUrl);
        String targetAppId = targetUri.getQueryParameter("_ariver_appid");
        String targetPage = targetUri.getQueryParameter("page");
        String targetQuery = targetUri.getQueryParameter("query");
        // bizCode encodes which of the base's page and query parameters are present: 3 both, 2
        // query only, 1 page only, 0 neither. For example, a base with page=a and no query gives
        // 1.
        int bizCode = -1;
        if (!TextUtils.isEmpty(basePage) && !TextUtils.isEmpty(baseQuery)) {
            bizCode = 3;
        }
        if (TextUtils.isEmpty(basePage) && !TextUtils.isEmpty(baseQuery)) {
            bizCode = 2;
        }
        if (!TextUtils.isEmpty(basePage) && TextUtils.isEmpty(baseQuery)) {
            bizCode = 1;
        }
        if (TextUtils.isEmpty(basePage) && TextUtils.isEmpty(baseQuery)) {
            bizCode = 0;
        }
        // Both URLs need the same non-empty _ariver_appid. Otherwise, or when the target lacks a
        // parameter that the chosen branch compares, the result is false.
        if (!TextUtils.isEmpty(targetAppId) && !TextUtils.isEmpty(baseAppId)
                && targetAppId.equals(baseAppId)) {
            if (3 == bizCode) {
                if (!TextUtils.isEmpty(targetPage) && !TextUtils.isEmpty(targetQuery)) {
                    // The non-short-circuit & runs both comparisons even when the paths differ;
                    // the result equals a logical AND.
                    return isSamePath(basePage, targetPage) & hasPageIdAndPath(baseQuery, targetQuery);
                }
            } else if (2 == bizCode) {
                if (!TextUtils.isEmpty(targetQuery)) {
                    return hasPageIdAndPath(baseQuery, targetQuery);
                }
            } else if (1 == bizCode) {
                if (!TextUtils.isEmpty(targetPage)) {
                    return isSamePath(basePage, targetPage);
                }
            } else {
                // A base with neither page nor query (bizCode 0) never matches, even with equal
                // app ids.
                return false;
            }
        }
        return false;
    }

    /**
     * Anything from "?" onward is cut from both paths before comparing, so "pages/a?x=1" equals
     * "pages/a?y=2". An empty first path never matches.
     */
    private static boolean isSamePath(String path1, String path2) {
        int pathIndex = path2.indexOf("?");
        if (-1 != pathIndex) {
            path2 = path2.substring(0, pathIndex);
        }

        int curPathIndex = path1.indexOf("?");
        if (-1 != curPathIndex) {
            path1 = path1.substring(0, curPathIndex);
        }

        if (!TextUtils.isEmpty(path1)) {
            return path1.equals(path2);
        }
        return false;
    }

    /**
     * 严格匹配queryString中的pageId和pagePath参数是否相同
     * @param url1 参考url
     * @param url2 目标url
     */
    private static boolean hasPageIdAndPath(String url1, String url2) {
        boolean hasPageId = false;
        boolean hasPagePath = false;
        // The items must match whole: the same key and the same value. For example, base
        // "pageId=1&pagePath=a" and target "x=2&pagePath=a&pageId=1" match, but "pageId=2" would
        // fail. Extra items on either side are ignored.
        String[] baseQuery = url2.split("&");
        String[] queryArr = url1.split("&");
        for (String query: queryArr) {
            for (String baseItem: baseQuery) {
                if (baseItem.equals(query) && baseItem.contains("pageId=")) {
                    hasPageId = true;
                }
                if (baseItem.equals(query) && baseItem.contains("pagePath=")) {
                    hasPagePath = true;
                }
            }
        }
        return hasPageId && hasPagePath;
    }

    /**
     * 验证是否是支持的端外小程序链接
     * @param openType 开启模式
     * @return  是否是端外小程序链接
     */
    public static boolean verifyMiniappUrl(AlibcShowParams params, String openType) {
        // Returns true when the degrade URL matches a "miniapp" URL-type pattern. On the first
        // such match an alarm is sent, keyed by openType ("url", "code" or "component"; other
        // values only return true), and scanning stops.
        boolean isThirdPartyMiniapp = false;
        if (params != null) {
            String url = params.getDegradeUrl();
            ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
            if (configDO != null) {
                // The loop assumes the config's URL-type list is present whenever the config
                // itself is.
                List<UrlTypeDO> urlTypeDOS = configDO.getUrlTypeConfig();
                for (UrlTypeDO urlTypeDO : urlTypeDOS) {
                    String[] urls = urlTypeDO.getPattern();
                    String urlType = urlTypeDO.getType();
                    if ("miniapp".equals(urlType) && AlibcUrlCheck.regularCheck(urls, url)) {
                        isThirdPartyMiniapp = true;
                        JSONObject params2 = new JSONObject();
                        params2.put("errorType", "1");
                        if ("url".equals(openType)) {
                            AlibcUserTracker.getInstance().trackAlarm(false, "api_openByUrl_aliTradesdk", "1200", "降级url不支持小程序链接", params2);
                        } else if ("code".equals(openType)) {
                            AlibcUserTracker.getInstance().trackAlarm(false, "api_openByCode_aliTradesdk", "1200", "降级url不支持小程序链接", params2);
                        } else if ("component".equals(openType)) {
                            AlibcUserTracker.getInstance().trackAlarm(false, "api_getComponentByCode_aliTradesdk", "1200", "降级url不支持小程序链接", params2);
                        }
                        break;
                    }
                }
            }
        }
        return isThirdPartyMiniapp;
    }

    /**
     * 验证是否是端外小程序链接
     */
    public static boolean verifyMiniappUrl(String url) {
        // Same pattern test as the overload above, but with no alarm; it returns at the first
        // "miniapp" pattern that matches.
        ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
        if (configDO != null) {
            List<UrlTypeDO> urlTypeDOS = configDO.getUrlTypeConfig();
            for (UrlTypeDO urlTypeDO : urlTypeDOS) {
                String[] urls = urlTypeDO.getPattern();
                String urlType = urlTypeDO.getType();
                if ("miniapp".equals(urlType) && AlibcUrlCheck.regularCheck(urls, url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 识别业务
     */
    public static String getBizType(String url) {
        // Patterns are checked in config order and the first matching entry's bizCode wins. An
        // empty string, never null, means no business matched.
        ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
        if (configDO != null) {
            List<BizPatternDO> bizPatternDOS = configDO.getBizPattern();
            if (bizPatternDOS != null && bizPatternDOS.size() > 0) {
                for (BizPatternDO bizPatternDO : bizPatternDOS) {
                    String bizCode = bizPatternDO.getBizCode();
                    String[] patterns = bizPatternDO.getPattern();
                    boolean checkResult = AlibcProtocolUtils.urlCheck(patterns, url);
                    if (checkResult) {
                        return bizCode;
                    }
                }
            }
        }
        return "";
    }

    /**
     * 判断是否走原生：允许拉起、不在suite范围内且存在native动作时返回true
     */
    public static boolean checkNative(RouteRequest request) {
        // The order is: master switch first, then the suite check (a URL covered by a suite is not
        // sent native), and only then a search for any native action. checkNative does not check
        // request for null itself, but verifyInSuite returns false for null, so the null request
        // then reaches getActionList here.
        if (!AlibcProtocolUtils.allowLaunch()) {
            return false;
        }

        if (AlibcProtocolUtils.verifyInSuite(request)) {
            return false;
        }

        List<ActionDO> actionList = request.getActionList();
        if (actionList != null && actionList.size() > 0) {
            for (ActionDO actionDO : actionList) {
                String openType = actionDO.getOpenType();
                if ("native".equals(openType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 组装参数
     * @param originUrl 原查询参数
     * @param map   需要添加到原url中的参数
     * @param needDecode    是否需要经过参数拦截处理
     * @param decodeParams  拦截处理配置
     * @return  携带参数的url
     */
    public static String reAssembleUrl(String originUrl, Map<String, String> map, boolean needDecode, Map<String, Object> decodeParams) throws Exception {
        // The URL must be non-empty and contain "page=" or "query=". It is checked before the map,
        // so an invalid URL throws even when there is nothing to add.
        if (TextUtils.isEmpty(originUrl)
            || !(originUrl.contains("page=") || originUrl.contains("query="))) {
            AlibcLogger.e(LOG_TAG, "url is empty or url is invalid miniapp without 'page=' or 'query'");
            throw new Exception("url is empty or url is invalid miniapp without 'page=' or 'query='");
        }
        // A null or empty map returns the URL untouched; no interceptor runs in that case.
        if (map == null || map.size() <= 0) {
            AlibcLogger.e(LOG_TAG, "params is empty, do not need to be assembled");
            return originUrl;
        }
        if (!originUrl.contains("?")) {
            AlibcLogger.e(LOG_TAG, "url is invalid without key-value pairs!");
            throw new Exception("url is invalid without key-value pairs!");
        }
        return rebuildQueryUrl(originUrl, map, needDecode, decodeParams);
    }

    private static String rebuildQueryUrl(String originUrl, Map<String, String> map, boolean needDecode, Map<String, Object> decodeParams) throws Exception {
        StringBuilder newQueryUrl = new StringBuilder();
        // Everything up to and including the first "?" is kept verbatim; only the query part after
        // it is rebuilt.
        newQueryUrl.append(originUrl.substring(0, originUrl.indexOf("?") + 1));

        Uri originUri = Uri.parse(originUrl);
        String originQuery = originUri.getEncodedQuery();
        if (TextUtils.isEmpty(originQuery)) {
            throw new Exception("url is invalid! url = " + originUrl);
        }
        // Items are split from the encoded query. Page and query items are rebuilt from their
        // decoded values by the helpers below, while every other item is copied as-is. Each helper
        // ends its output with "&".
        String[] queryItems = originQuery.split("&");
        for (String item: queryItems) {
            if (item.contains("page=")) {
                // 拼接page参数
                appendPageParam(originUri, map, newQueryUrl, needDecode, decodeParams);
            } else if (item.contains("query=")) {
                // 拼接query参数
                appendQueryParam(originUri, map, newQueryUrl, needDecode, decodeParams);
            } else {
                // 拼接其它参数
                newQueryUrl.append(item);
                newQueryUrl.append("&");
            }
        }
        // Removes the single trailing "&" added after the last item.
        String finalUrl = newQueryUrl.substring(0, newQueryUrl.length() - 1);
        return finalUrl;
    }

    private static void appendQueryParam(Uri originUri, Map<String, String> map, StringBuilder newQueryUrl, boolean needDecode, Map<String, Object> decodeParams) throws UnsupportedEncodingException {
        StringBuilder tmpQueryParamSb = new StringBuilder(50);
        // 拼接query=
        String queryValue = originUri.getQueryParameter("query");
        tmpQueryParamSb.append(queryValue);

        List<String> originQueryList = new ArrayList<>();
        // Only keys are collected, so an existing key is never overwritten. For example, query
        // "a=1" with map {a:2, b:3} becomes "a=1&b=3", which is emitted as "query=a%3D1%26b%3D3&".
        String[] queryArr = queryValue.split("&");
        for (String item: queryArr) {
            String[] keyValArr = item.split("=");
            originQueryList.add(keyValArr[0]);
        }

        if (map != null && map.size() > 0) {
            Set<Map.Entry<String, String>> entries = map.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!originQueryList.contains(key)) {
                    tmpQueryParamSb.append("&");
                    tmpQueryParamSb.append(key);
                    tmpQueryParamSb.append("=");
                    tmpQueryParamSb.append(value);
                }
            }
        }

        String queryString = tmpQueryParamSb.toString();
        if (needDecode) {
            // The interceptor sees the unencoded query string and may replace it completely before
            // encoding.
            queryString = ParamInterceptorCenter.interceptParams(queryString, decodeParams);
        }
        newQueryUrl.append("query=" + URLEncoder.encode(queryString, "UTF-8"));
        newQueryUrl.append("&");
    }

    private static void appendPageParam(Uri originUri, Map<String, String> map, StringBuilder newQueryUrl, boolean needDecode, Map<String, Object> decodeParams) throws UnsupportedEncodingException {
        StringBuilder pageSb = new StringBuilder(50);
        pageSb.append("page=");

        StringBuilder pageParamSb = new StringBuilder(50);
        // 判断page=是否存在
        String pageValue = originUri.getQueryParameter("page");
        if (!TextUtils.isEmpty(pageValue)) {
            boolean hasPluginPage = pageValue.contains("plugin-private://");
            if (hasPluginPage) {
                // 包含plugin-private://
                pageParamSb.append(pageValue.contains("?") ? pageValue.substring(0, pageValue.indexOf("?") + 1) : pageValue + "?");

                // The query is read again through Uri.parse, which returns it decoded, and it is
                // appended after the "?" kept above.
                String pageQuery = Uri.parse(pageValue).getQuery();
                if (!TextUtils.isEmpty(pageQuery)) {
                    // 存在页面query参数，只需要在后面加上“&”

                    pageParamSb.append(pageQuery);

                    List<String> originQueryList = new ArrayList<>();
                    String[] queryArr = pageQuery.split("&");
                    for (String item: queryArr) {
                        String[] keyValArr = item.split("=");
                        originQueryList.add(keyValArr[0]);
                    }

                    // query参数都不需要用URLEncoder转码
                    if (map != null && map.size() > 0) {
                        Set<Map.Entry<String, String>> entries = map.entrySet();
                        for (Map.Entry<String, String> entry : entries) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            // Keys already in the page's query are skipped; new pairs are prefixed
                            // with "&", so nothing trails and nothing has to be trimmed later.
                            if (!originQueryList.contains(key)) {
                                pageParamSb.append("&");
                                pageParamSb.append(key);
                                pageParamSb.append("=");
                                pageParamSb.append(Uri.encode(value, "utf-8"));
                            }
                        }
                    }
                } else {
                    // 不存在页面query参数
                    // query参数都不需要用URLEncoder转码
                    if (map != null && map.size() > 0) {
                        // Without an existing query, each pair is suffixed with "&" instead. The
                        // trailing character is trimmed below: the last "&", or the "?" itself
                        // when the map added nothing.
                        Set<Map.Entry<String, String>> entries = map.entrySet();
                        for (Map.Entry<String, String> entry : entries) {
                            pageParamSb.append(entry.getKey());
                            pageParamSb.append("=");
                            pageParamSb.append(Uri.encode(entry.getValue(), "utf-8"));
                            pageParamSb.append("&");
                        }
                    }
                }

                String pageString = pageParamSb.toString();

                if (needDecode) {
                    // The interceptor runs before trimming, so in the no-query case it receives
                    // the string with its trailing "&" or "?".
                    pageString = ParamInterceptorCenter.interceptParams(pageString, decodeParams);
                }

                if (!TextUtils.isEmpty(pageQuery)) {
                    // 就不需要再去除最后一个字符了，因为默认添加的字符是“&”，实际上有的没有，这样就会错误地把有用参数去掉
                    pageSb.append(URLEncoder.encode(pageString, "UTF-8"));
                } else {
                    String finalPageString = pageString.substring(0, pageString.length() - 1);
                    pageSb.append(URLEncoder.encode(finalPageString, "UTF-8"));
                }
            } else {
                // 不包含plugin-private://
                pageParamSb.append(pageValue);

                // A plain page without "?": for example, "pages/index" with {k:v} becomes
                // "pages/index?k=v&", is trimmed to "pages/index?k=v" and is encoded as
                // "pages%2Findex%3Fk%3Dv".
                if (!pageValue.contains("?")) {
                    // 不存在页面query参数
                    pageParamSb.append("?");
                    // query参数都不需要用URLEncoder转码
                    if (map != null && map.size() > 0) {
                        Set<Map.Entry<String, String>> entries = map.entrySet();
                        for (Map.Entry<String, String> entry : entries) {
                            pageParamSb.append(entry.getKey());
                            pageParamSb.append("=");
                            pageParamSb.append(Uri.encode(entry.getValue(), "utf-8"));
                            pageParamSb.append("&");
                        }
                    }

                    String pageString = pageParamSb.toString();
                    if (needDecode) {
                        pageString = ParamInterceptorCenter.interceptParams(pageString, decodeParams);
                    }
                    String finalPageString = pageString.substring(0, pageString.length() - 1);
                    pageSb.append(URLEncoder.encode(finalPageString, "UTF-8"));
                } else {
                    // 存在页面query参数
                    String pageQuery = pageValue.substring(pageValue.indexOf("?") + 1);

                    List<String> originQueryList = new ArrayList<>();
                    String[] queryArr = pageQuery.split("&");
                    for (String item: queryArr) {
                        String[] keyValArr = item.split("=");
                        originQueryList.add(keyValArr[0]);
                    }

                    // query参数都不需要用URLEncoder转码
                    if (map != null && map.size() > 0) {
                        Set<Map.Entry<String, String>> entries = map.entrySet();
                        for (Map.Entry<String, String> entry : entries) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (!originQueryList.contains(key)) {
                                pageParamSb.append("&");
                                pageParamSb.append(key);
                                pageParamSb.append("=");
                                pageParamSb.append(Uri.encode(value, "utf-8"));
                            }
                        }
                    }

                    String pageString = pageParamSb.toString();
                    if (needDecode) {
                        pageString = ParamInterceptorCenter.interceptParams(pageString, decodeParams);
                    }
                    pageSb.append(URLEncoder.encode(pageString, "UTF-8"));
                }
            }
            // Reached only for a non-empty page value; the "&" matches the separator convention
            // that rebuildQueryUrl trims at the end.
            newQueryUrl.append(pageSb.toString());
            newQueryUrl.append("&");
        }
    }

    public static String handleShopUrl(String originUrl, String rule) {
        // Applies only to the "shop" rule with business params in the shared trade context. The
        // first "shop_id=<digits>" is replaced by "user_id=<sellerId>". If "shop_id" appears
        // without a numeric value, the regex finds nothing and the URL is unchanged.
        if ("shop".equals(rule)) {
            AlibcBizParams bizParams = AlibcTradeContext.getInstance().bizParams;
            if (bizParams != null) {
                String sellerId = bizParams.getSellerId();
                if (originUrl.contains("shop_id")) {
                    originUrl = originUrl.replaceFirst("shop_id=\\d+", "user_id=" + sellerId);
                }
            }
        }
        return originUrl;
    }

    public static Map<String, Object> obj2Map(AlibcShowParams showParams, AlibcTaokeParams taokeParams, String jumpRule, boolean isSDKMode, Bundle taokeMap) {
        Map<String, Object> map = new HashMap<>(16);

        // module is "detail" or "shop" for those jump rules; every other rule, including null,
        // maps to "h5".
        if ("detail".equals(jumpRule)) {
            map.put("module", "detail");
        } else if ("shop".equals(jumpRule)) {
            map.put("module", "shop");
        } else {
            map.put("module", "h5");
        }

        // In SDK mode the Bundle entries are copied, skipping empty keys and null values, and the
        // show and taoke params are ignored. Otherwise the Bundle is ignored.
        if (isSDKMode) {
            if (taokeMap != null) {
                Set<String> keySet = taokeMap.keySet();
                if (keySet != null && keySet.size() > 0) {
                    for (String key: keySet
                    ) {
                        Object value = taokeMap.get(key);
                        if (!TextUtils.isEmpty(key) && value != null) {
                            map.put(key, value);
                        }
                    }
                }
            }
        } else {
            if (showParams != null) {
                String clientType;
                // An empty client type falls back to the "taobao" literal, and that resolved value
                // is what getDegradeUrl receives.
                if (TextUtils.isEmpty(showParams.getClientType())) {
                    clientType = "taobao";
                } else {
                    clientType = showParams.getClientType();
                }

                AlibcDegradeType degradeType = getDegradeType(showParams);
                String url = getDegradeUrl(showParams, degradeType, clientType);

                map.put("degradeType", degradeType);
                map.put("backUrl", showParams.getBackUrl());
                map.put("degradeH5Url", url);
                map.put("clientType", clientType);
            }

            buildTaokeParams(taokeParams, map);
        }

        return map;
    }

    public static String getDegradeUrl(AlibcShowParams showParams, AlibcDegradeType degradeType, String clientType) {
        // Only the H5 degrade type with no explicit URL is filled in, with a fixed download page
        // for the "taobao" or "tmall" client types. Any other client type returns the empty or
        // null URL unchanged, and the degradeType passed by the caller stays as it was.
        String url = showParams.getDegradeUrl();
        if (TextUtils.isEmpty(url) && AlibcDegradeType.H5.equals(degradeType)) {
            degradeType = AlibcDegradeType.Download;
            if ("taobao".equals(clientType)) {
                url = "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false";
            } else if ("tmall".equals(clientType)) {
                url = "https://pages.tmall.com/wow/mit/act/download";
            }
        }
        return url;
    }

    public static AlibcDegradeType getDegradeType(AlibcShowParams showParams) {
        // Precedence: an explicit type in the show params, then the config's failMode ("H5" or
        // "NONE", exact case), and Download when neither applies.
        AlibcDegradeType degradeType = AlibcDegradeType.Download;
        if (showParams != null && showParams.getDegradeType() != null) {
            degradeType = showParams.getDegradeType();
        } else {
            ConfigDO config = AlibcConfigService.getInstance().getConfig();
            if (config != null) {
                MiscDO misc = config.getMisc();
                if (misc != null) {
                    String failMode = misc.getFailMode();
                    if ("H5".equals(failMode)) {
                        degradeType = AlibcDegradeType.H5;
                    } else if ("NONE".equals(failMode)) {
                        degradeType = AlibcDegradeType.NONE;
                    }
                }
            }
        }
        return degradeType;
    }

    public static void buildTaokeParams(AlibcTaokeParams taokeParams, Map<String, Object> map) {
        putTaokeParams(map, taokeParams);
    }

    /**
     * Every value is turned into a String with String.valueOf. Existing entries in the target map
     * with the same keys are overwritten.
     */
    public static void addTaokeParams(Map<String, String> map, AlibcTaokeParams taokeParams) {
        Map<String, Object> taokeMap = new HashMap<>(16);
        putTaokeParams(taokeMap, taokeParams);

        Set<Map.Entry<String, Object>> entries = taokeMap.entrySet();
        for (Map.Entry<String, Object> entry: entries) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Same conversion as the Map overload, written into the Bundle as string extras.
     */
    public static void addTaokeParams(Bundle trackExchange, AlibcTaokeParams taokeParams) {
        Map<String, Object> taokeMap = new HashMap<>(16);
        putTaokeParams(taokeMap, taokeParams);

        Set<Map.Entry<String, Object>> entries = taokeMap.entrySet();
        for (Map.Entry<String, Object> entry: entries) {
            trackExchange.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    private static void putTaokeParams(Map<String, Object> map, AlibcTaokeParams taokeParams) {
        if (taokeParams != null) {
            // Empty fixed fields are skipped rather than stored as empty strings.
            if (!TextUtils.isEmpty(taokeParams.pid)) {
                map.put("pid", taokeParams.pid);
            }
            if (!TextUtils.isEmpty(taokeParams.subPid)) {
                map.put("subPid", taokeParams.subPid);
            }
            if (!TextUtils.isEmpty(taokeParams.unionId)) {
                map.put("unionId", taokeParams.unionId);
            }
            if (!TextUtils.isEmpty(taokeParams.relationId)) {
                map.put("relationId", taokeParams.relationId);
            }
            if (!TextUtils.isEmpty(taokeParams.materialSourceUrl)) {
                map.put("materialSourceUrl", taokeParams.materialSourceUrl);
            }
            // extParams are written after the fixed fields, so an ext key such as "pid" overrides
            // the fixed value. Entries with an empty key or an empty value are dropped.
            if (taokeParams.extParams != null) {
                Map<String, String> extParams = taokeParams.extParams;
                Set<Map.Entry<String, String>> entries = extParams.entrySet();
                for (Map.Entry<String, String> entry: entries) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        map.put(key, value);
                    }
                }
            }
        }
    }

    /**
     * Copies only the business ext params whose key and value are both non-empty; other fields of
     * bizParams are not written.
     */
    public static void addBizParams(Bundle bundle, AlibcBizParams bizParams) {
        if (bizParams != null) {
            Map<String, String> extParams = bizParams.getExtParams();
            if (extParams != null) {
                Set<Map.Entry<String, String>> entries = extParams.entrySet();
                for (Map.Entry<String, String> entry: entries) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        bundle.putString(key, value);
                    }
                }
            }
        }
    }

    public static void addShowParams(Bundle exchange, AlibcShowParams showParams) {
        if (showParams != null) {
            exchange.putString("backUrl", showParams.getBackUrl());
            exchange.putSerializable("openType", showParams.getOpenType());
            exchange.putString("title", showParams.getTitle());
            // Uses the same client-type default as obj2Map and passes the resolved value to
            // getDegradeUrl, so both paths choose the same degrade URL.
            exchange.putSerializable("clientType", TextUtils.isEmpty(showParams.getClientType()) ? "taobao" : showParams.getClientType());

            AlibcDegradeType degradeType = getDegradeType(showParams);
            String url = getDegradeUrl(showParams, degradeType, TextUtils.isEmpty(showParams.getClientType()) ? "taobao" : showParams.getClientType());

            exchange.putSerializable("degradeType", degradeType);
            exchange.putString("degradeH5Url", url);
        }
    }

    public static String parseTriverParam(String triverUrl, String key) {
        // The page value comes back decoded and is parsed again as a URI to read the key. For
        // example, an outer "...?page=pages%2Fa%3Fid%3D5" gives page "pages/a?id=5" and key "id"
        // gives "5".
        Uri uri = Uri.parse(triverUrl);
        String pageUrl = uri.getQueryParameter("page");
        Uri pageUri = Uri.parse(pageUrl);
        String value = pageUri.getQueryParameter(key);
        return value;
    }

    public static int dp2px(int dipValue, Context context) {
        // The float result is truncated, not rounded: 10 dp at density 2.75 is 27.5 px and returns
        // 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * bitmap缩放
     */
    public static int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
        // A zero requested dimension means no scaling, which also avoids dividing by zero below.
        if (reqHeight == 0 || reqWidth == 0) {
            return 1;
        }
        int width = opts.outWidth;
        int height = opts.outHeight;
        int sample = 1;
        // 缩放到原来的1/sample
        if (height > reqHeight || width > reqWidth) {
            // Each ratio is rounded and the smaller one is used, so the decoded image stays at
            // least about the requested size in one dimension. For example, 4000x3000 for
            // 1000x1000 gives width 4 and height 3, so the sample is 3. Values are not forced to
            // powers of two.
            int heightSample = Math.round((float) height / (float) reqHeight);
            int widthSample = Math.round((float) width / (float) reqWidth);
            sample = heightSample < widthSample ? heightSample : widthSample;
        }
        return sample;
    }

    public static void sendTraceLog(boolean isFlow, String tag, String function, String message, String mode, Map<String, String> resultMap) {
        // Flow events and error events go to separate logger channels with the same arguments.
        if (isFlow) {
            AlibcLogger.flowLog(tag, function, message, mode, resultMap);
        } else {
            AlibcLogger.errorLog(tag, function, message, mode, resultMap);
        }
    }

    /**
     * 获取suiteList
     */
    public static List<String> getSuiteList() {
        PageDO pageDO = AlibcConfigService.getInstance().getPage();
        List<String> suiteList = new ArrayList<>();
        if (pageDO != null) {
            List<SuiteDO> suites = pageDO.getSuites();
            if (suites != null) {
                for (SuiteDO suite: suites) {
                    String code = suite.getCode();
                    String type = suite.getType();
                    List<FuncDO> funcs = suite.getFuncs();
                    for (FuncDO funcDO: funcs) {
                        String funCode = funcDO.getCode();
                        if ("dynamic_miniapp".equals(type)) {
                            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(funCode)) {
                                suiteList.add("suite://" + code + "/" + funCode);
                            }
                        } else {
                            if (!TextUtils.isEmpty(funCode)) {
                                suiteList.add(funCode);
                            }
                        }
                    }
                }
            }
        }
        return suiteList;
    }

    public static boolean verifyAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Any failure, including a package that is not found, leaves packageInfo null and
            // reports the package as not installed.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception ignored) {

        }
        return packageInfo != null;
    }

    /**
     * 获取拉起方式
     */
    public static String getApplinkType(boolean hasTaobao, boolean al) {
        String applinkType;
        // Codes by combination: installed with al gives "0", installed without it "1", not
        // installed with al "2", and neither "3".
        if (hasTaobao) {
            if (al) {
                applinkType = "0";
            } else {
                applinkType = "1";
            }
        } else {
            if (al) {
                applinkType = "2";
            } else {
                applinkType = "3";
            }
        }
        return applinkType;
    }
}
