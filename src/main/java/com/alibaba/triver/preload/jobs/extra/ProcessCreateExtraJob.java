package com.alibaba.triver.preload.jobs.extra;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.appinfo.storage.TriverDBProxy;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.util.Map;

/**
 * At process start, off the UI thread: opens the app-info database so the first launch does not
 * wait for it. Keeps no result.
 */
public class ProcessCreateExtraJob implements IPreloadJob<Void> {

    @Override
    public Void preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType) {
        // Only the call's side effect counts; its answer is discarded. params and pointType are
        // not read, so every trigger does the same.
        RVProxy.get(TriverDBProxy.class).isReady();
        return null;
    }

    @Override
    public String getJobName() {
        return "ProcessCreateExtraJob";
    }

    @Override
    public Class<Void> getResultClazz() {
        return Void.class;
    }
}
