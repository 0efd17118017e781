/*
 * Turns mini-app launch, page, API, resource-cache, component and preload events into AppMonitor
 * stat records, plus alarms and counters. Most commit methods build a dimensions JSON from a
 * TriverLaunchPointer through buildLaunchInfo or buildBaseInfo (or from an AppModel or
 * PluginModel), build a measures JSON through buildTimingInfo or by hand, and pass both to
 * trackStat(module, point, dim, measures), which registers the point and commits one record. The
 * two launch-info builders also read the page from AppLifecycleExtension.getCurrentPage() and the
 * static Triver.currentAppxModel, so their output depends on which app is current at call time.
 * Each public method catches exceptions itself and only logs them, so callers never see a
 * monitoring failure.
 */
package com.alibaba.triver.inside.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.TRVMonitor;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.Dimension;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.alibaba.triver.Triver;
import com.alibaba.triver.extensions.AppLifecycleExtension;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.utils.CommonUtils;

/**
 * Apart from the log tag the class has no fields, so its methods share nothing except the static
 * values they read, such as the current page, the appx model and the orange bucket id.
 */
public class TriverAppMonitorProxyImpl implements TRVMonitor, ITriverAppMonitorProxy {

    /**
     * Used for error and warning logs; the debug traces of committed records use the separate
     * "TRMonitor" tag.
     */
    private static final String logTag = "TriverAppMonitorProxy";

    /**
     * A success commit sends only args; errorCode and errorMsg reach AppMonitor only on a failure,
     * and the debug trace is written only when CommonUtils.isApkDebug() is true.
     */
    @Override
    public void trackAlarm(boolean success, String module, String monitorPoint, String errorCode, String errorMsg, String args) {
        try {
            if (success) {
                AppMonitor.Alarm.commitSuccess(module, monitorPoint, args);
            } else {
                AppMonitor.Alarm.commitFail(module, monitorPoint, args, errorCode, errorMsg);
            }
            if (CommonUtils.isApkDebug()) {
                RVLogger.d("TRMonitor", "AppMonitor.trackAlarm ----module:" + module + ", success: "
                        + success + ", monitorPoint:" + monitorPoint + ", errorCode:" + errorCode + ",errorMsg:" + errorMsg + ",args:" + args);
            }
        } catch (Throwable t) {
            RVLogger.e(logTag, t);
        }
    }

    /**
     * Each key of dim becomes both a Dimension in the registered set and a value in the committed
     * set, and each key of measureValues does the same as a Measure, read with getDoubleValue. For
     * dim {"miniAppId":"a1"} and measures {"status":1,"timeCost":120}, the point is registered
     * with dimension miniAppId and measures status and timeCost, then committed with 1.0 and
     * 120.0.
     */
    @Override
    public void trackStat(String module, String monitorPoint, JSONObject dim, JSONObject measureValues) {
        try {
            // A null or empty dim, or null measures, ends the call silently; an empty but non-null
            // measures object still passes, which commitTriverComponent depends on.
            if (dim == null || dim.size() < 1 || measureValues == null) {
//               check before call the proxy
                return;
            }
            DimensionSet dimSet = DimensionSet.create();
            DimensionValueSet dimValue = DimensionValueSet.create();
            for (String key : dim.keySet()) {
                dimSet.addDimension(new Dimension(key));
                dimValue.setValue(key, dim.getString(key));
            }

            MeasureSet mesureSet = MeasureSet.create();
            MeasureValueSet mesureValue = MeasureValueSet.create();
            for (String key : measureValues.keySet()) {
                mesureSet.addMeasure(new Measure(key));
                mesureValue.setValue(key, measureValues.getDoubleValue(key));
            }
            // Registration runs on every call from this call's own keys, so the registered schema
            // is whatever the current caller sends, and it must happen before the commit below.
            AppMonitor.register(module, monitorPoint, mesureSet, dimSet, true);
            AppMonitor.Stat.commit(module, monitorPoint, dimValue, mesureValue);
            // Unlike trackAlarm, this trace is written regardless of build type.
            RVLogger.d("TRMonitor", "AppMonitor.trackStat---- module:" + module + ", monitorPoint:" + monitorPoint + ", dim:" + dim.toString() + ",measure:" + measureValues.toString());
        } catch (Throwable t) {
            RVLogger.e(logTag, t);
        }
    }


    /**
     * The module argument is used as the monitor point under the fixed "Triver" module. pluginId
     * is taken from extra via toString when that key exists; otherwise the key is still added with
     * a null value so the dimension set keeps the same shape.
     */
    @Override
    public void trackStat(String module, TriverLaunchPointer launchPointer) {
        try {
            JSONObject dimensions = buildLaunchInfo(launchPointer, null, null, null);
            if (launchPointer.extra != null && launchPointer.extra.containsKey("pluginId")) {
                dimensions.put("pluginId", launchPointer.extra.get("pluginId").toString());
            } else {
                dimensions.put("pluginId", null);
            }
            JSONObject measureValue = buildTimingInfo(launchPointer, 0.0);
            trackStat("Triver", module, dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }
    }

    /**
     * AppMonitor.Counter.commit takes args before value, the reverse of this method's parameter
     * order.
     */
    @Override
    public void trackCounter(String module, String monitorPoint, int value, String args) {
        try {
            AppMonitor.Counter.commit(module, monitorPoint, args, value);
        } catch (Throwable t) {
            RVLogger.e(logTag, t);
        }
    }

    /**
     * Plain launch record: full launch dimensions, timing measures with a fallback cost of 0.0,
     * under point "Launch".
     */
    @Override
    public void commitTriverLaunch(TriverLaunchPointer launchPointer) {
        try {
            JSONObject dimensions = buildLaunchInfo(launchPointer, null, null, null);
            JSONObject measureValue = buildTimingInfo(launchPointer, 0.0);
            trackStat("Triver", "Launch", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }
    }

    /**
     * buildLaunchInfo may already replace tabKey with the current app's key, so the put below runs
     * afterwards to make the shop tab key derived from the argument win in the committed record.
     */
    @Override
    public void commitTriverLaunch(TriverLaunchPointer launchPointer, String tabKey) {
        try {
            JSONObject dimensions = buildLaunchInfo(launchPointer, tabKey, null, null);
            //add tabkey for shop
            dimensions.put("tabKey", TRiverUrlUtils.getShopTabKey(tabKey));
            JSONObject measureValue = buildTimingInfo(launchPointer, 0.0);
            trackStat("Triver", "Launch", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }
    }

    /**
     * Same as a plain launch but under point "PageLaunch" with plugin id and version added from
     * extra.
     */
    @Override
    public void commitTriverPageLaunch(TriverLaunchPointer launchPointer) {
        try {
            JSONObject dimensions = buildLaunchInfo(launchPointer, null, null, null);
            // If extra is null the first get throws, the exception is logged, and neither plugin
            // key is added, while the record is still committed.
            try{
                dimensions.put("pluginId", launchPointer.extra.get("pluginId"));
                dimensions.put("pluginVersion", launchPointer.extra.get("pluginVersion"));
            }catch(Exception exception){
                Log.e(logTag,"commitTriverJSAPI getPluginId error",exception);
            }
            JSONObject measureValue = buildTimingInfo(launchPointer, 0.0);
            trackStat("Triver", "PageLaunch", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }

    }

    /**
     * Uses buildBaseInfo rather than buildLaunchInfo, so the record has no tabKey, processModel,
     * openModel, stage or url dimensions; the API name, the error value and its message are
     * dimensions, and status is the only measure.
     */
    @Override
    public void commitTriverJSAPI(TriverLaunchPointer launchPointer, String apiName, Double error, String errorMsg) {
        try {
            JSONObject dimensions = buildBaseInfo(launchPointer);
            dimensions.put("apiName", apiName);
            dimensions.put("error", error);
            dimensions.put("errorMessage", errorMsg);

            try{
                dimensions.put("pluginId", launchPointer.extra.get("pluginId"));
                dimensions.put("pluginVersion", launchPointer.extra.get("pluginVersion"));
            }catch(Exception exception){
                Log.e(logTag,"commitTriverJSAPI getPluginId error",exception);
            }

            JSONObject measureValue = new JSONObject();
            measureValue.put("status", launchPointer.status);
            trackStat("Triver", "API", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }
    }

    /**
     * Commits exactly what commitTriverLaunch(launchPointer) commits, under the same "Launch"
     * point.
     */
    @Override
    public void commitTriverPerf(TriverLaunchPointer launchPointer) {
        try {
            JSONObject dimensions = buildLaunchInfo(launchPointer, null, null, null);
            JSONObject measureValue = buildTimingInfo(launchPointer, 0.0);
            trackStat("Triver", "Launch", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }

    }

    /**
     * timeCost is only a fallback: a "timeCost" entry in extra replaces it, and an unparseable one
     * becomes 0.0, not timeCost. With timeCost 80 and no extra entry the record has costTime 80.0;
     * with extra "timeCost" = "abc" it has 0.0.
     */
    @Override
    public void commitTriverPerf(TriverLaunchPointer launchPointer, double timeCost) {
        try {
            JSONObject dimensions = buildLaunchInfo(launchPointer, null, null, null);
            JSONObject measureValue = buildTimingInfo(launchPointer, timeCost);
            trackStat("Triver", "Launch", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }
    }

    /**
     * Each call counts as one outcome: hasZip true commits successCount 1 and failedCount 0, false
     * commits 0 and 1, so sums of the two measures give success and failure totals.
     */
    @Override
    public void commitTriverResourceCache(AppModel appModel, String zCacheKey, String zCacheInfo, boolean status, boolean useHttp, boolean hasZip) {
        try {
            JSONObject dimensions = buildAppInfo(appModel);
            dimensions.put("zCacheKey", zCacheKey);
            dimensions.put("zCacheInfo", zCacheInfo);
            // The status parameter is recorded as the isPlugin dimension.
            dimensions.put("isPlugin", status);
            if (useHttp) {
                dimensions.put("source", "zCache");
            } else {
                dimensions.put("source", "http");
            }

            JSONObject measureValue = new JSONObject();
            if (hasZip) {
                measureValue.put("successCount", 1);
                measureValue.put("failedCount", 0);
            } else {
                measureValue.put("successCount", 0);
                measureValue.put("failedCount", 1);
            }
            trackStat("Triver", "ResourceCache", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }
    }

    /**
     * Shares the "ResourceCache" point with the app variant, but buildPluginInfo adds only id and
     * versions, so these records lack needPermission and templateId.
     */
    @Override
    public void commitTriverPluginResourceCache(PluginModel pluginModel, String zCacheKey, String zCacheInfo, boolean status, boolean useHttp, boolean hasZip) {
        try {
            JSONObject dimensions = buildPluginInfo(pluginModel);
            dimensions.put("zCacheKey", zCacheKey);
            dimensions.put("zCacheInfo", zCacheInfo);
            dimensions.put("isPlugin", status);
            if (useHttp) {
                dimensions.put("source", "zCache");
            } else {
                dimensions.put("source", "http");
            }
            JSONObject measureValue = new JSONObject();
            if (hasZip) {
                measureValue.put("successCount", 1);
                measureValue.put("failedCount", 0);
            } else {
                measureValue.put("successCount", 0);
                measureValue.put("failedCount", 1);
            }
            trackStat("Triver", "ResourceCache", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }
    }

    /**
     * Same dimensions and counts as commitTriverResourceCache, but committed under point
     * "Resource".
     */
    @Override
    public void commitTriverDownLoadResource(AppModel appModel, String zCacheKey, String zCacheInfo, boolean status, boolean useHttp, boolean hasZip) {
        try {
            JSONObject dimensions = buildAppInfo(appModel);
            dimensions.put("zCacheKey", zCacheKey);
            dimensions.put("zCacheInfo", zCacheInfo);
            dimensions.put("isPlugin", status);
            if (useHttp) {
                dimensions.put("source", "zCache");
            } else {
                dimensions.put("source", "http");
            }
            JSONObject measureValue = new JSONObject();
            if (hasZip) {
                measureValue.put("successCount", 1);
                measureValue.put("failedCount", 0);
            } else {
                measureValue.put("successCount", 0);
                measureValue.put("failedCount", 1);
            }
            trackStat("Triver", "Resource", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }
    }

    /**
     * The measures object is left empty, so the record carries only dimensions; trackStat lets it
     * through because it checks only that dim has keys.
     */
    @Override
    public void commitTriverComponent(TriverLaunchPointer launchPointer, String componentName, String componentInfo) {
        try {
            JSONObject dimensions = buildBaseInfo(launchPointer);
            dimensions.put("componentName", componentName);
            dimensions.put("componentInfo", componentInfo);
            JSONObject measureValue = new JSONObject();
            trackStat("Triver", "Component", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }
    }

    /**
     * Passing url lets buildLaunchInfo add shopVersion for shop URLs. The tabKey put afterwards
     * restores the raw argument over any key taken from the current app, unlike
     * commitTriverLaunch, which stores the derived shop tab key.
     */
    @Override
    public void commitTriverShopPerf(TriverLaunchPointer launchPointer, String tabKey, String renderType, String url, double timeCost) {
        try {
            JSONObject dimensions = buildLaunchInfo(launchPointer, tabKey, renderType, url);
            dimensions.put("tabKey", tabKey);
            dimensions.put("renderType", renderType);

            // The usual timing measures keep their own cost, 0.0 unless extra has "timeCost",
            // while timeCost goes into the separate shopPageRenderTime measure.
            JSONObject measureValue = buildTimingInfo(launchPointer, 0.0);
            measureValue.put("shopPageRenderTime", timeCost);
            trackStat("Triver", "ShopPerformance", dimensions, measureValue);
        } catch (Throwable t) {
            RVLogger.w(logTag, t.getMessage());
        }
    }

    /**
     * cost is widened from long to double as the fallback timing; the errorCode argument replaces
     * the errorCode dimension buildLaunchInfo took from the pointer, and preloadResult is 1 or 0.
     * Failures here are printed with printStackTrace rather than RVLogger.
     */
    @Override
    public void commitTRiverPreloadPerf(TriverLaunchPointer launchPointer, String preloadType, boolean isSuccess, long cost, int errorCode) {
        try {
            JSONObject dimensions = buildLaunchInfo(launchPointer, null, null, null);
            dimensions.put("preloadType", preloadType);
            dimensions.put("errorCode", errorCode);

            JSONObject measureValue = buildTimingInfo(launchPointer, cost);
            measureValue.put("preloadResult", isSuccess ? 1 : 0);
            trackStat("Triver", "PreloadResult", dimensions, measureValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one JSON args object, serialized with toJSONString, holding the API name, a
     * millisecond timestamp, app identity and versions when an app with an AppInfoModel is given,
     * and reqRaw nested as an object, then commits it as an alarm on the "APIMajor" point.
     */
    @Override
    public void commitMajorAPIAlarm(boolean success, App app, String apiName, String errorCode, String errorMsg, JSONObject reqRaw) {
        try {
            JSONObject arg = new JSONObject();
            arg.put("apiName", apiName);
            arg.put("timeStep", System.currentTimeMillis());

            // Each level is checked for null, so a missing AppModel, AppInfoModel or template
            // config just leaves out the keys below that level.
            if (app != null) {
                arg.put("miniAppId", app.getAppId());
                AppModel appModel = app.getData(AppModel.class);
                if (appModel != null) {
                    AppInfoModel appInfoModel = appModel.getAppInfoModel();
                    if (appInfoModel != null) {
                        arg.put("miniAppKey", appInfoModel.getAppKey());
                        arg.put("deployVersion", appInfoModel.getVersion());
                        arg.put("developVersion", appInfoModel.getDeveloperVersion());
                        TemplateConfigModel templateConfigModel = appInfoModel.getTemplateConfig();
                        if (templateConfigModel != null) {
                            arg.put("templateId", templateConfigModel.getTemplateId());
                        }
                    }
                }
            }

            arg.put("req_raw_data", reqRaw);
            if (success) {
                AppMonitor.Alarm.commitSuccess("Triver", "APIMajor", arg.toJSONString());
            } else {
                AppMonitor.Alarm.commitFail("Triver", "APIMajor", arg.toJSONString(), errorCode, errorMsg);
            }
            // The trace prints reqRaw rather than the full args string that was committed.
            if (CommonUtils.isApkDebug()) {
                RVLogger.d("TRMonitor", "AppMonitor.trackAlarm ----module:" + "Triver" + ", monitorPoint:" + "APIMajor" + ", errorCode:" + errorCode + ",errorMsg:" + errorMsg + ",args:" + reqRaw);
            }
        } catch (Throwable t) {
            RVLogger.e(logTag, t);
        }
    }

    /**
     * Starts from the cost argument; a non-null extra "timeCost" is parsed from its string form
     * and wins, and a parse failure sets 0.0. The same number is written as both costTime and
     * timeCost, so either key reads the same. With cost 0.0 and extra timeCost "350", both become
     * 350.0.
     */
    private JSONObject buildTimingInfo(TriverLaunchPointer launchPointer, double cost) {
        JSONObject measureValue = new JSONObject();
        measureValue.put("status", launchPointer.status);

        if (launchPointer.extra != null && launchPointer.extra.get("timeCost") != null) {
            try {
                cost = Double.parseDouble(launchPointer.extra.get("timeCost").toString());
            } catch (Exception e) {
                cost = 0.0;
            }
        }

        measureValue.put("status", launchPointer.status);
        measureValue.put("costTime", cost);
        measureValue.put("timeCost", cost);
        addMemoryInfo(launchPointer, measureValue);
        return measureValue;
    }

    /**
     * Copies startMemory and highMemory unchanged, only when extra has those keys; trackStat later
     * reads them as doubles.
     */
    private void addMemoryInfo(TriverLaunchPointer launchPointer, JSONObject measureValue) {
        if (measureValue == null) {
            return;
        }

        if (launchPointer.extra != null) {
            if (launchPointer.extra.containsKey("startMemory")) {
                measureValue.put("startMemory", launchPointer.extra.get("startMemory"));
            }
            if (launchPointer.extra.containsKey("highMemory")) {
                measureValue.put("highMemory", launchPointer.extra.get("highMemory"));
            }
        }
    }

    /**
     * Puts defaults first and lets the current page's app override them, so order matters. Keys
     * put with null, such as bizType and subBizType, still exist in the map and so still become
     * registered dimensions. Versions and template fields come from the pointer and fall back to
     * the current AppModel only when empty.
     */
    private JSONObject buildLaunchInfo(TriverLaunchPointer launchPointer, String tabKey, String renderType, String url) {
        JSONObject dimensions = new JSONObject();
        dimensions.put("miniAppId", launchPointer.appId);
        dimensions.put("bucketId", TROrangeController.bucketId);
        dimensions.put("miniAppPage", launchPointer.page);
        dimensions.put("errorCode", launchPointer.errorCode);
        dimensions.put("errorMsg", launchPointer.errorMsg);
        dimensions.put("isFirstPage", launchPointer.isFirstPage);
        dimensions.put("bizType", null);
        dimensions.put("subBizType", null);
        dimensions.put("tabKey", tabKey);

        // abTestTag is added only when present, so it is the one optional dimension from extra;
        // the others below always get a default.
        if (launchPointer.extra != null && launchPointer.extra.containsKey("abTestTag")) {
            dimensions.put("abTestTag", launchPointer.extra.get("abTestTag"));
        }

        if (launchPointer.extra != null && launchPointer.extra.containsKey("processModel")) {
            dimensions.put("processModel", launchPointer.extra.get("processModel").toString());
        } else {
            // An absent processModel is reported as "subProcessPreloadMiss".
            dimensions.put("processModel", "subProcessPreloadMiss");
        }

        // shopVersion is set only for shop URLs; a URL containing "pages/index_v2/index_v2" after
        // its first character gives "4.0", any other shop URL "3.0", and a non-shop or empty URL
        // adds no key.
        if (!TextUtils.isEmpty(url) && TRiverUrlUtils.isShop(url)) {
            if (url.indexOf("pages/index_v2/index_v2") > 0) {
                dimensions.put("shopVersion", "4.0");
            } else {
                dimensions.put("shopVersion", "3.0");
            }
        }

        if (launchPointer.extra != null && launchPointer.extra.containsKey("openModel")) {
            dimensions.put("openModel", launchPointer.extra.get("openModel").toString());
        } else {
            // An absent openModel is reported as "normal_link".
            dimensions.put("openModel", "normal_link");
        }

        if (Triver.currentAppxModel != null) {
            dimensions.put("appxVersion", Triver.currentAppxModel.getAppVersion());
        } else {
            dimensions.put("appxVersion", null);
        }
        // The SDK version is a fixed string, the same for every record built here.
        dimensions.put("miniSdkVersion", "1.0.12.37-bc-11");

        if (launchPointer.extra != null && launchPointer.extra.containsKey("monitorTime")) {
            dimensions.put("monitorTime", launchPointer.extra.get("monitorTime"));
        } else {
            dimensions.put("monitorTime", 0.0);
        }

        if (launchPointer.extra != null && launchPointer.extra.containsKey("currentStage")) {
            dimensions.put("currentStage", launchPointer.extra.get("currentStage"));
        } else {
            dimensions.put("currentStage", null);
        }

        if (launchPointer.extra != null && launchPointer.extra.containsKey("channelName")) {
            dimensions.put("channelName", launchPointer.extra.get("channelName"));
        } else {
            dimensions.put("channelName", null);
        }
        dimensions.put("newStage", launchPointer.newStage);
        // Sets needPermission to 0 as the default; the call with the current AppModel further down
        // replaces it when an app with scene params is found.
        startPermission(dimensions, null);
        String deployVersion = launchPointer.version;
        String developerVersion = launchPointer.developerVersion;
        String templateId = launchPointer.templateId;
        String templateVersion = launchPointer.templateVersion;
        // The current page comes from a global lookup and is not checked against
        // launchPointer.appId, so the values below describe whichever app owns that page.
        Page nowPage = AppLifecycleExtension.getCurrentPage();
        if (nowPage != null) {
            App app = nowPage.getApp();
            if (app != null) {
                // This replaces the tabKey argument put above whenever the current page has an
                // app.
                dimensions.put("tabKey", TRiverUrlUtils.getShopTabKey(app));
            }

            if (app != null && app.getSceneParams() != null) {
                AppModel appModel = (AppModel) app.getSceneParams().get("appInfo");
                // Both keys must be present; their values are read as Integers and stored as
                // strings, so "bizType": 3 becomes "3".
                if (appModel != null && appModel.getExtendInfos() != null && appModel.getExtendInfos().containsKey("bizType") && appModel.getExtendInfos().containsKey("subBizType")) {
                    dimensions.put("bizType", appModel.getExtendInfos().getInteger("bizType").toString());
                    dimensions.put("subBizType", appModel.getExtendInfos().getInteger("subBizType").toString());
                }
                Bundle bundle = app.getStartParams();
                // Only the presence of enableSkia in the start params counts; its value is
                // ignored.
                if (bundle != null && bundle.containsKey("enableSkia")) {
                    dimensions.put("enableSkia", "1");
                } else {
                    dimensions.put("enableSkia", "0");
                }
                startPermission(dimensions, appModel);
                if (appModel != null && TextUtils.isEmpty(deployVersion)) {
                    deployVersion = appModel.getAppVersion();
                }
                if (appModel != null && TextUtils.isEmpty(developerVersion)
                        && appModel.getAppInfoModel() != null) {
                    developerVersion = appModel.getAppInfoModel().getDeveloperVersion();
                }
                if (appModel != null && TextUtils.isEmpty(templateId)
                        && appModel.getAppInfoModel() != null
                        && appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
                if (appModel != null && TextUtils.isEmpty(templateVersion) &&
                        appModel.getAppInfoModel() != null &&
                        appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateVersion = appModel.getAppInfoModel().getTemplateConfig().getTemplateVersion();
                }
            }
        }
        // Written after the lookup so a version or template value found on the current AppModel
        // replaces the empty one from the pointer.
        dimensions.put("deployVersion", deployVersion);
        dimensions.put("developVersion", developerVersion);
        dimensions.put("templateId", templateId);
        dimensions.put("templateVersion", templateVersion);
        dimensions.put("stage", launchPointer.stage);
        dimensions.put("renderType", renderType);
        dimensions.put("url", url);

        return dimensions;
    }

    /**
     * A smaller variant of buildLaunchInfo with the same override order: it reads "channel" rather
     * than "channelName", takes bizType and subBizType as strings independently, and adds no
     * bucketId, tabKey, processModel, openModel, enableSkia, stage, renderType or url.
     */
    private JSONObject buildBaseInfo(TriverLaunchPointer launchPointer) {
        JSONObject dimensions = new JSONObject();
        dimensions.put("miniAppId", launchPointer.appId);
        dimensions.put("miniAppPage", launchPointer.page);
        dimensions.put("errorCode", launchPointer.errorCode);
        dimensions.put("errorMsg", launchPointer.errorMsg);
        dimensions.put("isFirstPage", launchPointer.isFirstPage);
        dimensions.put("bizType", null);
        dimensions.put("subBizType", null);

        if (Triver.currentAppxModel != null) {
            dimensions.put("appxVersion", Triver.currentAppxModel.getAppVersion());
        } else {
            dimensions.put("appxVersion", null);
        }
        dimensions.put("miniSdkVersion", "1.0.12.37-bc-11");
        if (launchPointer.extra != null && launchPointer.extra.containsKey("monitorTime")) {
            dimensions.put("monitorTime", launchPointer.extra.get("monitorTime"));
        } else {
            dimensions.put("monitorTime", 0.0);
        }
        if (launchPointer.extra != null && launchPointer.extra.containsKey("currentStage")) {
            dimensions.put("currentStage", launchPointer.extra.get("currentStage"));
        } else {
            dimensions.put("currentStage", null);
        }

        if (launchPointer.extra != null && launchPointer.extra.containsKey("channel")) {
            dimensions.put("channel", launchPointer.extra.get("channel"));
        } else {
            dimensions.put("channel", null);
        }

        dimensions.put("newStage", launchPointer.newStage);
        startPermission(dimensions, null);
        String deployVersion = launchPointer.version;
        String developerVersion = launchPointer.developerVersion;
        String templateId = launchPointer.templateId;
        String templateVersion = launchPointer.templateVersion;
        Page nowPage = AppLifecycleExtension.getCurrentPage();
        if (nowPage != null) {
            App app = nowPage.getApp();
            if (app != null && app.getSceneParams() != null) {
                AppModel appModel = (AppModel) app.getSceneParams().get("appInfo");
                if (appModel != null && appModel.getExtendInfos() != null) {
                    String bizType = appModel.getExtendInfos().getString("bizType");
                    String subBizType = appModel.getExtendInfos().getString("subBizType");
                    // Each type is kept only when non-null, so one can be set while the other
                    // stays null.
                    if (bizType != null) {
                        dimensions.put("bizType", bizType);
                    }
                    if (subBizType != null) {
                        dimensions.put("subBizType", subBizType);
                    }
                }

                startPermission(dimensions, appModel);
                if (appModel != null && TextUtils.isEmpty(deployVersion)) {
                    deployVersion = appModel.getAppVersion();
                }
                if (appModel != null && TextUtils.isEmpty(developerVersion)
                        && appModel.getAppInfoModel() != null) {
                    developerVersion = appModel.getAppInfoModel().getDeveloperVersion();
                }
                if (appModel != null && TextUtils.isEmpty(templateId)
                        && appModel.getAppInfoModel() != null
                        && appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
                if (appModel != null && TextUtils.isEmpty(templateVersion) &&
                        appModel.getAppInfoModel() != null &&
                        appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateVersion = appModel.getAppInfoModel().getTemplateConfig().getTemplateVersion();
                }
            }
        }
        dimensions.put("deployVersion", deployVersion);
        dimensions.put("developVersion", developerVersion);
        dimensions.put("templateId", templateId);
        dimensions.put("templateVersion", templateVersion);

        return dimensions;
    }

    /**
     * needPermission is 1 only when an AppModel with a permission model is given; a null AppModel
     * always gives 0.
     */
    private void startPermission(JSONObject dimensions, AppModel appModel) {
        if (appModel != null && appModel.getPermissionModel() != null) {
            dimensions.put("needPermission", 1);
        } else {
            dimensions.put("needPermission", 0);
        }
    }

    /**
     * A null AppModel yields an empty object; the resource-cache callers then add zCacheKey and
     * more, so the record still passes trackStat's non-empty check.
     */
    private JSONObject buildAppInfo(AppModel appModel) {
        if (appModel == null) {
            return new JSONObject();
        }
        JSONObject dimensions = new JSONObject();
        AppInfoModel appInfoModel = appModel.getAppInfoModel();
        dimensions.put("miniAppId", appInfoModel.getAppId());
        dimensions.put("deployVersion", appInfoModel.getVersion());
        dimensions.put("developVersion", appInfoModel.getDeveloperVersion());
        // templateId is added only when a template config exists, so records without one lack that
        // dimension.
        if (appInfoModel.getTemplateConfig() != null) {
            dimensions.put("templateId", appInfoModel.getTemplateConfig().getTemplateId());
        }
        startPermission(dimensions, appModel);
        return dimensions;
    }

    /**
     * Unlike buildAppInfo this adds no needPermission or templateId, and a null plugin gives an
     * empty object.
     */
    private JSONObject buildPluginInfo(PluginModel pluginModel) {
        if (pluginModel == null) {
            return new JSONObject();
        }
        JSONObject dimensions = new JSONObject();
        dimensions.put("miniAppId", pluginModel.getAppId());
        dimensions.put("deployVersion", pluginModel.getVersion());
        dimensions.put("developVersion", pluginModel.getDeveloperVersion());
        return dimensions;
    }
}
