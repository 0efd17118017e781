/*
 * Decides, once per launch or page, how a mini-app launch ended and reports it to the monitoring
 * proxies. Timestamps recorded in the main process arrive parceled in the scene params under
 * KEY_APP_MAIN_MONITOR_DATA, while the sub process keeps its own LaunchMonitorData on the App, and
 * getMergedMonitorData folds the two together. commitMonitor labels a launch that never loaded and
 * showed no snapshot as white screen or user cancel by comparing elapsed time with
 * TROrangeController.whiteScreenTime(). It then sends a launch pointer, a v2 performance record
 * and an alarm. The KEY_APP_MONITOR_DATA_REPORT_FINISH flag in the scene params stops a second
 * report, and the page methods follow the same pattern for each page.
 */
package com.alibaba.triver.kit.api.appmonitor;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.point.FirstScreenLoadedPoint;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.trace.TraceLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LaunchMonitorUtils {
    private static final String TAG = "LaunchMonitor";

    /**
     * Start-param key of a serialized map from custom point name to timestamp, merged in by
     * addCustomMonitorStat.
     */
    public static final String CUSTOM_MONITOR_KEY = "triverOpenAppCustomLaunchInfoKey";

    /**
     * Boolean in the scene params, set after a report so that later commit calls return early.
     */
    public static final String KEY_APP_MONITOR_DATA_REPORT_FINISH = "monitorDataReportFinish";
    public static final String KEY_APP_MAIN_MONITOR_DATA = "appMainMonitorData";

    /**
     * Reports from the process that hosts the App, using the merged main and sub data.
     */
    public static void commitMonitorInSub(App app) {
        if (app == null) {
            return;
        }
        Bundle sceneParams = app.getSceneParams();
        if (sceneParams == null) {
            return;
        }

        // The first-screen extension fires before the finish check, so it runs on every call and
        // not just on the first report.
        FirstScreenLoadedPoint point = ExtensionPoint.as(FirstScreenLoadedPoint.class).node(app).create();
        point.onScreenAppLoaded(app);
        if (sceneParams != null && sceneParams.getBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, false)) {
            return;
        }
        String appId = app.getAppId();
        AppModel appModel = app.getData(AppModel.class);
        String templateId = null;
        if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
            templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
        }
        // A shop app without a configured template is reported under a fixed template id.
        if (TextUtils.isEmpty(templateId) && TRiverUrlUtils.isShop(app)) {
            templateId = "3000000002110464";
        }
        LaunchMonitorData launchMonitorData = getMergedMonitorData(app);
        if (launchMonitorData == null) {
            return;
        }
        try {
            commitMonitor(appId, app, templateId, launchMonitorData, app.getStartParams(), sceneParams);
        } catch (Exception e) {
            RVLogger.e(TAG, "commitMonitor error", e);
        }
        // The flag is set even when commitMonitor threw, so a failed report is not retried.
        sceneParams.putBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, true);
    }

    /**
     * Reports with no App available, using only the main-process data parceled into the scene
     * params.
     */
    public static void commitMonitorInMain(String appId, Bundle sceneParams, Bundle startParams) {
        if (sceneParams == null) {
            return;
        }
        if (sceneParams != null && sceneParams.getBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, false)) {
            return;
        }
        //拿不到AppModel
        String templateId = null;
        // templateId is still null here, so the only source of a template id is the shop check on
        // the start params.
        if (TextUtils.isEmpty(templateId) && TRiverUrlUtils.isShop(startParams)) {
            templateId = "3000000002110464";
        }
        LaunchMonitorData launchMonitorData = (LaunchMonitorData) sceneParams.getParcelable(KEY_APP_MAIN_MONITOR_DATA);
        if (launchMonitorData == null) {
            return;
        }
        // This call is not wrapped in a try block, so an exception here leaves the finish flag
        // unset.
        commitMonitor(appId, null, templateId, launchMonitorData, startParams, sceneParams);
        sceneParams.putBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, true);
    }

    /**
     * Returns the milliseconds elapsed since the appStart point; for example, appStart 1000 and
     * now 4500 give 3500. A missing or unparsable appStart gives 0, which never exceeds a
     * non-negative threshold.
     */
    private static long getStartTime(LaunchMonitorData launchMonitorData) {
        long appStart = 0;
        try {
            appStart = Long.parseLong(launchMonitorData.get("appStart"));
        } catch (Exception e) {
            Log.e(TAG, "commitMonitorInSub error", e);
        }

        long duration2 = 0;
        if (appStart > 0) {
            duration2 = System.currentTimeMillis() - appStart;
        }
        return duration2;
    }

    /**
     * Both classification blocks call addPoint with the current time before newStage is taken. The
     * whiteScreen and userCancel points therefore appear in the reported JSON and later affect
     * findLastStage.
     */
    private static void commitMonitor(String appId, App app, String templateId, LaunchMonitorData launchMonitorData, Bundle startParams, Bundle sceneParams) {
        // A launch counts as abnormal when no template snapshot or snapshot was shown, no error
        // was recorded and the page never loaded.
        if (!launchMonitorData.containsKey("templateSnapshotRenderHit") && !launchMonitorData.containsKey("snapshotHit") && TextUtils.isEmpty(launchMonitorData.getErrorCode()) && TextUtils.isEmpty(launchMonitorData.getErrorMessage()) && !launchMonitorData.containsKey("pageLoaded")) {
            // The abnormal label joins three parts: mini-app or shop, white screen or bounce, and
            // network or non-network. It is non-network when a packageLoadFinish point exists.
            String shopType = "小程序";
            if (TRiverUrlUtils.isShop(app)) {
                shopType = "店铺";
            }

            String netType = "网络";
            if (launchMonitorData.containsKey("packageLoadFinish")) {
                netType = "非网络";
            }
            String blankType = "白屏";
            // Past the threshold the launch counts as a white screen. Otherwise userCancel is
            // recorded, which later selects the userCancel pointer and alarm.
            if (getStartTime(launchMonitorData) > TROrangeController.whiteScreenTime()) {
                launchMonitorData.addPoint("whiteScreen");
            } else {
                blankType = "跳失";
                launchMonitorData.addPoint("userCancel");
            }
            Map map = new HashMap<>();
            map.put("traceLog", TraceLogger.getLog());
            RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", shopType + "-" + blankType + "-" + netType, "页面白屏/跳失", new HashMap<String, String>(), map);
        }

        // Same test as above without the template snapshot check. It records the v2 points carried
        // in newStage.
        if (!launchMonitorData.containsKey("snapshotHit") && TextUtils.isEmpty(launchMonitorData.getErrorCode()) && TextUtils.isEmpty(launchMonitorData.getErrorMessage()) && !launchMonitorData.containsKey("pageLoaded")) {
            if (getStartTime(launchMonitorData) > TROrangeController.whiteScreenTime()) {
                launchMonitorData.addPoint("whiteScreen_v2");
            } else {
                launchMonitorData.addPoint("userCancel_v2");
            }
        }
        addCustomMonitorStat(launchMonitorData, startParams);
        String newStage = launchMonitorData.toString();
        Map<String, String> memInfo = launchMonitorData.getMemDetail();
        RVLogger.d(TAG, "commoitLaunchMonitor:" + appId + "  " + newStage);

        // Defaults used when the start or scene params do not name the open model or the process
        // model.
        String openModel = "normal_link";
        if (startParams != null && startParams.containsKey("openModel")) {
            openModel = startParams.getString("openModel");
        }

        String processModel = "subProcessPreloadMiss";

        if (sceneParams != null && sceneParams.containsKey("processModel")) {
            processModel = sceneParams.getString("processModel");
        }

        TriverLaunchPointer pointer = null;
        // A userCancel point forces status 0 with a fixed error code and message. Otherwise status
        // is 1 only when both error fields are empty.
        if (launchMonitorData.getData().containsKey("userCancel")) {
            pointer = TriverLaunchPointer.build()
                    .setAppId(appId)
                    .setApp(app)
                    .setTemplateId(templateId)
                    .setErrorCode("userCancel")
                    .setStage("newStage")
                    .setErrorMsg("userCancel")
                    .setNewStage(newStage)
                    .setStartParams(startParams)
                    .setStatus(0.0)
                    .putExtra("openModel", openModel)
                    .putExtra("processModel", processModel)
                    .setMemInfo(memInfo)
                    .create();
        } else {
            boolean success = TextUtils.isEmpty(launchMonitorData.getErrorCode()) && TextUtils.isEmpty(launchMonitorData.getErrorMessage());
            pointer = TriverLaunchPointer.build()
                    .setAppId(appId)
                    .setApp(app)
                    .setTemplateId(templateId)
                    .setStage("newStage")
                    .setErrorCode(launchMonitorData.getErrorCode())
                    .setErrorMsg(launchMonitorData.getErrorMessage())
                    .setNewStage(newStage)
                    .setStartParams(startParams)
                    .setStatus(success ? 1.0 : 0.0)
                    .putExtra("openModel", openModel)
                    .putExtra("processModel", processModel)
                    .setMemInfo(memInfo)
                    .create();
        }

        if (RVProxy.get(ITriverAppMonitorProxy.class) != null) {
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer, TRiverUrlUtils.getUrl(startParams));
        }

        // Any Throwable from looking up or calling the tracker is swallowed, so the alarm below
        // still goes out.
        try {
            //发送v2版性能
            IPerformanceAndErrorTracker performanceAndErrorTracker = RVProxy.get(IPerformanceAndErrorTracker.class);
            performanceAndErrorTracker.sendPerfV2(newStage);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Elapsed time is measured again here, later than in the blocks above. Under the threshold
        // with no snapshot hit, the alarm is sent as a failure naming the latest stage; otherwise
        // it is sent as a success.
        if (getStartTime(launchMonitorData) < TROrangeController.whiteScreenTime() && !launchMonitorData.containsKey("templateSnapshotRenderHit") && !launchMonitorData.containsKey("snapshotHit")) {
            String errorCode = null;
            String errorMessage = null;
            String arg = null;
            if (launchMonitorData.containsKey("userCancel")) {
                // userCancel was stamped just now and would always be the latest point, so it is
                // excluded to find the stage the user left at.
                arg = "lastStage_" + launchMonitorData.findLastStage("userCancel");
                errorCode = "ERROR_USER_CANCEL";
                if (RVProxy.get(ITriverAppMonitorProxy.class) != null) {
                    RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "LauncherNew", errorCode, arg, newStage);
                }

            } else {
                // The code takes the form lastStage_<latest point>_<error code>. For example, it
                // is lastStage_packageLoadFinish_E1 when packageLoadFinish has the greatest time
                // and the error code is E1.
                arg = "lastStage_" + launchMonitorData.findLastStage(null) + "_" + launchMonitorData.getErrorCode();
                errorCode = arg;
                errorMessage = launchMonitorData.getErrorMessage();
                if (RVProxy.get(ITriverAppMonitorProxy.class) != null) {
                    RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "LauncherNew", errorCode, errorMessage, newStage);
                }
            }
        } else {
            if (RVProxy.get(ITriverAppMonitorProxy.class) != null) {
                RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "LauncherNew", null, null, newStage);
            }
        }

    }

    /**
     * Adds each custom timestamp as a point, and addPoint drops non-positive times. A value of the
     * wrong type is caught and logged, which also stops the remaining entries.
     */
    private static void addCustomMonitorStat(LaunchMonitorData launchMonitorData, Bundle startParams) {
        if (startParams != null) {
            try {
                HashMap<String, Long> customLaunchInfo = (HashMap<String, Long>) startParams.getSerializable(CUSTOM_MONITOR_KEY);
                if (customLaunchInfo != null) {
                    for (String key : customLaunchInfo.keySet()) {
                        launchMonitorData.addPoint(key, customLaunchInfo.get(key));
                    }
                }
            } catch (Exception e) {
                RVLogger.e("LaunchMonitor addCustomMonitorKey", e);
            }
        }
    }

    /**
     * Prefers the main-process data and merges the sub-process data into it, so the result is the
     * main instance changed in place. With no main data the sub data is returned as is. The result
     * is null when the App, the scene params or both data sets are missing.
     */
    public static LaunchMonitorData getMergedMonitorData(App app) {
        if (app == null) {
            return null;
        }
        Bundle sceneParams = app.getSceneParams();
        if (sceneParams == null) {
            return null;
        }
        LaunchMonitorData launchMonitorData = null;

        try {
            LaunchMonitorData subLaunchMonitorData = app.getData(LaunchMonitorData.class);
            LaunchMonitorData mainLaunchMonitorData = (LaunchMonitorData) sceneParams.getParcelable(KEY_APP_MAIN_MONITOR_DATA);
            if (mainLaunchMonitorData != null) {
                if (subLaunchMonitorData != null) {
                    // merge lets sub values overwrite main ones, so these keys are removed from
                    // the sub data first to keep the main-process timestamps.
                    if (mainLaunchMonitorData.containsKey("appInfoFinish")) {
                        //仅取主进程的appInfoFinish
                        subLaunchMonitorData.remove("appInfoFinish");
                    }
                    if (mainLaunchMonitorData.containsKey("packageRequestStart")) {
                        //仅取主进程的packageRequestStart
                        subLaunchMonitorData.remove("packageRequestStart");
                    }
                }
                mainLaunchMonitorData.merge(subLaunchMonitorData);
                launchMonitorData = mainLaunchMonitorData;
            } else {
                launchMonitorData = subLaunchMonitorData;
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getMergedMonitorData error", e);
        }
        return launchMonitorData;
    }

    /**
     * Returns true when the page loaded, or when at least whiteScreenTime plus 2000 ms has passed
     * since appStart. containerFinish is used only when appStart is empty. For example, a 5000 ms
     * threshold, start 1000 and now 8000 give 7000, so it returns true. A parse failure returns
     * false.
     */
    public static boolean canReportOnPause(App app) {
        LaunchMonitorData launchMonitorData = getMergedMonitorData(app);
        if (launchMonitorData != null) {
            try {
                if (launchMonitorData.containsKey("pageLoaded")) {
                    return true;
                }
                String time = launchMonitorData.get("appStart");
                if (!TextUtils.isEmpty(time)) {
                    long launchTime = Long.parseLong(time);
                    if (System.currentTimeMillis() - launchTime >= TROrangeController.whiteScreenTime() + 2000) {
                        return true;
                    }
                } else {
                    time = launchMonitorData.get("containerFinish");
                    if (!TextUtils.isEmpty(time)) {
                        long launchTime = Long.parseLong(time);
                        if (System.currentTimeMillis() - launchTime >= TROrangeController.whiteScreenTime() + 2000) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                RVLogger.e(TAG, "canReportOnPause error", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Sub-process data is the instance stored on the App; main-process data is the one parceled in
     * the scene params.
     */
    public static LaunchMonitorData getSubMonitorData(App app) {
        if (app != null) {
            return app.getData(LaunchMonitorData.class);
        }
        return null;
    }

    public static LaunchMonitorData getMainMonitorData(Bundle sceneParams) {
        LaunchMonitorData launchMonitorData = null;
        if (sceneParams != null) {
            launchMonitorData = sceneParams.getParcelable(KEY_APP_MAIN_MONITOR_DATA);
        }
        return launchMonitorData;
    }

    public static LaunchMonitorData getSubMonitorData(Page page) {
        if (page != null && page.getApp() != null) {
            return page.getApp().getData(LaunchMonitorData.class);
        } else {
            return null;
        }
    }

    /**
     * Sends one Canvas stat for the app and does nothing when appInfoModel is null. An empty
     * contextType falls back to canvas2d.
     */
    public static void commitApmCanvas(String canvasType, String contextType, AppInfoModel appInfoModel, String h5PageUrl) {
        if (appInfoModel != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("miniAppKey", appInfoModel.getAppKey());
            jsonObject.put("deployVersion", appInfoModel.getVersion());
            jsonObject.put("developVersion", appInfoModel.getDeveloperVersion());
            jsonObject.put("miniappName", appInfoModel.getName());
            jsonObject.put("componentName", "canvas");
            jsonObject.put("miniAppId", appInfoModel.getAppId());
            jsonObject.put("canvasType", canvasType);
            String contextValue = "canvas2d";
            if (!TextUtils.isEmpty(contextType)) {
                contextValue = contextType;
            }
            jsonObject.put("contextType", contextValue);
            jsonObject.put("miniappURL", h5PageUrl);
            try {
                jsonObject.put("os_version", android.os.Build.VERSION.RELEASE);
                // Architecture is 64 from Process.is64Bit on API 23 and above, or from os.arch
                // containing 64 on API 21 and 22, and 32 otherwise. A failure keeps the fields
                // already put.
                int v = android.os.Build.VERSION.SDK_INT;
                String arch = "32";
                if (v >= 23) {
                    if (android.os.Process.is64Bit()) {
                        arch = "64";
                    }
                } else if (v >= 21) {
                    String ARCH = System.getProperty("os.arch");
                    if (!TextUtils.isEmpty(ARCH) && ARCH.contains("64")) {
                        arch = "64";
                    }
                }
                jsonObject.put("os_arch", arch);
            } catch (Throwable t) {
                // do nothing
            }
            RVProxy.get(ITriverAppMonitorProxy.class).trackStat("Triver", "Canvas",
                    jsonObject, new JSONObject());
        }
    }

    public static LaunchMonitorData getPageMonitorData(Page page) {
        if (page != null) {
            return page.getData(LaunchMonitorData.class);
        } else {
            return null;
        }
    }

    /**
     * Same rule as canReportOnPause, but timed only from pageStart with no fallback point.
     */
    public static boolean canReportPageOnPause(Page page) {
        LaunchMonitorData launchMonitorData = getPageMonitorData(page);
        if (launchMonitorData != null) {
            try {
                if (launchMonitorData.containsKey("pageLoaded")) {
                    return true;
                }
                String time = launchMonitorData.get("pageStart");
                if (!TextUtils.isEmpty(time)) {
                    long launchTime = Long.parseLong(time);
                    if (System.currentTimeMillis() - launchTime >= TROrangeController.whiteScreenTime() + 2000) {
                        return true;
                    }
                }
            } catch (Exception e) {
                RVLogger.e(TAG, "canReportPageOnPause error", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Reports one page. The first-screen extension result decides whether app-level data is
     * appended, and it lets the first screen report even after the finish flag is set.
     */
    public static void commitPageMonitor(Page page) {
        if (page == null) {
            return;
        }
        FirstScreenLoadedPoint point = ExtensionPoint.as(FirstScreenLoadedPoint.class).node(page).create();
        boolean firstScreen = point.onScreenPageLoaded(page);
        try {
            Bundle sceneParams = page.getSceneParams();
            if (!firstScreen && sceneParams != null && sceneParams.getBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, false)) {
                return;
            }
            App app = page.getApp();
            if (app == null) {
                return;
            }
            String appId = app.getAppId();
            AppModel appModel = app.getData(AppModel.class);
            String templateId = null;
            if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
            }

            LaunchMonitorData launchMonitorData = page.getData(LaunchMonitorData.class);
            if (launchMonitorData == null) {
                return;
            }
            if (firstScreen) {
                LaunchMonitorData mergedData = getMergedMonitorData(app);
                // Nests the merged app data under appStage and appMemDetail. A null merged result
                // adds nothing.
                launchMonitorData.mergeAppend(mergedData);
                RVLogger.e("AriverPerformance", "上报的性能数据: " + launchMonitorData.toString());
            }
            commitPageMonitor(appId, page, page.getOriginalURI(), templateId, launchMonitorData);
            if (sceneParams != null) {
                sceneParams.putBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, true);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "commitPageMonitor error", e);
        }
    }

    /**
     * Classifies the page, then sends one page-launch pointer through the monitor proxy when one
     * is registered.
     */
    private static void commitPageMonitor(String appId, Page page, String originUri, String templateId, LaunchMonitorData launchMonitorData) {
        if (launchMonitorData == null) {
            return;
        }

        // With no pageStart point the start stays -1, so the duration becomes the current epoch
        // time plus 1. An unloaded page is then marked white screen for any threshold below that.
        long pageStart = -1;
        try {
            pageStart = Long.parseLong(launchMonitorData.get("pageStart"));
        } catch (Exception e) {
            Log.e(TAG, "commitMonitorInSub error", e);
        }

        long duration = System.currentTimeMillis() - pageStart;

        if (!launchMonitorData.containsKey("pageLoaded")) {
            if (duration > TROrangeController.whiteScreenTime()) {
                launchMonitorData.addPoint("whiteScreen");
            } else {
                launchMonitorData.addPoint("userCancel");
            }
        }
        String newStage = launchMonitorData.toString();
        RVLogger.d(TAG, "commoitPageMonitor:" + originUri + "  " + newStage);

        // Plugin id and version come from the page URL. A failure leaves them null, and the report
        // still goes out.
        String pluginId = null;
        String pluginVersion = null;
        try {
            pluginId = CommonUtils.getPluginIdFromPageUrl(originUri);
            if (!TextUtils.isEmpty(pluginId)) {
                pluginVersion = CommonUtils.getPluginVersion(pluginId, page);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getPluginIdFromPage error", e);
        }

        TriverLaunchPointer pointer = null;
        // Same status rules as the launch report, but under stage pageStage and with page name and
        // plugin extras instead of memory details.
        if (launchMonitorData.getData().containsKey("userCancel")) {
            pointer = TriverLaunchPointer.build()
                    .setAppId(appId)
                    .setApp(page != null ? page.getApp() : null)
                    .setTemplateId(templateId)
                    .setErrorCode("userCancel")
                    .setStage("pageStage")
                    .setErrorMsg("userCancel")
                    .setNewStage(newStage)
                    .setStatus(0.0)
                    .putExtra("pageName", originUri)
                    .putExtra("pluginId", pluginId)
                    .putExtra("pluginVersion", pluginVersion)
                    .create();
        } else {
            boolean success = TextUtils.isEmpty(launchMonitorData.getErrorCode()) && TextUtils.isEmpty(launchMonitorData.getErrorMessage());
            pointer = TriverLaunchPointer.build()
                    .setAppId(appId)
                    .setApp(page != null ? page.getApp() : null)
                    .setTemplateId(templateId)
                    .setStage("pageStage")
                    .setErrorCode(launchMonitorData.getErrorCode())
                    .setErrorMsg(launchMonitorData.getErrorMessage())
                    .setNewStage(newStage)
                    .setStatus(success ? 1.0 : 0.0)
                    .putExtra("pageName", originUri)
                    .putExtra("pluginId", pluginId)
                    .putExtra("pluginVersion", pluginVersion)
                    .create();
        }

        if (RVProxy.get(ITriverAppMonitorProxy.class) != null) {
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverPageLaunch(pointer);
        }
    }
}
