/*
 * Answers runtime feature questions for the mini-app container. Each answer comes from remote
 * switches reached through RVProxy, from an app's start parameters, or from its app.json, and each
 * getter falls back to a fixed default when a value is missing, unreadable or throws. Most boolean
 * getters leave their default only when they see an exact opposite string. List getters match an
 * app's appId or templateId against JSON arrays and usually check blacklists before whitelists.
 * Many checks first ask NativeSwitchController or isBadBucket; isBadBucket reads the static
 * deviceId and bucketId, which only makeBucketId fills in, and until then no device counts as a
 * bad bucket.
 */
package com.alibaba.triver.kit.api.orange;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.NativeSwitchController;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.ut.device.UTDevice;

import java.util.Map;
import java.util.Random;

public class TROrangeController {


    /**
     * Drawn once, in the range 0 to 99, when the class is initialized, so every JSI worker
     * percentage check in one process compares against the same number. Drawing it also sends a
     * perf stage log through the tracker proxy at that moment, as part of class initialization.
     */
    public static final int ORANGE_JSI_WORKER_PRECENT_NUMBER = getRandomNumber(100);
    private static final String TAG = "TROrangeController";
    /**
     * Written only by makeBucketId. While it stays empty, isBadBucket returns false for every
     * device and bucketId keeps -1.
     */
    public static String deviceId = "";
    /**
     * This device's bucket, in the range 0 to bucketCount minus 1, derived from the deviceId hash
     * in makeBucketId. It stays -1 until a bucket computation succeeds, and isBadBucket compares
     * it to list entries as text.
     */
    public static int bucketId = -1;
    public static final String RENDER_PRELOAD_V_HOST = "https://hybrid.miniapp.taobao.com";


    public static boolean useNativeInput(App app) {

        // The global nativeInput switch, compared ignoring case, wins outright. Only when it is
        // off is the appId looked up in nativeInputWhiteList. Any throwable, including one from
        // reading the id of a null app, is logged and leaves the result false, unless the global
        // switch had already set it.
        boolean useNativeInput = false;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("nativeInput", "false");
            RVLogger.e("Triver nativeInput: ", nativeInput);
            if ("true".equalsIgnoreCase(nativeInput)) {
                useNativeInput = true;
            }

            if (!useNativeInput) {
                JSONArray nativeInputArray = getNativeInputWhiteList();
                String appId = app.getAppId();
                // A missing whitelist config comes back as null and counts as no match rather than
                // an error.
                if (null != nativeInputArray && nativeInputArray.contains(appId)) {
                    useNativeInput = true;
                }
            }
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return useNativeInput;
    }

    public static boolean enableVConsole() {
        try {
            // The config default is "true", so the console is on unless the config holds some
            // other value.
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableVConsole", "true");
            RVLogger.e("Triver enableVConsole: ", nativeInput);
            if ("true".equalsIgnoreCase(nativeInput)) {
                return true;
            }
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));

        }
        // Reached when the value is anything other than "true" ignoring case, or when reading the
        // config threw. The failure path therefore turns the console off even though the config
        // default is on.
        return false;
    }

    public static boolean hasWasmEnable(Bundle startParams) {
        if (startParams == null) {
            return false;
        }
        boolean hasWasm = false;
        try {
            if (startParams.containsKey("enableWasm")) {
                Object opt = startParams.get("enableWasm");
                // Boolean.valueOf on the string form accepts only "true" in any letter case. A
                // stored Boolean true or the string "TRUE" enables wasm, while "1" or "yes" leaves
                // it off.
                hasWasm = Boolean.valueOf(opt.toString());
            }
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        if (hasWasm) {
            RVLogger.e("Triver Use Wasm");
        }
        return hasWasm;
    }

    /**
     * 应用参数 获取需要走wasm的模块 【wasmDeps】，以逗号分隔
     */
    public static String[] getWasmDEPS(Bundle startParams) {
        if (startParams == null) {
            return null;
        }
        try {
            if (startParams.containsKey("wasmDeps")) {
                Object opt = startParams.get("wasmDeps");
                String s = opt.toString();
                if (!TextUtils.isEmpty(s)) {
                    // Only the whole string is trimmed, not each piece: "a, b " becomes ["a", "
                    // b"], and a value of only spaces becomes a single empty entry. Null is
                    // returned when the key is absent, the value is empty, or reading it throws.
                    return s.trim().split(",");
                }
            }
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return null;
    }

    /**
     * 应用参数 gpuAccelerate || enableSkia，为 true 时使用 Native Canvas
     */
    public static boolean hasGpuAccelerate(Bundle startParams) {
        if (startParams == null) {
            return false;
        }
        boolean gpuAccelerate = false;
        try {
            // gpuAccelerate takes precedence. When that key is present, enableSkia is ignored even
            // if gpuAccelerate parses to false. Both values are parsed as in hasWasmEnable, so
            // only "true" in any case turns them on.
            if (startParams.containsKey("gpuAccelerate")) {
                Object opt = startParams.get("gpuAccelerate");
                gpuAccelerate = Boolean.valueOf(opt.toString());
            } else if (startParams.containsKey("enableSkia")) {
                Object opt = startParams.get("enableSkia");
                gpuAccelerate = Boolean.valueOf(opt.toString());
            }
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        // Both outcomes are logged, so each call, including the one made from
        // needForceUseV8Worker, leaves a canvas choice in the log.
        if (gpuAccelerate) {
            RVLogger.e("Triver Use Native Canvas");
        } else {
            RVLogger.e("Triver Use Web Canvas");
        }
        return gpuAccelerate;
    }

    public static int waitUCInitTime() {
        try {
            String config = RVProxy.get(RVConfigService.class).getConfig("waitUCInitTime", "10000");
            RVLogger.e("Triver waitUCInitTime: ", config);
            // A non-numeric config makes parseInt throw, which is logged, and the method then
            // returns the 10000 fallback. Negative or zero numbers are passed through unchanged.
            return Integer.parseInt(config);
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return 10000;
    }

    public static boolean useTBVideoSDK(App app) {
        // Decision order: native switch, then the forceDisableTBVideoSDK switch, then an opt-in
        // from app.json. That opt-in returns true before the blacklist is consulted. Next comes
        // the remote useTBVideoSDK value, which defaults on and is off only for "false" ignoring
        // case, and last the appId and templateId blacklist.
        boolean useNativeInput = true;
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableTBVideo();
        }
        // readBooleanConfig with a false default returns true for any value other than exactly
        // "false", so even "FALSE" forces the SDK off here.
        if (readBooleanConfig("forceDisableTBVideoSDK", false)) {
            return false;
        }
        if (TRiverUtils.getBooleanConfigFromAppJSON("useTBVideoSDK", false, app)) {
            return true;
        }
        try {
            String config = RVProxy.get(RVConfigService.class).getConfig("useTBVideoSDK", "true");
            RVLogger.e("Triver useTBVideoSDK: ", config);
            if ("false".equalsIgnoreCase(config)) {
                useNativeInput = false;
            }
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        // Checked after the remote value, so a blacklisted app is off even when useTBVideoSDK is
        // "true". An app.json opt-in has already returned above and bypasses this list.
        if (inTBVideoSDKBlackList(app)) {
            return false;
        }
        return useNativeInput;
    }

    /**
     * 不使用 TBVideoSDK 的黑名单
     */
    public static boolean inTBVideoSDKBlackList(App app) {
        if (app == null) {
            return false;
        }
        String appId = app.getAppId();
        String templateId = TRiverUtils.getAppTemplateId(app);
        JSONArray blockAppId = RVProxy.get(RVConfigService.class).getConfigJSONArray("tbVideoSDKBlackListAppId");
        JSONArray blockTemplateId = RVProxy.get(RVConfigService.class).getConfigJSONArray("tbVideoSDKBlackListTemplateId");
        blockAppId = ifArrayNullReturnEmptyArray(blockAppId);
        blockTemplateId = ifArrayNullReturnEmptyArray(blockTemplateId);

        // 未配置时默认放一个
        if (blockAppId.isEmpty()) {
            blockAppId.add("19764305");
        }
        if (blockAppId.contains(appId)) {
            return true;
        }
        // 按照模板id填入黑名单的
        if (blockTemplateId.contains(templateId)) {
            return true;
        }
        return false;
    }

    /**
     * May return null when the config is missing or reading it throws. No empty-array substitute
     * is made here, unlike ifArrayNullReturnEmptyArray.
     */
    public static JSONArray getResourceDomainNameWhiteList() {
        JSONArray resourceDomainNameWhiteList = null;
        try {
            resourceDomainNameWhiteList = RVProxy.get(RVConfigService.class).getConfigJSONArray("resourceDomainWhiteList");
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return resourceDomainNameWhiteList;
    }

    public static boolean openSrcDomainCheck() {
        boolean checkSrcDomain = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("openSrcDomainCheckNew", "true");
            RVLogger.e("Triver openSrcDomainCheck : " + nativeInput);
            // Only the exact lowercase "false" disables the check. "FALSE", any other text, or a
            // thrown exception all leave it on.
            if ("false".equals(nativeInput)) {
                checkSrcDomain = false;
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return checkSrcDomain;
    }

    /**
     * Returns null on a missing config or a failed read; useNativeInput treats that as no match.
     */
    public static JSONArray getNativeInputWhiteList() {
        JSONArray nativeInputArray = null;
        try {
            nativeInputArray = RVProxy.get(RVConfigService.class).getConfigJSONArray("nativeInputWhiteList");
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return nativeInputArray;
    }

    /**
     * 是否启用renderPreload。判断标准为：
     * 1、appId如果在 renderPreloadBlackList 中，则一定结果为false
     * 2、appId如果在 enableRenderPreloadAppIdList 中，则一定结果为true
     * 3、templateId如果在 enableRenderPreloadTemplateList 中，则一定结果为true
     * 4、renderPreloadRate的100%中，随机出一个数字，如果 ( renderPreloadRate >= 随机数 ) 则结果true
     */
    public static boolean enableRenderPreload(String appId, String templateId) {

        // The bad-bucket check runs before the native switch, so a bad-bucket device never
        // render-preloads, even if NativeSwitchController would allow it.
        if (isBadBucket()) {
            return false;
        }

        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableRenderPreload();
        }

        // Returns false only when both ids are null. When one is null, evaluation continues and
        // that id simply fails to match any list.
        if (appId == null && templateId == null) {
            return false;
        }
        // The blacklist holds appIds only and is consulted before every whitelist. It therefore
        // overrides template matches, "all" entries and the random rate.
        if (thisAppIdInRenderPreloadBlackList(appId)) {
            return false;
        }
        try {
            JSONArray enableRenderPreloadAppIdArray = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableRenderPreloadAppIdList");
            JSONArray enableRenderPreloadTemplateIdArray = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableRenderPreloadTemplateList");

            // The template list is checked before the appId list. The literal "all" in either list
            // enables every app that the blacklist did not stop.
            if (enableRenderPreloadTemplateIdArray != null) {
                if (enableRenderPreloadTemplateIdArray.contains(templateId)) {//优先匹配模板白名单
                    return true;
                }
                if (enableRenderPreloadTemplateIdArray.contains("all")) {
                    return true;
                }
            }

            if (enableRenderPreloadAppIdArray != null) {
                if (enableRenderPreloadAppIdArray.contains(appId)) {
                    return true;
                }
                if (enableRenderPreloadAppIdArray.contains("all")) {
                    return true;
                }
            }

            String renderPreloadRate = RVProxy.get(RVConfigService.class).getConfig("renderPreloadRate", "0");
            if (TextUtils.isEmpty(renderPreloadRate)) {
                // An empty rate string is normalised to "0", which can never pass the draw below.
                renderPreloadRate = "0";
            }
            int percentNumber = Integer.valueOf(renderPreloadRate);//percent
            // randomNumber runs from 1 to 100, so a rate of 30 passes for the 30 values 1 to 30. A
            // rate of "0" never passes, and "100" or more always does. A non-numeric rate throws
            // NumberFormatException, which is caught below and gives false. A fresh draw is made
            // per call, so repeated calls for the same app may disagree.
            int randomNumber = new Random().nextInt(100) + 1;//random number
            if (percentNumber >= randomNumber) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSnapshotEnable(App app) {
        if (isBadBucket()) {
            return false;
        }

        // A missing app, an exited app, or an app without an appId never uses snapshots.
        if (app == null || app.isExited() || TextUtils.isEmpty(app.getAppId())) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }
        // templateId stays "" when there is no template config. A template whitelist then matches
        // only if it contains "".
        TemplateConfigModel templateConfigModel = appModel.getAppInfoModel().getTemplateConfig();
        String appId = appModel.getAppId();

        String templateId = "";
        if (templateConfigModel != null) {
            templateId = templateConfigModel.getTemplateId();
        }
        // Apps started with appxRouteFramework set to YES, in any case, are judged only by the
        // appxng whitelist, which accepts "all" or the exact appId. In that branch a missing list
        // means false, and the blacklist and template whitelist are not read.
        if ("YES".equalsIgnoreCase(BundleUtils.getString(app.getStartParams(), "appxRouteFramework"))) {
            JSONArray whiteList = RVProxy.get(RVConfigService.class).getConfigJSONArray("ta_snapshotWhiteList_appxng");
            if (whiteList == null) {
                return false;
            }
            if (whiteList.contains("all") || whiteList.contains(appId)) {
                RVLogger.d(TAG, "ta_snapshotWhiteList_appxng hit, appId: " + appId);
                return true;
            }
        } else {
            JSONArray whiteList = RVProxy.get(RVConfigService.class).getConfigJSONArray("ta_snapshotWhiteList");
            JSONArray templateWhiteList = RVProxy.get(RVConfigService.class).getConfigJSONArray("ta_snapshotWhiteListTemplateId");
            JSONArray blackList = RVProxy.get(RVConfigService.class).getConfigJSONArray("ta_snapshotBlackList");

            // In the other branch the blacklist is checked first, so an appId on both the black
            // and white lists is disabled. This branch has no "all" shortcut.
            if (blackList != null && blackList.contains(appId)) {
                RVLogger.d(TAG, "ta_snapshotBlackList hit, appId: " + appId);
                return false;
            }
            if (whiteList != null && whiteList.contains(appId)) {
                RVLogger.d(TAG, "ta_snapshotWhiteList hit, appId: " + appId);
                return true;
            }
            // Reached only when the appId is in neither list. The log line reports the templateId
            // even though its text says appId.
            if (templateWhiteList != null && templateWhiteList.contains(templateId)) {
                RVLogger.d(TAG, "ta_snapshotWhiteListTemplateId hit, appId: " + templateId);
                return true;
            }
        }
        return false;

    }

    public static boolean enablePluginAppStorageIsolation() {
        // Default on; only the exact lowercase "false" turns it off. Exceptions are swallowed
        // without logging and keep the default.
        boolean enablePluginAppStorageIsolation = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enablePluginAppStorageIsolation", "true");
            RVLogger.e("Triver enablePluginAppStorageIsolation : " + nativeInput);
            if ("false".equals(nativeInput)) {
                enablePluginAppStorageIsolation = false;
            }
        } catch (Exception e) {
        }
        return enablePluginAppStorageIsolation;
    }

    public static boolean enableWVJSBridgeEnable() {
        // Default off; only the exact lowercase "true" turns it on, and a failed read keeps it
        // off.
        boolean enableWVJSBridgeEnable = false;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableWVJSBridgeEnable", "false");
            RVLogger.e("Triver enableWVJSBridgeEnable : " + nativeInput);
            if ("true".equals(nativeInput)) {
                enableWVJSBridgeEnable = true;
            }
        } catch (Exception e) {
        }
        return enableWVJSBridgeEnable;
    }

    public static boolean useTbStylePicker() {
        boolean useTbStylePicker = true;
        try {
            String defaultValue = "true";
            // Default on. Any text other than the exact lowercase "false", including a failed
            // read, keeps the tb-style picker.
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("useTbStylePicker", defaultValue);
            RVLogger.e("Triver useTbStylePicker : " + nativeInput);
            if ("false".equals(nativeInput)) {
                useTbStylePicker = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return useTbStylePicker;
    }

    public static int whiteScreenTime() {
        try {
            String uigPoint = RVProxy.get(RVConfigService.class).getConfig("whiteScreenTime", "10000");
            RVLogger.e("Triver whiteScreenTime: ", uigPoint);
            // Same contract as waitUCInitTime: a non-numeric value or a failed read gives 10000,
            // and other numbers are returned as parsed.
            return Integer.parseInt(uigPoint);
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return 10000;
    }

    public static boolean isUseBatchMode(App app) {
        if (app == null)
            return false;
        // Only String entries equal to the appId count, so a numeric entry in
        // tiny_nativeCanvasUseCommandBuffer never matches. A missing or empty list, or an
        // exception, gives false.
        boolean ret = false;
        try {
            JSONArray appIdArray = RVProxy.get(RVConfigService.class).getConfigJSONArray("tiny_nativeCanvasUseCommandBuffer");
            if (appIdArray != null && appIdArray.size() > 0) {
                for (int i = 0; i < appIdArray.size(); i++) {
                    if (appIdArray.get(i) instanceof String && ((String) appIdArray.get(i)).equals(app.getAppId())) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return ret;
    }

    public static boolean thisAppIdInRenderPreloadBlackList(String appId) {
        // Copying into a fresh array lets a missing config or a failed read fall through to a
        // contains call on an empty list, which gives false. A null appId also gives false unless
        // the config list holds a null entry.
        JSONArray finalArray = new JSONArray();
        try {
            JSONArray blackList = RVProxy.get(RVConfigService.class).getConfigJSONArray("renderPreloadBlackList");
            if (blackList != null) {
                finalArray.addAll(blackList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalArray.contains(appId);
    }

    /**
     * 是否启用提前加载jsFile
     */
    private static boolean enablePrefetchJs(String appId) {
        // The native switch decides first. Otherwise only membership in enablePrefetchJsAppList
        // enables prefetch; unlike the App overload, there is no bad-bucket, force-disable or
        // blacklist check.
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enablePrefetchJs();
        }

        boolean enablePrefetchJs = false;
        try {
            JSONArray enablePrefetchJsList = RVProxy.get(RVConfigService.class).getConfigJSONArray("enablePrefetchJsAppList");
            if (enablePrefetchJsList != null) {
                if (enablePrefetchJsList.contains(appId)) {
                    enablePrefetchJs = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enablePrefetchJs;
    }

    private static boolean isAppIdInPrefetchJsBlackList(App app) {
        // Here a bad bucket answers false, meaning not blacklisted. enablePrefetchJs(App) has
        // already returned false for bad buckets before it asks.
        if (isBadBucket()) {
            return false;
        }

        if (app == null) {
            return false;
        }
        JSONArray appIdBlackList = readArrayConfigReturnNoNullArray("prefetchJsAppIdBlackList");
        // Both lists are read without null risk: a missing key or a failed read yields an empty
        // array.
        JSONArray templateIdList = readArrayConfigReturnNoNullArray("prefetchJsTemplateIdList");

        String appId = app.getAppId();
        String templateId = TRiverUtils.getAppTemplateId(app);

        // appid 拦截名单
        if (appIdBlackList.contains(appId)) {
            return true;
        }
        // 模板id拦截名单
        if (templateIdList.contains(templateId)) {
            return true;
        }
        return false;
    }

    /**
     * 启用js预取控制 （应用配置中的 enablePrefetchJs）
     */
    public static boolean enablePrefetchJs(App app) {
        // Decision order: native switch, bad bucket, forceDisableEnablePrefetchJs, then the
        // app.json flag filtered by the appId and template blacklists.
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enablePrefetchJs();
        }
        if (isBadBucket()) {
            return false;
        }
        // 强制禁用
        if (readBooleanConfig("forceDisableEnablePrefetchJs", false)) {
            return false;
        }
        // The app.json flag is read before the blacklist but returned only after it. A blacklisted
        // app is therefore off even when its app.json sets enablePrefetchJs to true.
        boolean configFromAppJSON = TRiverUtils.getBooleanConfigFromAppJSON("enablePrefetchJs", false, app);

        if (isAppIdInPrefetchJsBlackList(app)) {
            return false;
        }
        return configFromAppJSON;
    }


    public static boolean enableWorkerCodePreload() {
        // The bad bucket is checked before the native switch here, the opposite of the order in
        // enablePrefetchJs(App).
        if (isBadBucket()) {
            return false;
        }

        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableWorkerCodePreload();
        }
        // Default on. Only the exact lowercase "false" disables it, and a thrown exception keeps
        // it on.
        boolean enableWorkerCodePreload = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableWorkerCodePreload", "true");
            if ("false".equals(nativeInput)) {
                enableWorkerCodePreload = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableWorkerCodePreload;
    }

    public static boolean enableUseMainProcessWhenSubProcessNotReady() {
        boolean enableUseMainProcessWhenSubProcessNotReady = true; //默认开启
        try {
            // Default on. Only the exact lowercase "false" disables the fallback to the main
            // process, and the value read is logged on each call.
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableUseMainProcessWhenSubProcessNotReady", "true");
            RVLogger.e("Triver enableUseMainProcessWhenSubProcessNotReady : " + nativeInput);
            if ("false".equals(nativeInput)) {
                enableUseMainProcessWhenSubProcessNotReady = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableUseMainProcessWhenSubProcessNotReady;
    }

    public static boolean enableAr() {
        // Default off. Only the exact lowercase "true" enables AR, and a failed read keeps it off.
        boolean enableAr = false;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableAr", "false");
            RVLogger.e("Triver enableAr : " + nativeInput);
            if ("true".equals(nativeInput)) {
                enableAr = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableAr;
    }

    public static boolean enableBackGroundAduioPlay(String appId, String templateId) {
        // Returns false when both ids are null. One fixed appId is always allowed before any
        // config is read.
        if (appId == null && templateId == null) {
            return false;
        }
        if ("19764305".equals(appId)) {
            return true;
        }
        JSONArray enableRenderPreloadAppIdArray = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableBackGroundPlayList");
        JSONArray enableRenderPreloadTemplateIdArray = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableBackGroundPlayTemplateList");

        // These arrays come from the enableBackGroundPlayList and enableBackGroundPlayTemplateList
        // keys. Either list alone can enable playback, a missing list is skipped, and neither list
        // has an "all" shortcut.
        if (enableRenderPreloadAppIdArray != null || enableRenderPreloadTemplateIdArray != null) {
            if (enableRenderPreloadAppIdArray != null && enableRenderPreloadAppIdArray.contains(appId)) {
                return true;
            }
            if (enableRenderPreloadTemplateIdArray != null && enableRenderPreloadTemplateIdArray.contains(templateId)) {
                return true;
            }
        }
        return false;
    }


    public static boolean enableJSIWorker() {
        // The native switch decides first. Otherwise the switch defaults on, and only the exact
        // lowercase "false" turns JSI workers off globally.
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableJSIWorker();
        }
        boolean enableJSIWorker = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableJSIWorker", "true");
            if ("false".equals(nativeInput)) {
                enableJSIWorker = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableJSIWorker;
    }

    public static boolean enableDataPreload() {
        // With the native switch on, the answer comes from its static data preload flag. Otherwise
        // only the exact lowercase "false" disables data preload.
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableStaticDataPreload();
        }
        boolean enableDataPreload = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableDataPreload", "true");
            if ("false".equals(nativeInput)) {
                enableDataPreload = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableDataPreload;
    }

    public static boolean isAppInJSIWorkerBlackList(App app) {
        JSONArray jsiWorkerAppIdInBlackList = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerAppIdBlackList");
        JSONArray jsiWorkerTemplateIdInBlackList = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerTemplateBlackList");

        // Missing lists become empty arrays, so only explicit appId or templateId entries count as
        // blacklisted.
        jsiWorkerAppIdInBlackList = ifArrayNullReturnEmptyArray(jsiWorkerAppIdInBlackList);
        jsiWorkerTemplateIdInBlackList = ifArrayNullReturnEmptyArray(jsiWorkerTemplateIdInBlackList);

        String appId = app.getAppId();
        String templateId = TRiverUtils.getAppTemplateId(app);

        if (jsiWorkerAppIdInBlackList.contains(appId)) {
            return true;
        }
        if (jsiWorkerTemplateIdInBlackList.contains(templateId)) {
            return true;
        }
        return false;
    }

    public static boolean enableJSIWorkerByAppIdAndTemplateId(App app) {
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableJSIWorker();
        }
        // The global switch is consulted before the app is inspected, so a globally disabled
        // worker stays off for every app, even whitelisted ones.
        if (!enableJSIWorker()) {
            return false;
        }

        if (app == null) {
            return false;
        }
        JSONArray jsiWorkerAppIdInArray = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerAppIdList");
        JSONArray jsiWorkerTemplateIdInArray = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerTemplateList");
        JSONArray jsiWorkerAppIdInBlackList = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerAppIdBlackList");
        JSONArray jsiWorkerTemplateIdInBlackList = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerTemplateBlackList");

        jsiWorkerAppIdInArray = ifArrayNullReturnEmptyArray(jsiWorkerAppIdInArray);
        jsiWorkerTemplateIdInArray = ifArrayNullReturnEmptyArray(jsiWorkerTemplateIdInArray);

        jsiWorkerAppIdInBlackList = ifArrayNullReturnEmptyArray(jsiWorkerAppIdInBlackList);
        jsiWorkerTemplateIdInBlackList = ifArrayNullReturnEmptyArray(jsiWorkerTemplateIdInBlackList);

        String appId = app.getAppId();
        String templateId = TRiverUtils.getAppTemplateId(app);

        // The blacklists run before the percentage and whitelist checks. A blacklisted app
        // therefore stays off even under "all" or a 100 percent rollout.
        if (jsiWorkerAppIdInBlackList.contains(appId)) {
            return false;
        }
        if (jsiWorkerTemplateIdInBlackList.contains(templateId)) {
            return false;
        }

        // With jsiWorkerPercent "20", the process-wide number from 0 to 99 passes when it is below
        // 20, that is for 20 of the 100 values. "0" never passes and "100" always does. A missing
        // or unparseable value leaves -1, which no number from 0 to 99 is below, so the whitelists
        // decide.
        int ORANGE_JSI_WORKER_PRECENT = -1;
        String jsiWorkerPrecentString = RVProxy.get(RVConfigService.class).getConfig("jsiWorkerPercent", null);
        if (jsiWorkerPrecentString != null) {
            try {
                ORANGE_JSI_WORKER_PRECENT = Integer.parseInt(jsiWorkerPrecentString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ORANGE_JSI_WORKER_PRECENT_NUMBER < ORANGE_JSI_WORKER_PRECENT) {
                return true;
            }
        }
        // Exact appId and templateId matches are checked before the "all" entries. Any match
        // returns true, so the order does not change the result.
        if (jsiWorkerAppIdInArray.contains(appId)) {
            return true;
        }
        if (jsiWorkerTemplateIdInArray.contains(templateId)) {
            return true;
        }

        if (jsiWorkerAppIdInArray.contains("all")) {
            return true;
        }
        if (jsiWorkerTemplateIdInArray.contains("all")) {
            return true;
        }
        return false;
    }

    /**
     * Used throughout so that contains can be called without null checks. It returns the given
     * array itself when that array is non-null, and a new empty array otherwise.
     */
    public static JSONArray ifArrayNullReturnEmptyArray(JSONArray inArray) {
        if (inArray == null) {
            return new JSONArray();
        }
        return inArray;
    }

    /**
     * gpu加速或wasm需要强制使用 V8 worker
     */
    public static boolean needForceUseV8Worker(App app) {
        if (app == null) {
            // A null app forces the V8 worker, the opposite of most null handling in this class,
            // which answers false.
            return true;
        }
        // GPU acceleration is checked before wasm. hasGpuAccelerate logs a canvas choice even when
        // wasm then decides the result.
        boolean result = hasGpuAccelerate(app.getStartParams());
        if (result) {
            return true;
        }
        result = hasWasmEnable(app.getStartParams());
        if (result) {
            return true;
        }
        return false;
    }

    public static boolean closeCdnRequestDowngrade() {
        // Reads the triver_common_config group through IConfigProxy, not through RVConfigService.
        // A missing group or an empty value gives false, and only the exact lowercase "true" gives
        // true. The other common-config flags below follow this same rule with their own keys.
        Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (triverConfig != null) {
            String config = triverConfig.get("closeCdnRequestDowngrade");
            if (!TextUtils.isEmpty(config)) {
                return "true".equals(config);
            }
        }
        return false;
    }

    public static boolean drowngradeSyncCdnRequest() {
        Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (triverConfig != null) {
            String config = triverConfig.get("drowngradeSyncCdnRequest");
            if (!TextUtils.isEmpty(config)) {
                return "true".equals(config);
            }
        }
        return false;
    }

    public static boolean forbidZCacheIPC() {
        // On a bad bucket this returns false, meaning cross-process cache calls are not forbidden.
        // Otherwise forbidZCacheIPC_v2 defaults on, and only the exact lowercase "false" turns it
        // off.
        if (isBadBucket()) {
            return false;
        }
        boolean forbidZCacheIPC = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("forbidZCacheIPC_v2", "true");
            if ("false".equals(nativeInput)) {
                forbidZCacheIPC = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forbidZCacheIPC;
    }

    public static boolean enableUseResourceManagerV2() {
        // A bad bucket keeps the earlier resource manager. Otherwise only the exact lowercase
        // "false" turns the second version off.
        if (isBadBucket()) {
            return false;
        }

        boolean enableUseResourceManagerV2 = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableUseResourceManagerV2", "true");
            if ("false".equals(nativeInput)) {
                enableUseResourceManagerV2 = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableUseResourceManagerV2;
    }

    private static int getRandomNumber(int bound) {
        Random random = new Random();
        // Random.nextInt(bound) yields 0 to bound minus 1 and throws when bound is not positive.
        // Within this class it is called only by the static initializer, with 100.
        int randomNumber = random.nextInt(bound);//0到bound-1之间的随机数
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Orange", "getRandom Number : " + randomNumber);
        return randomNumber;
    }

    public static boolean closeAppInfoForceUpdate() {
        Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (triverConfig != null) {
            String config = triverConfig.get("closeAppInfoForceUpdate");
            if (!TextUtils.isEmpty(config)) {
                return "true".equals(config);
            }
        }
        return false;
    }


    public static boolean isThisDeviceInPreloadBlackList() {
        JSONArray preloadBlackList = RVProxy.get(RVConfigService.class).getConfigJSONArray("preloadDeviceBlackList");

        // The device model must equal an entry exactly, including letter case. A missing list
        // means no device is blacklisted.
        String deviceModel = Build.MODEL;
        if (ifArrayNullReturnEmptyArray(preloadBlackList).contains(deviceModel)) {
            return true;
        }
        return false;
    }

    public static boolean closeAppInfoUpdateOptimization() {
        Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (triverConfig != null) {
            String config = triverConfig.get("closeAppInfoUpdateOptimization");
            if (!TextUtils.isEmpty(config)) {
                return "true".equals(config);
            }
        }
        return false;
    }

    public static boolean closeAppxUpdate() {
        Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (triverConfig != null) {
            String config = triverConfig.get("closeAppxUpdate");
            if (!TextUtils.isEmpty(config)) {
                return "true".equals(config);
            }
        }
        return false;
    }

    public static boolean brandZoneInMainProcess() {
        Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (triverConfig != null) {
            String config = triverConfig.get("brandZoneInMainProcess");
            if (!TextUtils.isEmpty(config)) {
                return "true".equals(config);
            }
        }
        return false;
    }

    public static boolean enableActivityBackKeyIntercept() {
        // Default on. Only the exact lowercase "false" stops the activity from intercepting the
        // back key.
        boolean enableActivityBackKeyIntercept = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableActivityBackKeyIntercept", "true");
            if ("false".equals(nativeInput)) {
                enableActivityBackKeyIntercept = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableActivityBackKeyIntercept;
    }

    public static boolean downgradeInstanceOptimization() {
        Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (triverConfig != null) {
            String config = triverConfig.get("downgradeInstanceOptimization");
            if (!TextUtils.isEmpty(config)) {
                return "true".equals(config);
            }
        }
        return false;
    }

    public static boolean closeAppInfoParamsOptimization() {
        Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (triverConfig != null) {
            String config = triverConfig.get("closeAppInfoParamsOptimization");
            if (!TextUtils.isEmpty(config)) {
                return "true".equals(config);
            }
        }
        return false;
    }

    public static boolean enableAllItemsWeexPreload() {
        // Default off. Only the exact lowercase "true" under enableAllItemWeexPreload turns it on.
        boolean enableAllItemsWeexPreload = false;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableAllItemWeexPreload", "false");
            if ("true".equals(nativeInput)) {
                enableAllItemsWeexPreload = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableAllItemsWeexPreload;
    }

    public static boolean enableMiniDetailTransition() {
        // Default on. Only the exact lowercase "false" disables the detail transition.
        boolean enableMiniDetailTransition = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableMiniDetailTransition", "true");
            if ("false".equals(nativeInput)) {
                enableMiniDetailTransition = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableMiniDetailTransition;
    }


    public static boolean enableTraceLog() {
        // Default on. Only the exact lowercase "false" turns trace logging off.
        boolean enableTraceLog = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableTraceLog", "true");
            if ("false".equals(nativeInput)) {
                enableTraceLog = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableTraceLog;
    }

    /**
     * 是否需要使用自定义UT
     */
    public static boolean enableCustomUT(App app) {
        // A null app answers false before any config is read.
        if (null == app) {
            return false;
        }
        boolean enableCustomUTOrange = false;
        try {
            JSONArray enableCustomUTAppIdList = RVProxy.get(RVConfigService.class).
                    getConfigJSONArray("enableCustomUTAppList");
            JSONArray enableCustomUTTemplateIdList = RVProxy.get(RVConfigService.class).
                    getConfigJSONArray("enableCustomUTTemplateList");

            enableCustomUTAppIdList = ifArrayNullReturnEmptyArray(enableCustomUTAppIdList);
            enableCustomUTTemplateIdList = ifArrayNullReturnEmptyArray(enableCustomUTTemplateIdList);

            String appId = app.getAppId();
            String templateId = TRiverUtils.getAppTemplateId(app);

            // An appId match or a templateId match enables custom tracking. Neither list supports
            // an "all" entry, and an exception leaves false.
            if (enableCustomUTAppIdList.contains(appId)) {
                return true;
            }
            if (enableCustomUTTemplateIdList.contains(templateId)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableCustomUTOrange;
    }

    /**
     * The default of 500 applies when the group or key is missing or empty, or when the value is
     * not an integer. Parse errors are logged with the class tag before the fallback is returned.
     */
    public static int getAppLimitWaitMillis() {
        try {
            Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (triverConfig != null) {
                String config = triverConfig.get("appLimitWaitMillis");
                if (!TextUtils.isEmpty(config)) {
                    return Integer.parseInt(config);
                }
            }
        } catch (Exception ex) {
            RVLogger.e(TAG, "getAppLimitWaitMillis error", ex);
        }
        return 500;
    }

    public static boolean closeAppLimit() {
        Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (triverConfig != null) {
            String config = triverConfig.get("closeAppLimit");
            if (!TextUtils.isEmpty(config)) {
                return "true".equals(config);
            }
        }
        return false;
    }

    public static boolean closeRevertHttpCookie() {
        Map<String, String> triverConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (triverConfig != null) {
            String config = triverConfig.get("closeRevertHttpCookie");
            if (!TextUtils.isEmpty(config)) {
                return "true".equals(config);
            }
        }
        return false;
    }

    /**
     * 获取店铺信息请求缓存时间，单位：分钟
     *
     * @return 默认为3天
     */
    public static int getShopFetchCacheTimeByMinute() {
        // 4320 minutes is 60 × 24 × 3. A parse failure keeps this initial value, and a negative
        // parsed value is reset to it; zero is kept as parsed.
        int cacheTime = 60 * 24 * 3;
        try {
            String strCacheTime = RVProxy.get(RVConfigService.class).getConfig("shopFetchCacheTime", "4320");
            cacheTime = Integer.parseInt(strCacheTime, 10);
            if (cacheTime < 0) {
                cacheTime = 60 * 24 * 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheTime;
    }

    public static boolean enableACLeakFix() {
        // Default on. Only the exact lowercase "false" disables it.
        boolean enableACLeakFix = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableACLeakFix", "true");
            if ("false".equals(nativeInput)) {
                enableACLeakFix = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableACLeakFix;
    }

    private static boolean readBooleanConfig(String configName, Boolean defaultValue) {
        // Returns the default unless the config differs from the default's exact string, in which
        // case it returns the opposite. With a true default, "true" keeps true while "false",
        // "TRUE" or "yes" all give false. With a false default, any value except "false" gives
        // true. A thrown exception keeps the default.
        boolean result = defaultValue;
        try {
            String config = RVProxy.get(RVConfigService.class).getConfig(configName, defaultValue.toString());
            if (!defaultValue.toString().equals(config)) {
                result = !defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static JSONArray readArrayConfigReturnNoNullArray(String key) {
        // Uses the service's JSON array reader. A thrown exception and a missing key both give a
        // new empty array, so the result is never null.
        final JSONArray appConfigIdBlackArray;
        try {
            appConfigIdBlackArray = RVProxy.get(RVConfigService.class).getConfigJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
        return ifArrayNullReturnEmptyArray(appConfigIdBlackArray);
    }

    public static boolean useNewSystemInfo() {
        // Default on. Only the exact lowercase "false" under useNewSystemInfo turns it off.
        boolean enableACLeakFix = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("useNewSystemInfo", "true");
            if ("false".equals(nativeInput)) {
                enableACLeakFix = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableACLeakFix;
    }

    public static boolean enableSubProcess(String appId) {
        boolean result = false;
        // A null or empty appId answers false before any config is read.
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        try {
            JSONArray enableSubProcessAppList = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableSubProcessAppList");
            enableSubProcessAppList = ifArrayNullReturnEmptyArray(enableSubProcessAppList);
            if (enableSubProcessAppList.contains(appId)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean enableMtopCache(App app) {
        if (app == null) {
            return false;
        }
        String templateId = TRiverUtils.getAppTemplateId(app);
        String appId = app.getAppId();
        // Either mtop cache list enables the cache directly. Otherwise the result follows
        // enablePrefetchJs(app), so prefetch-enabled apps also get the mtop cache, subject to that
        // method's native-switch, bad-bucket and blacklist rules.
        final JSONArray enableMtopCacheAppIdList = TROrangeController.readArrayConfigReturnNoNullArray("enableMtopCacheAppIdList");
        final JSONArray enableMtopCacheTemplateList = TROrangeController.readArrayConfigReturnNoNullArray("enableMtopCacheTemplateList");
        if (enableMtopCacheAppIdList.contains(appId)) {
            return true;
        }
        if (enableMtopCacheTemplateList.contains(templateId)) {
            return true;
        }
        return enablePrefetchJs(app);
    }

    private static long readLongConfig(String configName, Long defaultValue) {
        // Parses in base 10. A missing key yields the default's string, and a non-numeric value
        // keeps the default. getMtopCacheTimeoutBySecond uses this with 60.
        long result = defaultValue;
        try {
            String config = RVProxy.get(RVConfigService.class).getConfig(configName, defaultValue.toString());
            result = Long.parseLong(config, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static int readIntConfig(String configName, Integer defaultValue) {
        // Same contract as readLongConfig, but for int values. Out-of-range or non-numeric text
        // keeps the default.
        int result = defaultValue;
        try {
            String config = RVProxy.get(RVConfigService.class).getConfig(configName, defaultValue.toString());
            result = Integer.parseInt(config, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static JSONArray getArrayConfigReturnNoNullArray(String key) {
        // Unlike readArrayConfigReturnNoNullArray, this reads the raw string and parses it with
        // fastjson's JSONArray.parseArray. An empty value and malformed JSON both end in an empty
        // array, so the result is never null.
        JSONArray array = null;
        try {
            String config = getConfig(key, "");
            if (!TextUtils.isEmpty(config)) {
                array = JSONArray.parseArray(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ifArrayNullReturnEmptyArray(array);
    }

    private static String getConfig(String key, String defaultValue) {
        // Returns the given default when the config service call throws; otherwise it returns
        // whatever the service supplies.
        String result = defaultValue;
        try {
            result = RVProxy.get(RVConfigService.class).getConfig(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getMtopCacheTimeoutBySecond() {
        // A missing or non-numeric mtopCacheTimeBySecond gives 60.
        return readLongConfig("mtopCacheTimeBySecond", 60L);
    }

    public static boolean enableJSSandbox(String appId) {
        // Default on. Only appIds listed in disableJSSandboxList lose the sandbox.
        boolean enableJSSandbox = true;
        try {
            final JSONArray disableAppXJSSandboxList = readArrayConfigReturnNoNullArray("disableJSSandboxList");
            if (disableAppXJSSandboxList.contains(appId)) {
                enableJSSandbox = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableJSSandbox;
    }

    public static int miniAppBackWaitTime() {
        // A bad bucket waits 0. Otherwise the config default is "0", and a non-numeric value also
        // falls back to 0.
        if (isBadBucket()) {
            return 0;
        }
        try {
            String uigPoint = RVProxy.get(RVConfigService.class).getConfig("miniAppBackWaitTime", "0");
            RVLogger.e("Triver miniAppBackWaitTime: ", uigPoint);
            return Integer.parseInt(uigPoint);
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return 0;
    }

    public static boolean useDownloaderV2() {
        boolean enableUseDownloaderV2;
        // Every path other than an exact lowercase "false" returns true, including a thrown
        // exception.
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("useDownloaderV2", "true");
            if ("false".equals(nativeInput)) {
                enableUseDownloaderV2 = false;
            } else {
                enableUseDownloaderV2 = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            enableUseDownloaderV2 = true;
        }
        return enableUseDownloaderV2;
    }

    public static boolean enableCloseNavAnim() {
        boolean enableCloseNavAnim;
        // Same rule as useDownloaderV2: only the exact lowercase "false" disables it, and failures
        // keep it enabled.
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableCloseNavAnim", "true");
            if ("false".equals(nativeInput)) {
                enableCloseNavAnim = false;
            } else {
                enableCloseNavAnim = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            enableCloseNavAnim = true;
        }
        return enableCloseNavAnim;
    }

    public static boolean isBadBucket() {
        try {
            // deviceId is checked rather than bucketId, so before makeBucketId stores a non-empty
            // id nothing counts as bad.
            if (TextUtils.isEmpty(deviceId)) {
                return false;
            }
            JSONArray badBucketList = TROrangeController.getArrayConfigReturnNoNullArray("badBucketList");
            // bucketId is compared as text. Bucket 70 matches the string "70" in badBucketList but
            // not a numeric 70 entry. If a bucket computation failed after deviceId was stored,
            // bucketId is still -1 and matches only a "-1" entry.
            if (badBucketList != null && badBucketList.contains(String.valueOf(bucketId))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void makeBucketId(Context context) {
        try {
            // deviceId is stored before the emptiness check, so isBadBucket sees whatever the
            // device service returned, even when no bucket is computed.
            deviceId = UTDevice.getUtdid(context);
            if (TextUtils.isEmpty(deviceId)) {
                return;
            }

            int bucketPrimeNumber = bucketPrimeNumber();
            int bucketCount = bucketCount();
            // A non-positive prime setting skips the first reduction and takes the hash modulo
            // bucketCount directly. A bucketCount of 0 throws ArithmeticException, which is caught
            // below and leaves bucketId at its earlier value.
            if (bucketPrimeNumber <= 0) {
                int x = deviceId.hashCode() % bucketCount;
                bucketId = Math.abs(x);
            } else {
                // Worked example: a hash of -123456 with prime 49993 gives -123456 % 49993 =
                // -23470, then -23470 % 100 = -70, and Math.abs gives bucket 70. Java's remainder
                // keeps the sign of the hash, so abs is applied last. Each remainder is smaller in
                // magnitude than its divisor, so Math.abs never meets Integer.MIN_VALUE.
                int x = deviceId.hashCode() % bucketPrimeNumber;
                int x2 = x % bucketCount;
                bucketId = Math.abs(x2);
            }
            Log.e("Triver makeBucketId", "bucketPrimeNumber: " + bucketPrimeNumber + ", bucketCount: " + bucketCount);
            Log.e("Triver makeBucketId", "BucketId: " + bucketId);
        } catch (Throwable t) {
            RVLogger.e(TAG, t);
        }
    }

    public static int bucketPrimeNumber() {
        try {
            String prime = RVProxy.get(RVConfigService.class).getConfig("bucketPrimeNumber", "49993");
            // A non-numeric setting is logged and falls back to 49993. Zero or negative values are
            // returned as parsed, which makes makeBucketId skip the prime step.
            return Integer.parseInt(prime);
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return 49993;
    }

    public static int bucketCount() {
        try {
            String count = RVProxy.get(RVConfigService.class).getConfig("bucketCount", "100");
            // A non-numeric setting is logged and falls back to 100. The value becomes the
            // exclusive upper bound of bucketId.
            return Integer.parseInt(count);
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return 100;
    }

    public static boolean enableIDEPush() {
        // Default on. Only the exact lowercase "false" turns IDE push off.
        boolean enableIDEPush = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableIDEPush", "true");
            if ("false".equals(nativeInput)) {
                enableIDEPush = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableIDEPush;
    }

    public static boolean enableSecondaryPagePreload(App app) {
        if (app == null) {
            return false;
        }
        String appId = app.getAppId();
        JSONArray appIdList = readArrayConfigReturnNoNullArray("secondaryPagePreloadAppIDList");
        // A missing or empty secondaryPagePreloadAppIDList falls back to a list holding one fixed
        // appId, so only that app preloads secondary pages by default.
        if (appIdList == null || appIdList.size() <= 0) {
            appIdList = new JSONArray();
            appIdList.add("11509317");
        }
        return appIdList.contains(appId);
    }

    /**
     * 基础库的renderPreload
     */
    public static boolean enableBasicRenderPreload() {
        // With a true default, only the exact string "true", or a missing key, keeps the library
        // render preload; any other configured text turns it off.
        return readBooleanConfig("enableBasicRenderPreload", true);
    }

    /**
     * 基础库的WorkerPreload
     */
    public static boolean enableBasicWorkerPreload() {
        // Same readBooleanConfig rule as enableBasicRenderPreload, applied to the
        // enableBasicWorkerPreload key.
        return readBooleanConfig("enableBasicWorkerPreload", true);
    }

    public static JSONArray getPkgPreloadList() {
        // Parsed from the raw pkgPreloadList string, so the caller always gets an array, empty
        // when the value is missing or not valid JSON.
        return getArrayConfigReturnNoNullArray("pkgPreloadList");
    }

    public static boolean enablePkgPreload() {
        // Default on. Only the exact lowercase "false" disables package preload.
        boolean enablePkgPreload = true;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enablePkgPreload", "true");
            if ("false".equals(nativeInput)) {
                enablePkgPreload = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enablePkgPreload;
    }

    public static boolean enableOpenFromShopPageSubProcess() {
        // Default off. Only the exact lowercase "true" enables it, and a failed read keeps it off.
        boolean enable = false;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("enableOpenFromShopPageSubProcess", "false");
            if ("true".equals(nativeInput)) {
                enable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    public static boolean allUseSubProcess() {
        // Default off. Only the exact lowercase "true" sends every app to the sub process.
        boolean enable = false;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("allUseSubProcess", "false");
            if ("true".equals(nativeInput)) {
                enable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    public static boolean subProcessEnableRenderWorkerPreload() {
        // Default off. Only the exact lowercase "true" enables render and worker preload in the
        // sub process.
        boolean enable = false;
        try {
            String nativeInput = RVProxy.get(RVConfigService.class).getConfig("subProcessEnableRenderWorkerPreload", "false");
            if ("true".equals(nativeInput)) {
                enable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }
}
