/*
 * Keeps two settings, an IP address string and the useAppxHotChange flag, in SPUtils key-value
 * storage behind a lazily created singleton; reads fall back to an empty string and false when
 * nothing was saved, and saveSettings writes both keys together.
 */
package com.alibaba.triver.appinfo.storage;

import com.alibaba.triver.kit.api.utils.SPUtils;

public class AppConfigStore {
    private static AppConfigStore instance;

    private AppConfigStore() {
    }

    public static synchronized AppConfigStore getInstance() {
        if (instance == null) {
            instance = new AppConfigStore();
        }
        return instance;
    }

    public String getIpAddress() {
        return SPUtils.readString("IPAddress", "");
    }

    public boolean isUseAppxHotChange() {
        return SPUtils.readBoolean("useAppxHotChange", false);
    }

    public synchronized void saveSettings(String ip, boolean useAppxHotChange) {
        SPUtils.writeString("IPAddress", ip);
        SPUtils.writeBoolean("useAppxHotChange", useAppxHotChange);
    }
}
