/*
 * Persisted cache settings: age limits in milliseconds, plus a list of important apps. The sync
 * limit defaults to 86,400,000 (one day) and the async limit to 3,600,000 (one hour).
 * getImportantConfig scans the list, skips null entries, and returns the first item with the app
 * id. It returns null for an empty id, a missing list or no match.
 */
package com.alibaba.triver.appinfo.core;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class AcceleratorConfig implements Serializable {
    public long maxSyncTime = AppInfoCenterInternal.DEFAULT_MAX_SYNC_SECONDS * 1000;
    public long maxAsyncTime = 3600000L;
    public List<ConfigItem> important;

    public ConfigItem getImportantConfig(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        if (important == null) {
            return null;
        }
        ConfigItem result = null;
        for (ConfigItem item : important) {
            if (item == null) {
                continue;
            }
            if (appId.equals(item.appId)) {
                result = item;
                break;
            }
        }
        return result;
    }

    public long getMaxSyncTime() {
        return maxSyncTime;
    }

    public long getMaxAsyncTime() {
        return maxAsyncTime;
    }

    public static class ConfigItem implements Serializable {
        public String appId;
        public long timeStamp;
        public String strategy;
        /**
         * New items start expired, so each one is refetched by the next sync.
         */
        public boolean expired = true;
    }
}
