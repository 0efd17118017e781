/*
 * Prepares an app for launch once its load result arrives, by filling in its start params and
 * recording launch data. onLoadResult reads the AppModel attached to the app and writes host,
 * version and custom launch values plus rendering, snapshot and input switches into the start
 * params Bundle. At the same time it gathers app identity fields into a local map. Helper methods
 * send scene timings, app and appx versions and referrer params to the monitor proxy. The manifest
 * read and the tools snapshot are handed to the IO executor. The gathered map is finally written
 * to the flow log and the trace event log.
 */
package com.alibaba.triver.extensions;

import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.point.app.AppOnLoadResultPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.api.snapshot.RVSnapshotUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.Triver;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.point.CrashInfoPoint;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.resource.AppPrepareChecker;
import com.alibaba.triver.trace.TraceLogger;
import com.alibaba.triver.utils.ZCacheUtils;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements AppOnLoadResultPoint with empty onInitialized and onFinalized hooks, so all work
 * happens in onLoadResult and the class keeps no instance state between calls.
 */
public class TriverOnLoadResultExtension implements AppOnLoadResultPoint {
    private static final String LOG_TAG = "TriverOnLoadResultExten";

    @Override
    public void onInitialized() {

    }

    @Override
    public void onLoadResult(final App app, AppLoadResult appLoadResult) {
        // Collects appId, appVersion, developVersion, appKey and templateId here, strategy names
        // in addScenePerformance, and allInfo when tools are open; the whole map is logged at the
        // end of this method.
        Map<String, Object> appInfoMap = new HashMap<>();
        final AppModel appModel = app.getData(AppModel.class);
        // 埋入宿主的名字到start params中
        String appName = RVProxy.get(IEnvProxy.class).getEnvValue("appName");
        // Written even when the environment has no appName value, in which case the key holds
        // null.
        app.getStartParams().putString("hostAppName", appName);
        if (appModel != null) {
            if (appModel.getAppInfoModel() != null) {
                app.getStartParams().putString("developerVersion",
                    appModel.getAppInfoModel().getDeveloperVersion());
            }
            if (appModel.getExtendInfos() != null) {
                JSONObject customLaunchParams = appModel.getExtendInfos().getJSONObject("customLaunchParams");
                if (customLaunchParams != null) {
                    // putAll replaces existing start params with the same key, so a custom
                    // hostAppName or developerVersion overrides the values set just above; the
                    // flags written later in this method in turn override any custom key of the
                    // same name.
                    Bundle customParamsBundle = JSONUtils.toBundle(customLaunchParams);
                    if (customParamsBundle != null) {
                        app.getStartParams().putAll(customParamsBundle);
                    }
                }
            }
        }
        if (appModel != null) {
            // The crash info point gets the app version and, when a template config exists, the
            // template id, so crash reports carry these values.
            CrashInfoPoint crashInfoPoint = ExtensionPoint.as(CrashInfoPoint.class).create();
            crashInfoPoint.setMiniVersion(appModel.getAppVersion());
            appInfoMap.put("appId", appModel.getAppId());
            appInfoMap.put("appVersion", appModel.getAppVersion());
            if (appModel.getAppInfoModel() != null) {
                appInfoMap.put("developVersion", appModel.getAppInfoModel().getDeveloperVersion());
                appInfoMap.put("appKey", appModel.getAppInfoModel().getAppKey());
            }
            if (appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                crashInfoPoint.setTemplateId(appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                appInfoMap.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
            }
        }

        // addScenePerformance must run before the flow log and before saveAppInfoToTools, because
        // both read the appInfoStrategy and appxStrategy entries it puts into appInfoMap.
        addScenePerformance(app, appInfoMap);
        addAppVersionPerformance(app, appModel);
        addAppxVersionPerformance(app);
        addStartParamsPerformance(app);
        // Both checks are needed: the key is present whenever a template config exists, but
        // getTemplateId may still have returned null.
        if (appInfoMap.containsKey("templateId")) {
            String templateId = (String)appInfoMap.get("templateId");
            if (templateId != null) {
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "templateId", templateId);
            }
        }

        // 开启ClientSystemInfo 缓存
        app.getStartParams().putString("enableClientSystemInfoCache", "YES");

        // With GPU acceleration configured, native canvas is switched on with the compact
        // protocol, and the command buffer flag is written as the string "true" or "false"
        // depending on batch mode.
        if (app != null && TROrangeController.hasGpuAccelerate(app.getStartParams())) {
            RVLogger.d(LOG_TAG, "has native");
            // 开启native能力
            app.getStartParams().putString("hasNativeCanvas", "hasNative");
            app.getStartParams().putString("nativeCanvasCompactProtocol", "true");
            if (TROrangeController.isUseBatchMode(app)) {
                app.getStartParams().putString("nativeCanvasUseCommandBuffer", "true");
            } else {
                app.getStartParams().putString("nativeCanvasUseCommandBuffer", "false");
            }
        }
        // The snapshot flag is always written, as a boolean, while isAutoSnapshot is always forced
        // to false here.
        if (RVSnapshotUtils.isSnapshotEnabled(app)) {
            app.getStartParams().putBoolean("isSnapshotEnabled", true);
        } else {
            app.getStartParams().putBoolean("isSnapshotEnabled", false);
        }
        app.getStartParams().putBoolean("isAutoSnapshot", false);
        // Any Throwable from the device id lookup only prints a stack trace; appxUtdid is then
        // left unset and the rest of the launch setup still runs.
        try {
            String utdId = UTDevice.getUtdid(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            app.getStartParams().putString("appxUtdid", utdId);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // enableNativeInput is only ever set to "YES"; when native input is not configured, the
        // key is left untouched.
        if (TROrangeController.useNativeInput(app)) {
            // Enable native input when configured.
            app.getStartParams().putString("enableNativeInput", "YES");
        }

        app.getStartParams().putString("inPageRenderType", "map|video|canvas|ALL");

        // With tools open, the full model text is added to appInfoMap so the flow log below
        // carries it, and a tools snapshot is queued on the IO executor.
        if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen()) {
            appInfoMap.put("allInfo", appModel.toString());
            saveAppInfoToTools(app, appInfoMap, appModel);
        }
        // The preload extension builds the app context here, after every start param above has
        // been written.
        OnPreloadPoint preloadPoint = ExtensionPoint.as(OnPreloadPoint.class).create();
        preloadPoint.createAppContext(app);
        RVProxy.get(RVMonitor.class).flowLog("APP_INFO_DESC", null, "AppInfo", app.getAppId(), null, appInfoMap);
        // The map is copied into a fastjson JSONObject because TraceLogger takes that type rather
        // than a Map.
        JSONObject appInfoLog = new JSONObject();
        appInfoLog.putAll(appInfoMap);
        TraceLogger.eventLogWithApp("Triver/Launch/AppInfo", "APP_INFO_DESC", TRiverUtils.getSessionId(app), app, appInfoLog);
    }

    /**
     * Copies two referrer values from the start params into performance data; spm_ori is stored
     * under the key spmUri, missing keys are skipped, and any exception is logged rather than
     * passed up.
     */
    private void addStartParamsPerformance(App app) {
        try {
            Bundle startParams = app.getStartParams();
            if (startParams != null) {
                String preAppId = startParams.getString("prePageName");
                String spmUri = startParams.getString("spm_ori");
                if (preAppId != null) {
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "prePageName", preAppId);
                }
                if (spmUri != null) {
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "spmUri", spmUri);
                }
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "addAppInfoPerfToLaunchModel: ", e);
        }
    }

    /**
     * Reads the AppPerformance parcelable placed in the scene params under appInfoPerformance; a
     * wrong type raises ClassCastException, which the catch below logs.
     */
    private void addScenePerformance(App app, Map<String, Object> appInfoMap) {
        try {
            Bundle bundle = app.getSceneParams();
            if (bundle != null) {
                Parcelable serParelable = bundle.getParcelable("appInfoPerformance");
                if (serParelable != null) {
                    AppPrepareChecker.AppPerformance appPerformance = (AppPrepareChecker.AppPerformance) serParelable;
                    appInfoMap.put("appInfoStrategy", appPerformance.appInfoStrategyName);
                    appInfoMap.put("appxStrategy", appPerformance.appxStrategyName);
                    // Four stage times are recorded: the stored start, a stub stamped with the
                    // current time, the app info finish and the resource ready time.
                    RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "appInfoStart", appPerformance.startTime);
                    RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "appInfoStartStub", System.currentTimeMillis());
                    RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "appInfoEnd", appPerformance.appInfoFinishTime);
                    RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "resourceReady", appPerformance.prepareFinishTime);
                    // String.valueOf turns a null strategy name into the text "null" in the
                    // performance data, while appInfoMap above keeps the raw null.
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appInfoStrategy", String.valueOf(appPerformance.appInfoStrategyName));
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appxStrategy", String.valueOf(appPerformance.appxStrategyName));
                }
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "addAppInfoPerfToLaunchModel: ", e);
        }
    }

    /**
     * Uses the static Triver.currentAppxModel, so the values reflect whichever appx model is
     * current at call time; nothing is recorded when it is null.
     */
    private void addAppxVersionPerformance(App app) {
        try {
            AppModel mAppxAppModel = Triver.currentAppxModel;
            if (mAppxAppModel != null) {
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appxDeveloperVersion", String.valueOf(mAppxAppModel.getAppInfoModel().getDeveloperVersion()));
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appxVersion", String.valueOf(mAppxAppModel.getAppInfoModel().getVersion()));
                if (mAppxAppModel.getExtendInfos() != null && mAppxAppModel.getExtendInfos().containsKey("grey")) {
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appxGreyPackage", String.valueOf(mAppxAppModel.getExtendInfos().getString("grey")));
                }
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "addAppxVersionToLaunchModel", e);
        }
    }

    /**
     * Version and grey-package data are recorded at once, while the package version read from the
     * installed Manifest.xml arrives later, from the IO executor, after onLoadResult has returned.
     */
    private void addAppVersionPerformance(final App app, final AppModel appModel) {
        if (appModel != null) {
            if (appModel.getAppInfoModel() != null) {
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appVersion", String.valueOf(appModel.getAppInfoModel().getVersion()));
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appDeveloperVersion", String.valueOf(appModel.getAppInfoModel().getDeveloperVersion()));
            }
            if (appModel.getExtendInfos() != null && appModel.getExtendInfos().containsKey("grey")) {
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appGreyPackage", String.valueOf(appModel.getExtendInfos().getString("grey")));
            }
        }

        // The task captures app and appModel, and any failure inside it is logged with the
        // addAppVersionToLaunchModel message.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IO).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String filePath = RVProxy.get(RVResourceManager.class).getInstallPath(appModel);
                    String manifest = FileUtils.read(FileUtils.combinePath(filePath, "Manifest.xml"));
                    if (manifest != null && manifest.contains("<appVersion>")) {
                        // Takes the text between the first opening and first closing appVersion
                        // tag; for "<appVersion>1.2.3</appVersion>" index becomes 0 + 12 = 12,
                        // endIndex is 17, and the result is "1.2.3".
                        int index = manifest.indexOf("<appVersion>");
                        index = index + "<appVersion>".length();
                        int endIndex = manifest.indexOf("</appVersion>");
                        String packageDeveloperVersion = manifest.substring(index, endIndex);
                        RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "packageDeveloperVersion", packageDeveloperVersion);
                    }
                } catch (Exception e) {
                    RVLogger.e(LOG_TAG, "addAppVersionToLaunchModel: ", e);
                }
            }
        });
    }

    @Override
    public void onFinalized() {

    }

    /**
     * 工具开启时保存部分小程序信息供预览
     */
    private void saveAppInfoToTools(final App app,final Map<String, Object> appInfoMap, final AppModel appModel) {
        // The outer catch covers failures while scheduling the task; the inner catch covers
        // anything thrown inside it, and both log only the message as a warning.
        try {
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IO).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // All values are stored as strings, because the tools proxy takes a
                        // String-to-String map.
                        HashMap<String, String> objectObjectHashMap = new HashMap<>();
                        objectObjectHashMap.put("appId", appModel.getAppId());
                        objectObjectHashMap.put("appName", appModel.getAppInfoModel().getName());
                        objectObjectHashMap.put("appDesc", appModel.getAppInfoModel().getDesc());
                        objectObjectHashMap.put("appVersion", appModel.getAppInfoModel().getVersion());
                        objectObjectHashMap.put("appDeveloperVersion", appModel.getAppInfoModel().getDeveloperVersion());
                        // The strategy names come from appInfoMap as filled by
                        // addScenePerformance; when no scene performance was found, these entries
                        // are null.
                        objectObjectHashMap.put("appInfoStrategy", (String)appInfoMap.get("appInfoStrategy"));
                        objectObjectHashMap.put("appxStrategy", (String)appInfoMap.get("appxStrategy"));

                        if (appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                            objectObjectHashMap.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                        }
                        if (appModel.getExtendInfos() != null && appModel.getExtendInfos().containsKey("bizType")){
                            // bizType and subBizType are read as Integer and then turned into
                            // text.
                            objectObjectHashMap.put("bizType", appModel.getExtendInfos().getInteger("bizType").toString());
                        }
                        if (appModel.getExtendInfos() != null && appModel.getExtendInfos().containsKey("subBizType")) {
                            objectObjectHashMap.put("subBizType", appModel.getExtendInfos().getInteger("subBizType").toString());
                        }
                        if (appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null) {
                            StringBuilder stringBuilder = new StringBuilder();
                            // Each plugin adds two lines; for one plugin "p1" at "1.0" the text is
                            // "pluginId = p1\npluginVersion = 1.0\n".
                            for (PluginModel p: appModel.getAppInfoModel().getPlugins()) {
                                stringBuilder.append("pluginId = ");
                                stringBuilder.append(p.getAppId());
                                stringBuilder.append("\n");
                                stringBuilder.append("pluginVersion = ");
                                stringBuilder.append(p.getDeveloperVersion());
                                stringBuilder.append("\n");
                            }

                            objectObjectHashMap.put("pluginInfo", stringBuilder.toString());
                        }

                        HashMap<String, JSONObject> zCachePackagesNames = ZCacheUtils.getZCachePackages(appModel);
                        if (zCachePackagesNames.size() != 0) {
                            // Only the first key is kept; since HashMap iteration order is not
                            // defined, which package name is chosen among several is not fixed.
                            objectObjectHashMap.put("zCachePackageName",
                                zCachePackagesNames.keySet().iterator().next());
                        }
                        String filePath = RVProxy.get(RVResourceManager.class).getInstallPath(appModel);
                        String manifest = FileUtils.read(FileUtils.combinePath(filePath, "Manifest.xml"));
                        // Same tag extraction as in addAppVersionPerformance, stored here under
                        // packageVersion.
                        if (manifest != null && manifest.contains("<appVersion>")) {
                            int index = manifest.indexOf("<appVersion>");
                            index = index + "<appVersion>".length();
                            int endIndex = manifest.indexOf("</appVersion>");
                            String packageDeveloperVersion = manifest.substring(index, endIndex);
                            objectObjectHashMap.put("packageVersion", packageDeveloperVersion);
                        }

                        // The map is saved through the tools proxy using the Android context of
                        // the app's context.
                        RVProxy.get(ITriverToolsProxy.class).saveAnalyzerToolsAppInfo(app.getAppContext().getContext(), objectObjectHashMap);
                    } catch (Throwable t) {
                        RVLogger.w(LOG_TAG, t.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            RVLogger.w(LOG_TAG, e.getMessage());
        }
    }
}
