/*
 * Static helpers for the mini-app container. Most of them read one key from a config group through
 * IConfigProxy and turn it into a flag, number, string or list, each with its own fallback when
 * the group, key or value is missing or malformed. Other helpers convert between dp and px using a
 * display density cached on first use, build a WindowInfoModel from launch Bundle values, and
 * derive share URIs, MD5 hex strings and query maps. The rest send monitor alarms and counters
 * through the monitor proxies. The cached density is the only mutable state; every config helper
 * asks the proxy for its group on each call, so switches follow whatever the proxy returns at that
 * moment.
 */
package com.alibaba.triver.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.error.TriverErrors;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IABTestProxy;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.ut.mini.UTAnalytics;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final String TAG = "TriverCommonUtils";
    /**
     * Default comma-separated rule list for mtopErrorCheck, used when the config group has no
     * mtopErrorCheck entry at all; here it holds a single rule.
     */
    private static final String MTOP_ERROR = "ANDROID_SYS";

    /**
     * Cached display density. A value below zero means it has not been read yet; getDensity fills
     * it on first use and reuses it afterwards, so a later density change in the process is not
     * seen.
     */
    private static float density = -1;

    /**
     * Looks up the Application through the environment service on every call. isApkDebug checks
     * the result for null, but the screen and density helpers dereference it directly and so need
     * it to be set.
     */
    private static Application getApplicationContext() {
        return RVProxy.get(RVEnvironmentService.class).getApplicationContext();
    }


    /**
     * Six numbered levels plus UNKNOWN; ordinal() follows this declaration order, so Level0 is 0
     * and UNKNOWN is 6.
     */
    public enum DeviceLevel {
        Level0,
        Level1,
        Level2,
        Level3,
        Level4,
        Level5,
        UNKNOWN
    }

    /**
     * Tests FLAG_DEBUGGABLE in the host application's ApplicationInfo flags. A missing context,
     * missing info or any exception yields false rather than propagating.
     */
    public static boolean isApkDebug() {
        try {
            Application context = getApplicationContext();
            if (context == null) {
                return false;
            }
            ApplicationInfo info = context.getApplicationInfo();
            return (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same debuggable-flag check as the no-argument form, but against the caller's context, so it
     * does not depend on the environment service; a null context gives false.
     */
    public static boolean isApkDebug(Context context) {
        try {
            if (context == null) {
                return false;
            }
            ApplicationInfo info = context.getApplicationInfo();
            return (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获取屏幕密度
     */
    private static float getDensity() {
        // Only the first call reads the display metrics from the application resources; later
        // calls return the stored value.
        if (density < 0) {
            density = getApplicationContext().getResources().getDisplayMetrics().density;
        }
        return density;
    }


    /**
     * Raw pixel width from the application's current display metrics, read fresh on each call,
     * unlike the cached density.
     */
    public static int getScreenWidth() {
        return getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp转px
     */
    public static int dp2px(int dp) {
        // Truncates toward zero: with density 2.75, dp2px(10) computes 27.5 and returns 27.
        // Negative inputs are also truncated toward zero.
        return (int) ((float) dp * getDensity());
    }

    /**
     * px转dp
     */
    public static int px2dp(int px) {
        // Inverse of dp2px with the same truncation: 100 px at density 2.75 gives 36.36 and
        // returns 36, and dp2px(36) then gives 99, so a round trip need not return the starting
        // value.
        return (int) ((float) px / getDensity());
    }


    /**
     * Accepts what Color.parseColor accepts, such as #RRGGBB, #AARRGGBB or a named color. Empty
     * input or a parse failure is logged and returns 0, which cannot be told apart from a parsed
     * fully transparent black.
     */
    public static int parseColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                RVLogger.e("" , "" , e);
            }
        }
        return 0;
    }

    /**
     * 获取statusBar的高度
     */
    public static int getStatusBarHeight(Context context) {
        // Fallback used when the reflective lookup below fails: 25 dp converted with the cached
        // density, for example 75 px at density 3.
        int statusBarHeight = dp2px(25);
        try {
            // Reads the platform-internal status_bar_height resource id by reflection, then
            // resolves it against the caller's context. Any failure, including a missing class or
            // field or a null context, is logged and leaves the dp fallback in place.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            RVLogger.e("CommonUtils", "getStatusBarHeight error", e);
        }
        return statusBarHeight;
    }

    /**
     * Hashes the UTF-8 bytes of the input and returns 32 upper-case hex characters. A null input
     * or an unavailable algorithm surfaces as an unchecked RuntimeException wrapping the cause,
     * unlike most helpers here, which log and swallow errors.
     */
    public static String MD5(String srcStr) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(srcStr.getBytes("utf-8"));
            return toHex(digest);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] digest) {
        // Upper-case digit table, so byte 0xAB becomes AB, not ab.
        char[] digits = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            // The & 0xf mask is required because byte is signed. For 0xFF the shift yields -1 by
            // sign extension; masking turns it into 15, so F is picked instead of an invalid
            // negative index.
            sb.append(digits[(digest[i] >> 4) & 0xf]);
            // Low nibble; for example, byte 0x3A writes 3 and then A.
            sb.append(digits[(digest[i]) & 0xf]);
        }
        return sb.toString();
    }

    /**
     * Keep-alive is allowed only when all of these hold: an active page exists and has finished
     * loading; the scene params do not set forceCloseKeepAliveWhenExit; the start params carry
     * enableKeepAlive with the string form YES; and closeAlive() reports false. A missing page
     * returns false before any params are read.
     */
    public static boolean enableKeepAlive(App app) {
        if (app.getActivePage() == null || !app.getActivePage().isPageLoaded()) {
            return false;
        }
        Bundle sceneParams = app.getSceneParams();
        Bundle startParams = app.getStartParams();
        if (sceneParams != null && (sceneParams).getBoolean("forceCloseKeepAliveWhenExit",false)) {
            return false;
        }
        boolean enableKeepAlive = false;
        if (startParams != null) {
            // The comparison goes through toString, so a String YES matches. A Boolean true
            // becomes true and does not match, and the comparison is case-sensitive, so yes fails
            // as well.
            Object object = startParams.get("enableKeepAlive");
            if (object != null && "YES".equals(object.toString())) {
                enableKeepAlive = true;
            }
        }
        // closeAlive() defaults to true, so keep-alive also needs the config group to hold a
        // non-empty closeAlive value other than exactly true.
        if (enableKeepAlive && !closeAlive()) {
            return true;
        }
        return false;
    }

    public static long getKeepAliveSeconds() {
        // Falls back to 300 when the group is missing, the value is empty, or the value is not a
        // long (for example 5m), since the NumberFormatException is caught. Zero or negative
        // configured values are returned unchanged.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String keepAliveSeconds = configMap.get("keepAliveSeconds");
                if (!TextUtils.isEmpty(keepAliveSeconds)) {
                    return Long.parseLong(keepAliveSeconds);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "getKeepAliveSeconds error", e);
        }
        return 300L;
    }

    //目前triver的closeAlive走这个
    public static boolean closeAlive() {
        // Compares case-sensitively against true, unlike the Boolean.parseBoolean switches below,
        // so TRUE counts as not closed. An absent or empty value returns true, which keeps the
        // feature closed by default. There is no try block here, so an exception from the config
        // proxy propagates.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            String closeAlive = configMap.get("closeAlive");
            if (!TextUtils.isEmpty(closeAlive)) {
                return "true".equals(closeAlive);
            }
        }
        return true;
    }

    //外接向feedback页面降级的开关
    public static boolean isDownGradeFeedBack() {
        // Many switches below share one pattern: read a key from triver_common_config and return
        // Boolean.parseBoolean of a non-empty value, which is case-insensitive and treats anything
        // other than true as false. Otherwise they return the method's own default, which here is
        // false.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String isDowngradeFeedBack = configMap.get("downgradeFeedbackApp");
                if (!TextUtils.isEmpty(isDowngradeFeedBack)) {
                    return Boolean.parseBoolean(isDowngradeFeedBack);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "isDownGradeFeedBack error", e);
        }
        return false;
    }

    //工具栏下拉加载，SDK management的下拉加载
    public static boolean isDowngradePullDownRefresh() {
        // Same pattern with key downgradePullDownRefresh and default false.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String downgradePullDownRefresh = configMap.get("downgradePullDownRefresh");
                if (!TextUtils.isEmpty(downgradePullDownRefresh)) {
                    return Boolean.parseBoolean(downgradePullDownRefresh);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "isDowngradePullDownRefresh error", e);
        }
        return false;
    }

    //是否读取开发版数据库
    public static boolean useDeveloperVersionForDB() {
        // Same pattern with key useDeveloperVersionForDB and default false.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String useDeveloperVersionForDB = configMap.get("useDeveloperVersionForDB");
                if (!TextUtils.isEmpty(useDeveloperVersionForDB)) {
                    return Boolean.parseBoolean(useDeveloperVersionForDB);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "useDeveloperVersionForDB error", e);
        }
        return false;
    }

    //性能分析器的关闭开关
    public static boolean closeAnalyzerTools() {
        // Same pattern with key closeAnalyzerTools and default false.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String closeAnalyzerTools = configMap.get("closeAnalyzerTools");
                if (!TextUtils.isEmpty(closeAnalyzerTools)) {
                    return Boolean.parseBoolean(closeAnalyzerTools);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "closeAnalyzerTools error", e);
        }
        return false;
    }

    //Release版控制tools可见性
    public static boolean closeToolsInRelease() {
        // The default here is true, so tools stay hidden unless the config holds a non-empty value
        // that parseBoolean reads as false.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String closeToolsInRelease = configMap.get("closeToolsInRelease");
                if (!TextUtils.isEmpty(closeToolsInRelease)) {
                    return Boolean.parseBoolean(closeToolsInRelease);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "closeToolsInRelease error", e);
        }
        return true;
    }

    /**
     * Shows the floating tools view only when closeToolsInRelease() is false and the tools proxy
     * reports tools open. With no config this returns false without consulting the tools proxy.
     */
    public static boolean isShowFlowViewForRelease() {
        boolean closeTools = closeToolsInRelease();
        if(closeTools){
            return false;
        }else{
            return RVProxy.get(ITriverToolsProxy.class).isToolsOpen();
        }
    }

    public static boolean isCatchToolsLogForRelease() {
        // Debuggable builds are excluded first, so log catching here applies only to
        // non-debuggable builds. The remaining checks are the same as in isShowFlowViewForRelease.
        boolean isDebug = isApkDebug();
        if(isDebug){
            //For debug
            return false;
        }else if(closeToolsInRelease()){
            return false;
        }else {
            return RVProxy.get(ITriverToolsProxy.class).isToolsOpen();
        }
    }

    /**
     * A null bundle returns a fresh model with its own field defaults untouched. Keys map mostly
     * one-to-one, except that titleImage feeds navigationBarTitleBg and transparentTitle is
     * reduced to the translucent flag.
     */
    public static WindowInfoModel convertWindowModel(Bundle bundle) {
        WindowInfoModel windowInfoModel = new WindowInfoModel();
        if (bundle != null) {
            // An absent key leaves titleBarColor null, so callers can tell an unset color from a
            // parsed one. A present key goes through convertColor, which accepts either a String
            // or an int.
            if (bundle.containsKey("titleBarColor")) {
                windowInfoModel.titleBarColor = convertColor(bundle, "titleBarColor");
            } else {
                windowInfoModel.titleBarColor = null;
            }
            windowInfoModel.backgroundImageResize = bundle.getString("backgroundImageResize");
            windowInfoModel.backgroundImageUrl = bundle.getString("backgroundImageUrl");
            windowInfoModel.defaultTitle = bundle.getString("defaultTitle");
            windowInfoModel.navigationBarBackgroundBg = bundle.getString("navigationBarBackgroundBg");
            // Boolean defaults differ by key: navigationBarForceEnable is false,
            // showNavigationBarTitle and showNavigationBar are true, and showNavigationBarLogo is
            // null, so an unset logo flag stays distinguishable from an explicit false.
            windowInfoModel.navigationBarForceEnable = convertBoolean(bundle, "navigationBarForceEnable", false);
            windowInfoModel.navigationBarTag = bundle.getString("navigationBarTag");
            windowInfoModel.navigationBarTitleBg = bundle.getString("titleImage");
            windowInfoModel.showNavigationBarLogo = convertBoolean(bundle, "showNavigationBarLogo", null);
            windowInfoModel.showNavigationBarTitle = convertBoolean(bundle, "showNavigationBarTitle", true);
            windowInfoModel.showNavigationBar = convertBoolean(bundle, "showNavigationBar", true);
            // Only a String value is read, because Bundle.getString returns null for other types,
            // so an int stored under this key is ignored. A non-numeric string is logged and
            // leaves the model's field as it was.
            String pullInterceptDistance = bundle.getString("pullInterceptDistance");
            if (!TextUtils.isEmpty(pullInterceptDistance)) {
                try {
                    windowInfoModel.pullInterceptDistance = Integer.parseInt(pullInterceptDistance);
                } catch (Exception e) {
                    RVLogger.e("Triver:CommonUtils", "convertWindowModel parseInt error", e);
                }
            }
            String transparentTitle = bundle.getString("transparentTitle");
            // Any non-empty value other than none makes the title translucent, so both always and
            // auto give true; a missing key gives false.
            windowInfoModel.translucent = !TextUtils.isEmpty(transparentTitle) && !"none".equals(transparentTitle);
            String navigationBarTextStyle = bundle.getString("navigationBarTextStyle");
            // Maps color words to theme words: white becomes light and black becomes dark. Any
            // other value, including null, passes through unchanged.
            if ("white".equals(navigationBarTextStyle)) {
                navigationBarTextStyle = "light";
            }else if("black".equals(navigationBarTextStyle)){
                navigationBarTextStyle = "dark";
            }
            windowInfoModel.navigationBarTextStyle = navigationBarTextStyle;
        }
        return windowInfoModel;
    }

    /**
     * 颜色转换
     *
     * @param bundle
     * @param key,枚举过subkey,如果颜色不合法，则不管
     */
    private static String convertColor(Bundle bundle, String key) {
        // Returns the string itself when the key holds a non-empty String. Otherwise it reads the
        // value as an int, forces the alpha byte to FF and returns the signed decimal text; for
        // example, 0x00FF00 becomes 0xFF00FF00, giving -16711936. Errors are logged and give null.
        try {
            String s = bundle.getString(key);
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
            int color = BundleUtils.getInt(bundle, key) | 0xFF000000;
            return color + "";
        } catch (Exception e) {
            RVLogger.e("Triver:CommonUtils", "color convert error", e);
        }
        return null;
    }

    /**
     * Boolean类型转换
     *
     * @param bundle
     * @param key,枚举subkey,如果类型不合法，则不为true和false的，全部归类为false
     */
    private static Boolean convertBoolean(Bundle bundle, String key, Boolean defaultValue) {
        // Works through toString, so both Boolean and String values are handled: Boolean.TRUE or
        // true give true, false gives false, and any other present value such as YES or 1 gives
        // false. Only an absent key or a stored null returns defaultValue.
        Object o = bundle.get(key);
        if (o != null) {
            if ("false".equals(o.toString())) {
                return false;
            } else {
                return "true".equals(o.toString());
            }
        }
        return defaultValue;
    }

    /**
     * 获取分享的scheme.
     * 用于分享小程序
     *
     * @param sharedExt ，附加消息
     */
    public static Uri getSharedUrl(TinyApp app, String page, JSONObject sharedExt) {
        // Keeps the scheme, query and fragment of the app's start URL, but replaces the authority
        // with a fixed share host and clears the path.
        Uri sharedUri = Uri.parse(app.getStartUrl()).buildUpon().authority("share.example").path("").build();
        // Base parameters are the app id and the host's appName env value under the _ariver_ keys,
        // plus page only when it is non-empty.
        JSONObject shareParamJSON = new JSONObject();
        shareParamJSON.put("_ariver_appid", app.getAppId());
        shareParamJSON.put("_ariver_ua", RVProxy.get(IEnvProxy.class).getEnvValue("appName"));
        if (!TextUtils.isEmpty(page)) {
            shareParamJSON.put("page", page);
        }
        // The base parameters go through appUrlQuery before sharedExt does, so the two sets are
        // applied in that order; a null sharedExt skips the second pass.
        sharedUri = com.alibaba.triver.kit.api.utils.CommonUtils.appUrlQuery(sharedUri, shareParamJSON).buildUpon().build();
        if (sharedExt != null) {
            sharedUri = com.alibaba.triver.kit.api.utils.CommonUtils.appUrlQuery(sharedUri, sharedExt);
        }
        return sharedUri;
    }


    //是否关闭远程日志接口白名单
    public static boolean closeRemoteLogWhite() {
        // Same parseBoolean pattern with key closeRemoteLogWhite and default false.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String closeRemoteLogWhite = configMap.get("closeRemoteLogWhite");
                if (!TextUtils.isEmpty(closeRemoteLogWhite)) {
                    return Boolean.parseBoolean(closeRemoteLogWhite);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "closeRemoteLogWhite error", e);
        }
        return false;
    }

    //判断是不是base64处理过后的信息
    public static boolean checkIsBase64(String content) {
        // Checks only the shape of standard Base64 text: groups of four alphabet characters with
        // optional = or == padding at the end, for a total length that is a multiple of four.
        // Plain words of that shape also pass, such as test or abcd, while hello (5 characters)
        // fails. Null or empty input gives false, and the pattern is compiled on every call.
        try {
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            String regex = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$";
            Pattern p = Pattern.compile(regex);
            return p.matcher(content).matches();
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
        return false;
    }

    //是否关闭秒闭逻辑
    public static boolean closeMiaoBiLogic() {
        // Defaults to true, so this logic is off unless the config holds a value that parseBoolean
        // reads as false.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String closeMiaoBiLogic = configMap.get("closeMiaoBiLogic");
                if (!TextUtils.isEmpty(closeMiaoBiLogic)) {
                    return Boolean.parseBoolean(closeMiaoBiLogic);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "closeMiaoBiLogic error", e);
        }
        return true;
    }

    //是否close点击remind后loading特效消失
    public static boolean closeHideAppLoading() {
        // Also defaults to true when the value is unset, empty or the read throws.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String closeHideAppLoading = configMap.get("closeHideAppLoading");
                if (!TextUtils.isEmpty(closeHideAppLoading)) {
                    return Boolean.parseBoolean(closeHideAppLoading);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "closeHideAppLoading error", e);
        }
        return true;
    }

    //秒闭展示间隔（秒），未配置时为-1
    public static long getShowMiaoBiIntervalSecond() {
        // Returns -1 when the value is unset, empty or not a valid long, so a negative result
        // means not configured here.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String showMiaoBiIntervalSecond = configMap.get("showMiaoBiIntervalSecond");
                if (!TextUtils.isEmpty(showMiaoBiIntervalSecond)) {
                    return Long.parseLong(showMiaoBiIntervalSecond);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "showMiaoBiIntervalSecond error", e);
        }
        return -1;
    }

    //是否关闭全局控制超时后不loading主包
    public static boolean closeSuperSplash() {
        // Short form of the switch: true only when the value is exactly true (case-sensitive), and
        // false when the key or group is missing. closePreloadBrandZone, closeClearCacheByUrl,
        // closeOfflineOpen and closeAppxPreload use the same form.
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            return "true".equals(configMap.get("closeSuperSplash"));
        }
        return false;
    }

    /**
     * 是否关闭特定品类预安装
     */
    public static boolean closePreloadBrandZone() {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            return "true".equals(configMap.get("closePreloadBrandZone"));
        }
        return false;
    }

    /**
     * 关闭url缓存清除
     */
    public static boolean closeClearCacheByUrl() {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            return "true".equals(configMap.get("closeClearCacheByUrl"));
        }
        return false;
    }

    /**
     * Splits a raw query on & and then on =, without URL decoding. Pairs without a value are
     * dropped, so a=1&b=&c returns {a=1}; for a=1=2 only 1 is kept; a repeated key keeps its last
     * value. Empty input returns null, not an empty map.
     */
    public static Map<String, String> queryToMap(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        Map<String, String> paramsMap = new HashMap<>();
        try {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                String[] splits = pair.split("=");
                if (splits.length > 1) {
                    paramsMap.put(splits[0], splits[1]);
                }
            }
        } catch (Exception e) {
            RVLogger.e("Triver:CommonUtils", "queryToMap error", e);
        }
        return paramsMap;
    }


    //是否关闭小程序采集分享底导
    public static boolean closeCollectTransferFollowBar() {
        // Same parseBoolean pattern with key closeCollectTransferFollowBar and default false.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        try {
            if (configMap != null) {
                String closeCollectTransferFollowBar = configMap.get("closeCollectTransferFollowBar");
                if (!TextUtils.isEmpty(closeCollectTransferFollowBar)) {
                    return Boolean.parseBoolean(closeCollectTransferFollowBar);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "closeCollectTransferFollowBar error", e);
        }
        return false;
    }

    //是否关闭离线小程序秒开的链接请求
    public static boolean closeOfflineOpen() {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            return "true".equals(configMap.get("closeOfflineOpen"));
        }
        return false;
    }

    /**
     * 缓存清理时间
     */
    public static long getCacheClearCheckTime(){
        // The default 604800 is returned when the value is unset or empty, and also when it fails
        // to parse, because the catch returns the same constant.
        try {
            long clear_check_time = 604800L;
            Map<String , String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if(configMap != null){
                String clearCheckTime = configMap.get("clear_check_time");
                if(!TextUtils.isEmpty(clearCheckTime)){
                    clear_check_time = Long.parseLong(clearCheckTime);
                }
            }
            return clear_check_time;
        }catch(Exception e){
            RVLogger.e("Triver" , "getCacheClearCheckTime error" , e);
        }
        return 604800L;
    }

    /**
     * 修改AppInfoModel的数据，将vhost指向离线资源的引擎域名
     *
     * @param appInfoModel 小程序详情信息
     */
    public static void changeAppInfoVHost(AppInfoModel appInfoModel) {
        // Rewrites the vhost only when render preload is enabled for this app id and template id,
        // and closeChangeVHost is not exactly true. The template id is null when there is no
        // template config, and a null model does nothing.
        if(appInfoModel != null){
            String appId = appInfoModel.getAppId();
            String templateId = appInfoModel.getTemplateConfig() != null
                    ? appInfoModel.getTemplateConfig().getTemplateId() : null;

            boolean enableRenderPreload = TROrangeController.enableRenderPreload(appId, templateId);
            if(!enableRenderPreload){
                return;
            }


            Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (configMap != null && "true".equals(configMap.get("closeChangeVHost"))) {
                return;
            }
            // This literal must stay identical to the one isRrenderPreloadVHost compares against,
            // or rewritten apps will no longer be recognized there.
            appInfoModel.setVhost("https://hybrid.example");
        }
    }

    /***
     * 判断传入vhost是否为预渲染的vhost
     */
    public static boolean isRrenderPreloadVHost(String vHost){
        if(TextUtils.isEmpty(vHost)){
            return false;
        }
        // Trims the input before an exact comparison, so surrounding spaces still match, but a
        // trailing slash or a different letter case does not.
        return TextUtils.equals(vHost.trim(), "https://hybrid.example");
    }

    public static boolean closeAppxPreload() {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            return "true".equals(configMap.get("closeAppxPreload"));
        }
        return false;
    }

    //是否关闭window的事件监听component拦截
    public static boolean unableCloseWindowEventIntercept(){
        // Reads the triver_white_list_config group rather than the common one. Exactly true gives
        // true; anything else, or a missing group, gives false.
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
        if (configMap != null) {
            return "true".equals(configMap.get("unableCloseWindowEventIntercept"));
        }
        return false;
    }

    //是否关闭menu中的设置按钮
    public static boolean closeMenuAuthSettingEntrance() {
        // Starts false and changes only when a non-empty value is present, so a proxy failure
        // inside the try also yields false.
        boolean closeMenuAuthSettingEntrance = false;
        try {
            Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (configMap != null) {
                //完全关闭
                String close = configMap.get("closeMenuAuthSettingEntrance");
                if (!TextUtils.isEmpty(close)) {
                    closeMenuAuthSettingEntrance = Boolean.parseBoolean(close);
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "closeMenuAuthSettingEntrance error ", e);
        }
        return closeMenuAuthSettingEntrance;
    }

    /**
     * Walks from the App to its AppModel data and then to the AppInfoModel, returning null as soon
     * as any link is missing.
     */
    public static String getVhost(App app) {
        if(app == null){
            return null;
        }
        AppModel appModel = app.getData(AppModel.class);
        if(appModel == null){
            return null;
        }

        AppInfoModel appInfoModel = appModel.getAppInfoModel();
        if(appInfoModel == null){
            return null;
        }
        return appInfoModel.getVhost();
    }

    public static boolean hasMyTaobaoCard(String appId) {
        // Reads group_windmill_common, not the common group. The customFirstFavorAnimResAppIds
        // value is parsed as a JSON array, and the id is matched against each element as a string.
        // An empty map, an empty id or malformed JSON (caught and logged) gives false.
        Map<String, String> windmillCommonMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("group_windmill_common");
        if (windmillCommonMap == null || windmillCommonMap.isEmpty()) {
            return false;
        }

        try {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }

            String subscriptionAppIds = windmillCommonMap.get("customFirstFavorAnimResAppIds");
            if (subscriptionAppIds != null) {
                JSONArray jsonArray = JSONArray.parseArray(subscriptionAppIds);
                for (int index = 0; index < jsonArray.size(); index++) {
                    if (TextUtils.equals(appId, jsonArray.getString(index))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "hasMyTaobaoCard error ", e);
        }

        return false;
    }

    // 在"订阅号"tab
    public static boolean isInSubscriptionTab(String appId) {
        // Same membership check, against the subscriptionAppIds JSON array in
        // triver_common_config; for example, ["a1","a2"] matches a1 but not a3.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap == null || configMap.isEmpty()) {
            return false;
        }

        try {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }

            String subscriptionAppIds = configMap.get("subscriptionAppIds");
            if (subscriptionAppIds != null) {
                JSONArray jsonArray = JSONArray.parseArray(subscriptionAppIds);
                for (int index = 0; index < jsonArray.size(); index++) {
                    if (TextUtils.equals(appId, jsonArray.getString(index))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "isInSubscriptionTab error ", e);
        }

        return false;
    }

    // 为部分"订阅号"tab应用配置弹窗文案
    public static Pair<String, String> getSubscriptionTabGuideText() {
        // Splits subscriptionGuideText on commas into a pair of the first and second parts, so for
        // x,y,z the third part is ignored. A value without a comma raises an index error that is
        // caught, logged and turned into null; an absent key or group also gives null.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap == null || configMap.isEmpty()) {
            return null;
        }

        try {
            String subscriptionGuideText = configMap.get("subscriptionGuideText");
            if (subscriptionGuideText != null) {
                final String[] subStr = subscriptionGuideText.split(",");
                return new Pair<>(subStr[0], subStr[1]);
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "getSubscriptionGuideText error ", e);
        }

        return null;
    }

    //新收藏引导用户语
    public static Pair<String, String> getMyTaoBaoGuideText() {
        // Same comma split and fallbacks as getSubscriptionTabGuideText, applied to the
        // myTaobaoGuideText key.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap == null || configMap.isEmpty()) {
            return null;
        }

        try {
            String myTaobaoGuideText = configMap.get("myTaobaoGuideText");
            if (myTaobaoGuideText != null) {
                final String[] subStr = myTaobaoGuideText.split(",");
                return new Pair<>(subStr[0], subStr[1]);
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "getSubscriptionGuideText error ", e);
        }

        return null;
    }

    //是否关闭跳转app的路由
    public static boolean closeAppInfoRouter() {
        // Exact-match true switch with an explicit empty check and default false.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            String closeAppInfoRouter = configMap.get("closeAppInfoRouter");
            if (!TextUtils.isEmpty(closeAppInfoRouter)) {
                return "true".equals(closeAppInfoRouter);
            }
        }
        return false;
    }

    /**
     * Prefers the spm query parameter of the given URL, and falls back to the analytics tracker's
     * page spm for the activity when that parameter is empty and an activity is given. With no
     * parameter and no activity, the result is whatever getQueryParameter returned, which is null
     * when absent. The empty string comes back only when something throws, such as a null URL.
     */
    public static String getSpm(Activity activity, String presetIframeUrl) {
        try {
            String clientSideSpm;
            clientSideSpm = Uri.parse(presetIframeUrl).getQueryParameter("spm");
            if (TextUtils.isEmpty(clientSideSpm) && activity != null) {
                clientSideSpm = UTAnalytics.getInstance().getDefaultTracker().getPageSpmUrl(activity);
            }
            return clientSideSpm;
        } catch(Throwable e){
            RVLogger.e(TAG, e);
        }
        return "";
    }

    /**
     * Same lookup, but the URL comes from the page's app start URL; a null page or app is caught
     * as a Throwable and yields the empty string.
     */
    public static String getSpm(Activity activity, com.alibaba.triver.kit.api.Page page) {
        try {
            String clientSideSpm;
            clientSideSpm = Uri.parse(page.getApp().getStartUrl()).getQueryParameter("spm");
            if (TextUtils.isEmpty(clientSideSpm) && activity != null) {
                clientSideSpm = UTAnalytics.getInstance().getDefaultTracker().getPageSpmUrl(activity);
            }
            return clientSideSpm;
        } catch(Throwable e){
            RVLogger.e(TAG, e);
        }
        return "";
    }

    //私域弹窗是否展示
    public static boolean isShowPubAccountPop(){
        // Reads the showPubAccountPop A/B value under triver and pubArea with a default of false;
        // a missing proxy or any other exception also gives false.
        try{
            IABTestProxy abTestProxy = RVProxy.get(IABTestProxy.class);
            String valueStr = abTestProxy.getABTestValue("triver", "pubArea", "showPubAccountPop", "false");
            return Boolean.parseBoolean(valueStr);
        }catch ( Exception e ){
            RVLogger.e(TAG , e);
        }
        return false;
    }

    //是否关闭格式化错误逻辑
    public static boolean closeAppxForceUndateError() {

        // Exact true switch with default false and no exception handling, so proxy errors
        // propagate; closeAppxForceUndate below works the same way.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            String closeAppxForceUndateError = configMap.get("closeAppxForceUndateError");
            if (!TextUtils.isEmpty(closeAppxForceUndateError)) {
                return "true".equals(closeAppxForceUndateError);
            }
        }
        return false;
    }


    //是否关闭格式化逻辑
    public static boolean closeAppxForceUndate() {
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            String closeAppxForceUndate = configMap.get("closeAppxForceUndate");
            if (!TextUtils.isEmpty(closeAppxForceUndate)) {
                return "true".equals(closeAppxForceUndate);
            }
        }
        return false;
    }


    /**
     * When timeCost is positive, stores it in the payload and raises a DynamicPluginInfo alarm: a
     * failure carrying errorInfo's errorCode and errorMsg when no PluginModel came back, a success
     * otherwise. Separately, strategy NONE is reported as a cache hit and SYNC_LOAD as a cache
     * miss; other strategies raise no cache alarm.
     */
    public static void monitorPluginModelRequest(String pluginID, String pluginVersion, App app, HashMap<String, String> errorInfo, PluginModel pluginModel,
                                                 long timeCost, AppInfoStrategy strategy) {
        JSONObject extraDataJson = new JSONObject();
        extraDataJson.put("pluginId", pluginID);
        extraDataJson.put("pluginVersion",pluginVersion);
        // Merges the app's basic monitor fields into the same payload, so every alarm below
        // carries them. Map.putAll lets those keys replace pluginId or pluginVersion if the names
        // collide.
        extraDataJson.putAll(com.alibaba.triver.kit.api.utils.CommonUtils.getBasicAppMonitorData(app));

        if (timeCost > 0) {
            extraDataJson.put("timeCost", timeCost);
            // track 数据
            if (pluginModel == null) {
                RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(
                        false,
                        "Triver", "DynamicPluginInfo",
                        errorInfo.get("errorCode"),
                        errorInfo.get("errorMsg"),
                        extraDataJson.toString());
            } else {
                RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true,
                        "Triver", "DynamicPluginInfo", null, null,
                        extraDataJson.toString());
            }
        }

        // The cache alarm payload includes timeCost only if it was positive, because that key is
        // added inside the branch above.
        if (strategy == AppInfoStrategy.NONE) {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "DynamicPluginInfoCache",
                    null, null, extraDataJson.toString());
        } else if (strategy == AppInfoStrategy.SYNC_LOAD) {
            //false 代表cache miss
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "DynamicPluginInfoCache",
                    null, null, extraDataJson.toString());
        }
    }


    public static boolean closeAppInfoManagerDeepClone() {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            String closeAppInfoManagerDeepClone = configMap.get("closeAppInfoManagerDeepClone");
            if (!TextUtils.isEmpty(closeAppInfoManagerDeepClone)) {
                return "true".equals(closeAppInfoManagerDeepClone);
            }
        }
        return false;
    }

    /***
     * 尝试同IV,UCWeb,登录态一致不走降级
     */
    public static boolean downgradePreventCloseChange() {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            String downgradePreventCloseChange = configMap.get("downgradePreventCloseChange");
            if (!TextUtils.isEmpty(downgradePreventCloseChange)) {
                return "true".equals(downgradePreventCloseChange);
            }
        }
        return false;
    }

    /***
     * 运行中的小程序，在H5页面,不显示Android物理返回键
     */
    public static boolean closePreventBackPressInLoading(){
        // Defaults to true: the switch stays on unless the config holds a non-empty value other
        // than exactly true.
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            String closePreventBackPressInLoading = configMap.get("closePreventBackPressInLoading");
            if (!TextUtils.isEmpty(closePreventBackPressInLoading)) {
                return "true".equals(closePreventBackPressInLoading);
            }
        }
        return true;
    }


    /**
     * 判断错误码是否匹配配置的系统错误码
     * @param mtopErrorCode
     */
    public static boolean mtopErrorCheck(String mtopErrorCode){
        String mtopErrorCheckRules;
        // Rules come from mtopErrorCheck whenever that key exists, even if its value is empty, and
        // from MTOP_ERROR otherwise. The list is split on commas and each rule is passed to
        // TriverErrors.isMtopErrorCodeMatch in order; the first match returns true. For example,
        // rules A,B check A and then B.
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if(configMap != null && configMap.get("mtopErrorCheck") != null){
            mtopErrorCheckRules = configMap.get("mtopErrorCheck");
        } else {
            mtopErrorCheckRules = MTOP_ERROR;
        }
        String[] mtopErrorArr = mtopErrorCheckRules.split(",");

        for(String error : mtopErrorArr){
            if(TriverErrors.isMtopErrorCodeMatch(mtopErrorCode,error)){
                return true;
            }
        }
        return false;
    }

    /**
     * 是否走 proxy 请求
     * 默认走 proxy 请求
     */
    public static boolean useProxy() {
        // Defaults to using the proxy; only a non-empty value other than exactly true turns it
        // off.
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (configMap != null && !TextUtils.isEmpty(configMap.get("useAppxProxy"))) {
            return "true".equals(configMap.get("useAppxProxy"));
        } else {
            return true;
        }
    }

    /**
     * 判断AppModel类型是否是官方
     *
     * @param appModel 小程序信息
     */
    public static boolean isOfficial(AppModel appModel) {
        // Official here means app info is present and no permission model is attached; a null
        // model or null app info is never official.
        return appModel != null && appModel.getAppInfoModel() != null
                && appModel.getPermissionModel() == null;
    }


    public static String appInfoPreload() {
        // Returns the raw appinfoPreloadList string, which is null when the key is absent and
        // empty only when the group itself is missing.
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (configMap != null) {
            return configMap.get("appinfoPreloadList");
        }
        return "";
    }
    
    //最近访问栈是否展示
    public static boolean isShowDetailRecentApp(){
        try{
            // Same A/B read as isShowPubAccountPop, under pubAreaRecentApp and showDetailRecentApp
            // with default false.
            IABTestProxy abTestProxy = RVProxy.get(IABTestProxy.class);
            String valueStr = abTestProxy.getABTestValue("triver", "pubAreaRecentApp", "showDetailRecentApp", "false");
            return Boolean.parseBoolean(valueStr);
        }catch ( Exception e ){
            RVLogger.e(TAG , e);
        }
        return false;
    }


   public static String getUrlKeyForRecentApp(String url){
        try{
            // Treats url as a key into the JSON object stored under recentAppUrlKeyMapNew and
            // returns its value. A non-string value causes a ClassCastException that is caught and
            // gives null, as do a missing key, a missing group or malformed JSON.
            Map<String , String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if(configMap != null){
                String configStr = configMap.get("recentAppUrlKeyMapNew");
                if(!TextUtils.isEmpty(configStr)){
                    JSONObject jsonObject = JSON.parseObject(configStr);
                    if(jsonObject != null){
                        return (String)jsonObject.get(url);
                    }
                }
            }
        }catch (Exception e){
            RVLogger.e(TAG , "getKeyFromNameForRecent " + e.getMessage());
        }
        return null;
   }

   public static boolean enableActivityForRecentApp(String url){
        try{
            // Tests key presence in the object under recentAppUrlKeyMap, which is a different key
            // from the one getUrlKeyForRecentApp reads, so the two methods can disagree for the
            // same url. The value itself is not inspected.
            Map<String , String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if(configMap != null){
                String configStr = configMap.get("recentAppUrlKeyMap");
                if(!TextUtils.isEmpty(configStr)){
                    JSONObject jsonObject = JSON.parseObject(configStr);
                    if(jsonObject != null){
                        return jsonObject.containsKey(url);
                    }
                }
            }
        }catch (Exception e){
            RVLogger.e(TAG , "getKeyFromNameForRecent " + e.getMessage());
        }
        return false;
    }

  public static String getRecentAppMoreUrl(){
      // Reads moreUrl from group_windmill_common and falls back to a fixed market page when that
      // value is missing or empty.
      Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("group_windmill_common");
     if(configMap != null && !TextUtils.isEmpty(configMap.get("moreUrl"))){
         return configMap.get("moreUrl");
     }
      return "https://market.example/pages/index2?wh_weex=true";
  }

  public static boolean closeDetailRecentApp(){
      // Exact true switch with default false; downgradeRecentAppRequest, closeAppInfoPreload and
      // disableDetailRecentAppCache below use the same form.
      Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
      if(configMap!=null){
          String configStr = configMap.get("closeDetailRecentApp");
          if(!TextUtils.isEmpty(configStr)){
              return "true".equals(configStr);
          }
      }
      return false;
  }

    public static boolean downgradeRecentAppRequest(){
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if(configMap!=null){
            String configStr = configMap.get("downgradeRecentAppRequest");
            if(!TextUtils.isEmpty(configStr)){
                return "true".equals(configStr);
            }
        }
        return false;
    }

    public static boolean closeAppInfoPreload(){
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if(configMap!=null){
            String configStr = configMap.get("closeAppInfoPreload");
            if(!TextUtils.isEmpty(configStr)){
                return "true".equals(configStr);
            }
        }
        return false;
    }

    /**
     * 应用信息预加载延迟时间
     */
    public static int getDelayTimeSec(){
        // Starts at 1 and keeps that value when the key is missing, empty or not an int, because a
        // failed parse never assigns. Zero or negative values are passed through.
        int delayTime = 1;
        try{
            Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if(configMap!=null){
                String delayTimeStr = configMap.get("appInfoDelayTimeSec");
                if(!TextUtils.isEmpty(delayTimeStr)){
                    delayTime = Integer.parseInt(delayTimeStr);
                }
            }
        }catch (Exception e){
            RVLogger.e(TAG , "getDelayTime error " , e);
        }
        return delayTime;
    }

    public static long getAppInfoPreloadCheckTime(){
        try{
            // Same shape as getCacheClearCheckTime, using key appInfoPreloadCheckTime and 86400
            // for both the unset case and the parse-error case.
            long clear_check_time = 86400L;
            Map<String , String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if(configMap != null){
                String clearCheckTime = configMap.get("appInfoPreloadCheckTime");
                if(!TextUtils.isEmpty(clearCheckTime)){
                    clear_check_time = Long.parseLong(clearCheckTime);
                }
            }
            return clear_check_time;
        }catch(Exception e){
            RVLogger.e("Triver" , "getAppInfoPreloadCheckTime error" , e);
        }
        return 86400L;
    }


    public static boolean disableDetailRecentAppCache(){
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if(configMap!=null){
            String configStr = configMap.get("disableDetailRecentAppCache");
            if(!TextUtils.isEmpty(configStr)){
                return "true".equals(configStr);
            }
        }
        return false;
    }

    /**
     * 监控小程序内页面进入调用
     * @param bizType
     * @param subBiz
     * @param appId
     * @param spm
     */
    public static void monitorApp(String bizType , String subBiz , String appId , String spm){
        // An empty app id sends nothing. Otherwise two events go out: a custom event with id 2101
        // whose args hold trv_appid, plus spm_ori when spm is non-empty; and a counter of 1 for
        // bizType and subBiz whose JSON payload carries only trv_appid.
        if(TextUtils.isEmpty(appId)){
            return;
        }
        Map<String , String> arg = new HashMap<>();
        JSONObject extraInfo = new JSONObject();
        extraInfo.put("trv_appid" , appId);
        arg.put("trv_appid" , appId);

        if(!TextUtils.isEmpty(spm)){
            arg.put("spm_ori" , spm);
        }

        RVProxy.get(ITriverMonitorProxy.class).customAdvance("2101", bizType , subBiz, "" , "", arg, new HashMap<String, Object>());
        RVProxy.get(ITriverAppMonitorProxy.class).trackCounter(bizType , subBiz ,  1 , extraInfo.toJSONString());
    }

    //是否开启Server的弹层推广引导语的控制开关
    public static boolean openServerGuideText() {
        // Exact true switch with an explicit empty check and default false.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            String openServerGuideText = configMap.get("openServerGuideText");
            if (!TextUtils.isEmpty(openServerGuideText)) {
                return "true".equals(openServerGuideText);
            }
        }
        return false;
    }

    /**
     * 获取跳转首页的过滤参数
     */
    public static String[] getPushWindowParamsFilterList(){
        // Returns the comma-split list, or null when the value is unset or empty. split drops
        // trailing empty parts, so a,b, gives two entries, while a,,b keeps an empty middle entry.
        Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if(configMap != null){
            String paramsFilterList = configMap.get("pushWindowParamsFilterList");
            if(!TextUtils.isEmpty(paramsFilterList)){
                return paramsFilterList.split(",");
            }
        }
        return null;
    }
}
