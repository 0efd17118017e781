/*
 * Pulls accelerator settings from the config proxy and pushes them into AppInfoCoreManager. The
 * important-app list comes from the triver_app_info_sync group, and the sync and async load limits
 * come from triver_common_config. registerConfigListeners applies both once right away, then
 * subscribes to each group so that any later update reruns the matching loader. Each loader reads
 * the whole group again rather than using the map handed to the listener.
 */
package com.alibaba.triver.appinfo.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.List;
import java.util.Map;

/**
 * 主要用于AppInfo的配置的同步
 *
 */
public class AppInfoConfigSync {

    /**
     * Config group whose IMPORTANT_LIST_KEY entry holds the important list as JSON.
     */
    public static final String SYNC_GROUP = "triver_app_info_sync";
    public static final String IMPORTANT_LIST_KEY = "importantList";
    public static final String MAX_SYNC_SECONDS_KEY = "maxSyncSeconds";
    public static final String MAX_ASYNC_SECONDS_KEY = "maxAsyncSeconds";


    /**
     * Both loaders run before registration, so current values are applied even if no update ever
     * arrives; only the registration calls sit inside the try.
     */
    public static void registerConfigListeners(Context context) {
        loadImportantList();
        loadLoadSeconds();
        try {

            RVProxy.get(IConfigProxy.class).registerListener(SYNC_GROUP, new IConfigProxy.ConfigListener() {
                @Override
                public void onConfigUpdate(Map<String, String> configs) {
                    loadImportantList();
                }
            });

            RVProxy.get(IConfigProxy.class).registerListener("triver_common_config", new IConfigProxy.ConfigListener() {
                @Override
                public void onConfigUpdate(Map<String, String> configs) {
                    loadLoadSeconds();
                }
            });
        } catch (Throwable throwable) {
            RVLogger.w(Log.getStackTraceString(throwable));
        }
    }

    /**
     * Parses the value as a JSON array of AcceleratorConfig.ConfigItem; a missing group, an empty
     * value or a parse error only logs and leaves the manager's current list untouched.
     */
    public static void loadImportantList() {
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> config = configProxy.getConfigsByGroup(SYNC_GROUP);
        if (config != null && !config.isEmpty()) {
            String configJson = config.get(IMPORTANT_LIST_KEY);
            if (!TextUtils.isEmpty(configJson)) {
                try {
                    List<AcceleratorConfig.ConfigItem> configItems = JSONObject.parseObject(configJson,
                            new TypeReference<List<AcceleratorConfig.ConfigItem>>() {
                            });
                    if (configItems != null) {
                        AppInfoCoreManager.updateImportantList(configItems);
                    }
                } catch (Exception e) {
                    RVLogger.e("AppInfoCenter", "updateConfig parse error", e);
                }
            }
        }
    }

    /**
     * 加载AppInfo同步的时间设置
     */
    public static void loadLoadSeconds() {
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> config = configProxy.getConfigsByGroup("triver_common_config");
        if (config != null && !config.isEmpty()) {
            try {
                String maxAsyncSecondString = config.get(MAX_ASYNC_SECONDS_KEY);
                String maxSyncSecondString = config.get(MAX_SYNC_SECONDS_KEY);
                // -1 marks a limit that is absent from config and is passed on as such; e.g.
                // maxSyncSeconds "600" with no async entry gives updateLoadSeconds(600, -1).
                long maxAsyncSeconds = -1L;
                long maxSyncSeconds = -1L;
                if (!TextUtils.isEmpty(maxAsyncSecondString)) {
                    // A non-numeric value throws here, and the catch then skips the update for
                    // both limits, not just the bad one.
                    maxAsyncSeconds = Long.parseLong(maxAsyncSecondString);
                }
                if (!TextUtils.isEmpty(maxSyncSecondString)) {
                    maxSyncSeconds = Long.parseLong(maxSyncSecondString);
                }
                AppInfoCoreManager.updateLoadSeconds(maxSyncSeconds, maxAsyncSeconds);
            } catch (Exception e) {
                RVLogger.e("AppInfoCenter", "updateLoadSeconds error", e);
            }
        }
    }
}
