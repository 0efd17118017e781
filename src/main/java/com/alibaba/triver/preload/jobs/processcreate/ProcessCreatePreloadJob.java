/*
 * Registers the app-info sync config listeners the first time the scheduler runs this job in a
 * process; later runs return at once.
 */
package com.alibaba.triver.preload.jobs.processcreate;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.triver.appinfo.core.AppInfoConfigSync;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.util.Map;

/**
 * When the container process starts: applies the app-info sync config (important apps, cache
 * times) and follows its updates. Keeps no result.
 */
public class ProcessCreatePreloadJob implements IPreloadJob<Void> {

    /**
     * Process-wide flag; volatile so a run on another thread sees that registration already
     * happened.
     */
    private static volatile boolean configSyncRegistered = false;

    @Override
    public Void preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType) {
        if (!configSyncRegistered) {
            configSyncRegistered = true;
            // The listeners get the application context from the environment service, not a
            // caller's context.
            AppInfoConfigSync.registerConfigListeners(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
        }
        return null;
    }

    @Override
    public String getJobName() {
        return "ProcessCreatePreloadJob";
    }

    @Override
    public Class<Void> getResultClazz() {
        return Void.class;
    }
}
