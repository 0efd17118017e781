/*
 * Static facade over one shared AppInfoCenterInternal instance; every method except
 * getMaxAsyncTime only forwards its arguments to that instance, so all callers share its cache and
 * settings.
 */
package com.alibaba.triver.appinfo.core;

import android.os.Looper;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;

import java.util.List;

/**
 * AppInfo 的管理类
 *
 */
public class AppInfoCoreManager {
    private static AppInfoCenterInternal internal = new AppInfoCenterInternal();

    public static void updateLoadSeconds(long maxSync, long maxAsync) {
        internal.setCacheTime(maxSync, maxAsync);
    }

    /**
     * Reads the limit from the stored AcceleratorConfig, not from the value set through
     * updateLoadSeconds, and returns 1800 when no config has been stored.
     */
    public static long getMaxAsyncTime() {
        AcceleratorConfig config = AppInfoStorage.getInstance().getConfig();
        if (config != null) {
            return config.getMaxAsyncTime();
        } else {
            return 1800L;
        }
    }

    public static void updateImportantList(List<AcceleratorConfig.ConfigItem> list) {
        internal.setImportantConfig(list);
    }

    public static void refreshAppInfo() {
        internal.dataSync();
    }

    public static void requestAppInfo(AppRequestParams appRequestParams, AppInfoCallback callback) {
        // On the main thread the call goes to the internal async entry; on any other thread it
        // goes through requestAppInfoAsync, which calls internal.requestAppInfo directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            internal.requestAppInfoAsync(appRequestParams, callback);
        } else {
            requestAppInfoAsync(appRequestParams, callback);
        }
    }

    public static void requestAppInfoAsync(AppRequestParams appRequestParams, AppInfoCallback callback) {
        internal.requestAppInfo(appRequestParams, callback);
    }

    public static AppInfoStrategy getAppInfoStrategy(String appId, String version) {
        return internal.getLoadStrategy(appId, version);
    }

    public static AppModel getAppModel(String appId, String versionId, String path) {
        return internal.getAppInfo(appId, versionId, path);
    }

    public static void clearUnusedCache(long expirationSeconds) {
        internal.clearUnusedCache(expirationSeconds);
    }

    public static void resetCache() {
        internal.clearCache();
    }
}
