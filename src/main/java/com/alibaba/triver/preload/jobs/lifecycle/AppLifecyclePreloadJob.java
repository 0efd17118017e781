package com.alibaba.triver.preload.jobs.lifecycle;

import com.alibaba.triver.appinfo.core.AppInfoCoreManager;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.util.Map;

/**
 * When an app closes: drops app and plugin info not used for a week (each at most once a week).
 * Keeps no result.
 */
public class AppLifecyclePreloadJob implements IPreloadJob<Void> {

    /**
     * Seven days in seconds: 7 × 24 × 60 × 60 = 604800; the L suffix makes the product a long.
     */
    private static final long UNUSED_SECONDS = 7 * 24 * 60 * 60L;

    @Override
    public Void preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType) {
        // Any other point type leaves both caches untouched.
        if (pointType == PreloadScheduler.PointType.CLOSE_APP) {
            AppInfoCoreManager.clearUnusedCache(UNUSED_SECONDS);
            PluginInfoCenter.clearUnusedPluginCache(UNUSED_SECONDS);
        }
        return null;
    }

    @Override
    public String getJobName() {
        return "AppLifecyclePreloadJob";
    }

    @Override
    public Class<Void> getResultClazz() {
        return Void.class;
    }
}
