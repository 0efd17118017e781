package com.alibaba.triver.preload.jobs.lifecycle;

import com.alibaba.triver.appinfo.core.AppInfoCoreManager;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.util.Map;

/**
 * At process start, app close and after a page loaded: refetches the info of the important apps
 * whose cache expired (nothing is requested when none did). Keeps no result.
 */
public class ProcessLifecyclePreloadJob implements IPreloadJob<Void> {

    @Override
    public Void preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType) {
        // params and pointType are not read, so whether anything is refetched depends only on
        // AppInfoCoreManager's own state.
        AppInfoCoreManager.refreshAppInfo();
        return null;
    }

    @Override
    public String getJobName() {
        return "ProcessLifecyclePreloadJob";
    }

    @Override
    public Class<Void> getResultClazz() {
        return Void.class;
    }
}
