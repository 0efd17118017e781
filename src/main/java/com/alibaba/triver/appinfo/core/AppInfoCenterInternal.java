/*
 * Manages locally cached mini-app info: for each app it decides whether cached data can be used,
 * needs a background refresh, or must be fetched before launch. Requests run through the
 * AppInfoClient proxy. Cache age limits come from a persisted AcceleratorConfig and can be
 * overridden per business type or per important app through IConfigProxy config groups.
 * setImportantConfig marks important apps expired when their timestamp changes; dataSync refetches
 * those apps and clears the flag; getLoadStrategy checks that flag before looking at cache age.
 * Records live in the AppInfoStorage singleton, with a static JSON map as a fallback in
 * getAppInfo.
 */
package com.alibaba.triver.appinfo.core;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoResult;
import com.alibaba.triver.appinfo.channel.TriverAppModel;
import com.alibaba.triver.appinfo.storage.AppInfoDao;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;
import com.alibaba.triver.kit.api.error.TriverErrors;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.SPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppInfoCenterInternal {

    /**
     * One day (86,400 s): used when a negative sync limit is given, and as the starting cutoff in
     * getLoadStrategy before any config applies.
     */
    public static final long DEFAULT_MAX_SYNC_SECONDS = 24 * 60 * 60L;
    /**
     * Thirty minutes (1,800 s), with the same two roles for the async limit.
     */
    public static final long DEFAULT_MAX_ASYNC_SECONDS = 30 * 60L;
    private static final String TAG = "AppInfoCenter";
    /**
     * Static map from app id to serialized AppModel JSON, shared by all instances; getAppInfo
     * reads it only when storage has no record, and clearCache empties it.
     */
    public static Map<String, String> appInfoJsonCache = new HashMap<>();

    /**
     * Takes limits in seconds and stores them in milliseconds on the persisted config, creating a
     * default config when none is stored; negative input falls back to the defaults, e.g. (-1,
     * 600) stores 86,400,000 and 600,000 ms.
     */
    public void setCacheTime(long maxSyncDataSec, long maxAsyncDataSec) {
        if (maxSyncDataSec < 0) {
            maxSyncDataSec = DEFAULT_MAX_SYNC_SECONDS;
        }
        if (maxAsyncDataSec < 0) {
            maxAsyncDataSec = DEFAULT_MAX_ASYNC_SECONDS;
        }
        AcceleratorConfig accelerator = AppInfoStorage.getInstance().getConfig();
        if (accelerator == null) {
            accelerator = new AcceleratorConfig();
        }
        accelerator.maxAsyncTime = maxAsyncDataSec * 1000;
        accelerator.maxSyncTime = maxSyncDataSec * 1000;
        AppInfoStorage.getInstance().saveConfig(accelerator);
        RVLogger.d(TAG, "set maxSyncDataSec to " + maxSyncDataSec + " set maxAsyncDataSec to " + maxAsyncDataSec);
    }

    /**
     * Replaces the stored important list with the given items, carrying expiry over from the old
     * list; null or empty input leaves the config untouched.
     */
    public void setImportantConfig(List<AcceleratorConfig.ConfigItem> importantConfigItems) {
        if (importantConfigItems == null || importantConfigItems.isEmpty()) {
            return;
        }
        AcceleratorConfig accelerator = AppInfoStorage.getInstance().getConfig();
        if (accelerator == null) {
            accelerator = new AcceleratorConfig();
        }
        // With no previous list, items keep their own expired flag, which defaults to true, so
        // every new important app is refreshed by the next dataSync.
        if (accelerator.important == null || accelerator.important.isEmpty()) {
            accelerator.important = importantConfigItems;
        } else {
            // Old items are indexed by appId; with duplicate ids the last one wins.
            Map<String, AcceleratorConfig.ConfigItem> importantMap = new HashMap<String, AcceleratorConfig.ConfigItem>();
            for (AcceleratorConfig.ConfigItem item : accelerator.important) {
                if (item != null) {
                    importantMap.put(item.appId, item);
                }
            }
            for (AcceleratorConfig.ConfigItem newItem : importantConfigItems) {
                AcceleratorConfig.ConfigItem oldItem = importantMap.get(newItem.appId);
                // Apps new to the list, or already expired in the old list, keep the incoming
                // flag; only a fresh old entry is compared.
                if (oldItem == null || oldItem.expired == true) {
                    continue;
                }
                // A changed timestamp marks the app stale, e.g. old 100 and new 200 gives expired
                // true; equal timestamps keep it fresh.
                if (oldItem.timeStamp != newItem.timeStamp) {
                    newItem.expired = true;
                    RVLogger.d(TAG, "appId:" + oldItem.appId + " expired!");
                } else {
                    newItem.expired = false;
                }
            }
            accelerator.important = importantConfigItems;
        }
        AppInfoStorage.getInstance().saveConfig(accelerator);
        RVLogger.d(TAG, "setImportantConfig finish!");
    }

    /**
     * Refetches every important app whose expired flag is set, stores the results, and clears the
     * flag for each app that came back successfully.
     */
    public void dataSync() {
        AcceleratorConfig accelerator = AppInfoStorage.getInstance().getConfig();
        if (accelerator == null || accelerator.important == null) {
            return;
        }
        Map<String, AcceleratorConfig.ConfigItem> importantMap = new HashMap<String, AcceleratorConfig.ConfigItem>();
        for (AcceleratorConfig.ConfigItem item : accelerator.important) {
            // Only expired items are requested; the map holds the same objects as
            // accelerator.important, so flags changed below are saved with the config.
            if (item.expired) {
                importantMap.put(item.appId, item);
            }
        }
        if (importantMap.isEmpty()) {
            RVLogger.d(TAG, "need not dataSync!");
            return;
        }
        Set<String> appIdSet = importantMap.keySet();
        Map<String, String> extRequest = new HashMap<String, String>();
        for (String appId : appIdSet) {
            // "*" asks for the app without a specific version, matching how getRequests leaves out
            // the version field.
            extRequest.put(appId, "*");
        }
        if (extRequest.isEmpty()) {
            return;
        }
        AppInfoClient proxy = RVProxy.get(AppInfoClient.class);
        if (proxy == null) {
            return;
        }
        AppRequestParams appRequestParams = new AppRequestParams();
        appRequestParams.extRequest = extRequest;
        AppInfoResult appInfoResult = proxy.requestAppInfo(appRequestParams);
        if (appInfoResult == null) {
            RVLogger.d(TAG, "dataSync requestAppInfo error!");
            return;
        }
        List<TriverAppModel> extApps = appInfoResult.data;
        if (extApps == null || extApps.isEmpty()) {
            RVLogger.d(TAG, "dataSync requestAppInfo error!");
            return;
        }
        List<AppInfoDao> appInfoDaos = new ArrayList<AppInfoDao>();
        for (TriverAppModel appModel : extApps) {
            // Failed entries leave their config item expired, so they are tried again on the next
            // sync.
            if (appModel.success == false) {
                continue;
            }
            AcceleratorConfig.ConfigItem configItem = importantMap.get(appModel.getAppInfoModel().getAppId());
            if (configItem != null) {
                configItem.expired = false;
            }
            AppInfoDao appInfoDao = new AppInfoDao();
            appInfoDao.appId = appModel.getAppInfoModel().getAppId();
            appInfoDao.appInfo = appModel;
            // The fetch time becomes the age baseline that getLoadStrategy compares against its
            // cutoffs.
            appInfoDao.lastRequestTimeStamp = System.currentTimeMillis();
            appInfoDao.version = appModel.getAppVersion();
            appInfoDaos.add(appInfoDao);
        }
        // Config is saved only when something was stored, so a sync where every entry failed
        // persists no flag changes.
        if (!appInfoDaos.isEmpty()) {
            AppInfoStorage.getInstance().insertOrUpdateInfos(appInfoDaos);
            AppInfoStorage.getInstance().saveConfig(accelerator);
        }
        RVLogger.d(TAG, "dataSync finish!");
    }

    /**
     * 获取这个小程序的加载策略
     */
    public AppInfoStrategy getLoadStrategy(String appId, String version) {
        // An empty version means any version and is looked up as "*".
        String findVersion = version;
        if (TextUtils.isEmpty(findVersion)) {
            findVersion = "*";
        }
        AppInfoDao appInfoDao = AppInfoStorage.getInstance().queryAppInfo(appId, findVersion);
        // Nothing cached means the app must be fetched before it can start.
        if (appInfoDao == null) {
            RVLogger.d(TAG, appId + " no appInfo in local cache! strategy syncLoad.");
            return AppInfoStrategy.SYNC_LOAD;
        }

        // Cutoffs are points in time: records fetched at or before maxSyncTime are too old to use,
        // those after maxASyncTime are fresh, and the span between triggers a background refresh.
        long maxSyncTime = System.currentTimeMillis() - DEFAULT_MAX_SYNC_SECONDS * 1000;
        long maxASyncTime = System.currentTimeMillis() - DEFAULT_MAX_ASYNC_SECONDS * 1000;
        AcceleratorConfig.ConfigItem importantConfigItem = null;
        AcceleratorConfig accelerator = AppInfoStorage.getInstance().getConfig();
        if (accelerator != null) {
            // Precedence from low to high: built-in defaults, the stored accelerator limits, the
            // bizType config, then the important-app config.
            maxSyncTime = System.currentTimeMillis() - accelerator.getMaxSyncTime();
            maxASyncTime = System.currentTimeMillis() - accelerator.getMaxAsyncTime();
            LoadTime loadTime = getLoadTimeByBizType(appInfoDao.appInfo);
            // The important item is looked up only when a stored config exists; without one, the
            // expiry check below never applies.
            importantConfigItem = AppInfoStorage.getInstance().getConfig().getImportantConfig(appId);
            LoadTime importantLoadTime = getImportantLoadTime(appId);
            if (importantLoadTime != null) {
                loadTime = importantLoadTime;
            }
            if (loadTime != null) {
                // Config values are seconds; a missing key reads as 0, which puts the cutoff at
                // now and so yields SYNC_LOAD.
                maxSyncTime = System.currentTimeMillis() - loadTime.maxSyncSeconds * 1000;
                maxASyncTime = System.currentTimeMillis() - loadTime.maxAsyncSeconds * 1000;
            }
        } else {
            LoadTime loadTime = getLoadTimeByBizType(appInfoDao.appInfo);
            if (loadTime != null) {
                maxSyncTime = System.currentTimeMillis() - loadTime.maxSyncSeconds * 1000;
                maxASyncTime = System.currentTimeMillis() - loadTime.maxAsyncSeconds * 1000;
            }

        }
        // An expired important app skips the age checks entirely; its configured strategy string
        // decides, and anything other than "syncLoad" means ASYNC_LOAD.
        if (importantConfigItem != null && importantConfigItem.expired) {
            if (AppInfoStrategy.getStrategy(importantConfigItem.strategy) == AppInfoStrategy.SYNC_LOAD) {
                RVLogger.d(TAG, appId + " important app local cache expired, strategy syncLoad!");
                return AppInfoStrategy.SYNC_LOAD;
            } else {
                RVLogger.d(TAG, appId + " important app local cache expired, strategy asyncLoad.");
                return AppInfoStrategy.ASYNC_LOAD;
            }
        }
        // Example with 86,400 s and 1,800 s limits: a record fetched 10 minutes ago gives NONE, 2
        // hours ago ASYNC_LOAD, 25 hours ago SYNC_LOAD.
        if (appInfoDao.lastRequestTimeStamp <= maxSyncTime) {
            RVLogger.d(TAG, appId + " local cache over maxSyncTime, syncLoad strategy.");
            return AppInfoStrategy.SYNC_LOAD;
        } else if (appInfoDao.lastRequestTimeStamp > maxASyncTime) {
            RVLogger.d(TAG, appId + " local cache can be used.");
            return AppInfoStrategy.NONE;
        } else {
            RVLogger.d(TAG, appId + " local cache over maxASyncTime, asyncLoad strategy!");
            return AppInfoStrategy.ASYNC_LOAD;
        }
    }

    /**
     * Returns the stored AppModel for the app and version, or null when the stored record has no
     * model or a different non-empty type.
     */
    public AppModel getAppInfo(String type, String appId, String version) {
        String findVersion = version;
        if (TextUtils.isEmpty(findVersion)) {
            findVersion = "*";
        }
        AppInfoDao appInfoDao = AppInfoStorage.getInstance().queryAppInfo(appId, findVersion);
        if (appInfoDao != null) {
            // A record with an empty type matches any requested type.
            if (appInfoDao.appInfo != null
                    && (TextUtils.isEmpty(appInfoDao.type) || appInfoDao.type.equals(type))) {
                if (!TextUtils.isEmpty(appInfoDao.type) && !appInfoDao.type.equals(type)) {
                    RVLogger.d(TAG, appId + " getAppInfo success but type is " + appInfoDao.type);
                    return null;
                }
                return appInfoDao.appInfo;
            }
            return null;
        } else {
            // With no stored record, falls back to the static JSON map and writes the parsed model
            // into storage, so later lookups find the record.
            if (appInfoJsonCache.containsKey(appId)) {
                // Parse or storage errors are swallowed, and the method then returns null.
                try {
                    AppModel model = JSONObject.parseObject(appInfoJsonCache.get(appId), AppModel.class);
                    if (model != null) {
                        AppInfoDao newDao = new AppInfoDao();
                        newDao.appId = model.getAppId();
                        newDao.appInfo = model;
                        newDao.lastRequestTimeStamp = System.currentTimeMillis();
                        // Request and last-used times both start at now, so getLoadStrategy treats
                        // the record as freshly fetched.
                        newDao.lastUsedTimeStamp = newDao.lastRequestTimeStamp;
                        newDao.version = model.getAppVersion();
                        AppInfoStorage.getInstance().insertOrUpdateInfo(newDao);
                        return model;
                    }
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    /**
     * Reads per-app limits from the triver_important_config group, keyed by app id, as JSON with
     * maxSyncSeconds and maxAsyncSeconds; absent keys read as 0. A missing or empty entry yields
     * null, and any exception is logged and also yields null.
     */
    private LoadTime getImportantLoadTime(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        try {
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            Map<String, String> configs = configProxy.getConfigsByGroup("triver_important_config");
            if (configs != null) {
                String loadTime = configs.get(appId);
                if (!TextUtils.isEmpty(loadTime)) {
                    JSONObject jsonObject = JSON.parseObject(loadTime);
                    if (jsonObject != null) {
                        long maxSyncTime = jsonObject.getLongValue("maxSyncSeconds");
                        long maxAsyncTime = jsonObject.getLongValue("maxAsyncSeconds");
                        LoadTime ret = new LoadTime();
                        ret.maxSyncSeconds = maxSyncTime;
                        ret.maxAsyncSeconds = maxAsyncTime;
                        return ret;
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getLoadTimeByBizType error", e);
        }
        return null;
    }

    /**
     * Builds a config key from the model's bizType and optional subBizType, e.g. bizType "shop"
     * with subBizType "mall" gives trv_miniapp_biztype_shop_mall, and reads limits from the
     * triver_common_config group. The JSON keys here are maxSyncTime and maxAsyncTime, still read
     * as seconds.
     */
    private LoadTime getLoadTimeByBizType(AppModel appModel) {
        if (appModel == null || appModel.getExtendInfos() == null) {
            return null;
        }
        try {
            String bizType = appModel.getExtendInfos().getString("bizType");
            // No bizType means no override, even when subBizType is set.
            if (TextUtils.isEmpty(bizType)) {
                return null;
            }
            String key = "trv_miniapp_biztype_" + bizType;
            String subBizType = appModel.getExtendInfos().getString("subBizType");
            if (!TextUtils.isEmpty(subBizType)) {
                key = key + "_" + subBizType;
            }
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            Map<String, String> configs = configProxy.getConfigsByGroup("triver_common_config");
            if (configs != null) {
                String loadTime = configs.get(key);
                if (!TextUtils.isEmpty(loadTime)) {
                    JSONObject jsonObject = JSON.parseObject(loadTime);
                    if (jsonObject != null) {
                        long maxSyncTime = jsonObject.getLongValue("maxSyncTime");
                        long maxAsyncTime = jsonObject.getLongValue("maxAsyncTime");
                        LoadTime ret = new LoadTime();
                        ret.maxSyncSeconds = maxSyncTime;
                        ret.maxAsyncSeconds = maxAsyncTime;
                        return ret;
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getLoadTimeByBizType error", e);
        }
        return null;
    }

    /**
     * Clears records left unused for expVaildSeconds, at most once per that interval; the very
     * first call only records the clear time. E.g. with 86,400: a last clear 30 hours ago runs a
     * cleanup, while 2 hours ago does nothing.
     */
    public void clearUnusedCache(long expVaildSeconds) {
        long lastClearTimeStamp = SPUtils.readLong("lastClearTimeStamp", -1);
        if (lastClearTimeStamp == -1) {
            SPUtils.writeLong("lastClearTimeStamp", System.currentTimeMillis());
            return;
        }
        long nowTimeStamp = System.currentTimeMillis();
        // The same period serves as both the throttle interval and the unused threshold passed to
        // storage.
        long vaildTime = expVaildSeconds * 1000;
        if (lastClearTimeStamp < nowTimeStamp - vaildTime) {
            List<String> ignoreKeyList;
            if (AppInfoStorage.getInstance().getConfig() != null
                    && AppInfoStorage.getInstance().getConfig().important != null) {
                List<AcceleratorConfig.ConfigItem> importantConfigItems = AppInfoStorage.getInstance().getConfig().important;
                ignoreKeyList = new ArrayList<String>();
                // Important apps are kept no matter how long they went unused.
                for (AcceleratorConfig.ConfigItem item : importantConfigItems) {
                    ignoreKeyList.add(item.appId);
                }
            } else {
                ignoreKeyList = new ArrayList<String>();
            }
            // This fixed id is always kept as well.
            ignoreKeyList.add("66666692");
            AppInfoStorage.getInstance().clearUnusedExcept(vaildTime, ignoreKeyList);
            // The time is recorded after clearing, so the next run is measured from this one.
            SPUtils.writeLong("lastClearTimeStamp", System.currentTimeMillis());
            RVLogger.d(TAG, "clearUnusedCache finish!");
        }
    }

    /**
     * Per-app limits in seconds, converted to milliseconds in getLoadStrategy.
     */
    public static class LoadTime implements Serializable {
        public long maxSyncSeconds;
        public long maxAsyncSeconds;
    }

    /**
     * Runs requestAppInfo on the URGENT executor and forwards results through a wrapper that
     * ignores a null callback, so callers may pass null here but not to requestAppInfo.
     */
    public void requestAppInfoAsync(final AppRequestParams requestMetaInfo,
                                    final AppInfoCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                requestAppInfo(requestMetaInfo, new AppInfoCallback() {
                    @Override
                    public void onAppListUpdate(String channel, List<AppModel> appList) {
                        if (callback != null) {
                            callback.onAppListUpdate(channel, appList);
                        }
                    }

                    @Override
                    public void onAppInfoUpdate(String channel, String errorCode, String errorMsg, JSONObject jsonObject) {
                        if (callback != null) {
                            callback.onAppInfoUpdate(channel, errorCode, errorMsg, jsonObject);
                        }
                    }
                });
            }
        };
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.URGENT).execute(runnable);
    }

    /**
     * Fetches through the AppInfoClient proxy and makes exactly one callback per call: the app
     * list on success, or an error code, message and optional JSON otherwise. callback must be
     * non-null.
     */
    public void requestAppInfo(final AppRequestParams requestMetaInfo,
                                         final AppInfoCallback callback) {

        AppInfoClient proxy = RVProxy.get(AppInfoClient.class);
        if (proxy == null) {
            // Without a client there is no channel, so "default" is reported.
            callback.onAppInfoUpdate("default",
                    TriverErrors.AI_SYSTEM_ERROR.errorCode,
                    InternationalUtil.getString(TriverErrors.AI_SYSTEM_ERROR.errorMsgResId),
                    null);
            return;
        }

        AppInfoResult appInfoResult = proxy.requestAppInfo(requestMetaInfo);
        if (appInfoResult == null) {
            callback.onAppInfoUpdate("default",
                    TriverErrors.AI_EMPTY_REQUEST_APP.errorCode,
                    InternationalUtil.getString(TriverErrors.AI_EMPTY_REQUEST_APP.errorMsgResId),
                    null);
            RVLogger.d(TAG, "requestAppInfo error!");
            return;
        }

        List<TriverAppModel> models = appInfoResult.data;
        if (models == null || models.isEmpty()) {
            // From here on, errors carry the channel of the result.
            callback.onAppInfoUpdate(appInfoResult.channel,
                    TriverErrors.AI_EMPTY_REQUEST_APP.errorCode,
                    InternationalUtil.getString(TriverErrors.AI_EMPTY_REQUEST_APP.errorMsgResId),
                    null);
            RVLogger.d(TAG, "requestAppInfo error!");
            return;
        }
        /*
         * StartApp callback model
         */
        String main = requestMetaInfo.mainRequest != null ? requestMetaInfo.mainRequest.first : null;
        // main is the requested primary app id; the log prints all parameters only in debug
        // builds.
        try {
            RVLogger.d(TAG,
                    (CommonUtils.isApkDebug() ? JSON.toJSONString(requestMetaInfo) : main) + " requestAppInfo finish!");
        } catch (Exception e) {
            RVLogger.e("Triver", "log error", e);
        }
        List<AppModel> extList = new ArrayList<AppModel>();
        TriverAppModel startApp = null;
        // Every returned model goes into the list; if several share the main id, the last one
        // becomes startApp.
        for (TriverAppModel triverAppModel : models) {
            extList.add(triverAppModel);
            if (main != null && main.equals(triverAppModel.getAppId())) {
                startApp = triverAppModel;
            }
        }
        // With a main app, its state decides the outcome: a valid one sends the whole list, an
        // invalid one sends its error code, message and display fields, and a missing one sends
        // AI_EMPTY_REQUEST_APP.
        if (!TextUtils.isEmpty(main)) {
            if (startApp != null) {
                if (isModelValid(startApp)) {
                    callback.onAppListUpdate(appInfoResult.channel, extList);
                } else {
                    JSONObject errAppInfo = new JSONObject();
                    errAppInfo.put("errorInfo", startApp.errorInfo);
                    errAppInfo.put("buttonText", startApp.buttonText);
                    errAppInfo.put("buttonUrl", startApp.buttonUrl);
                    errAppInfo.put("errorLogo", startApp.errorLogo);
                    errAppInfo.put("errorSubInfo", startApp.errorSubInfo);
                    errAppInfo.put("downgradeUrl", startApp.downgradeUrl);
                    errAppInfo.put("guideTip", startApp.guideTip);
                    errAppInfo.put("guideTipUrl", startApp.guideTipUrl);
                    errAppInfo.put("buttonType", startApp.buttonType);

                    callback.onAppInfoUpdate(appInfoResult.channel, startApp.errorCode, startApp.errorMsg, errAppInfo);
                }
            } else {
                /**
                 * 返回没有startApp的信息
                 */
                callback.onAppInfoUpdate(appInfoResult.channel,
                        TriverErrors.AI_EMPTY_REQUEST_APP.errorCode,
                        InternationalUtil.getString(TriverErrors.AI_EMPTY_REQUEST_APP.errorMsgResId),
                        null);
            }
        } else {
            // Without a main app, the list is delivered as is, with no validity check.
            callback.onAppListUpdate(appInfoResult.channel, extList);
        }
    }

    /**
     * Empties the static JSON map and passes null as the exclusion list to storage's
     * clearAllExcept.
     */
    public void clearCache() {
        if (appInfoJsonCache!=null) {
            appInfoJsonCache.clear();
        }
        AppInfoStorage.getInstance().clearAllExcept(null);
    }

    /**
     * Valid means the model reported success and has app info with a non-empty package URL.
     */
    private boolean isModelValid(TriverAppModel triverAppModel) {
        return triverAppModel != null && triverAppModel.success && triverAppModel.getAppInfoModel() != null
                && !TextUtils.isEmpty(triverAppModel.getAppInfoModel().getPackageUrl());
    }

}
