package com.alibaba.triver.preload.jobs.processdied;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.util.Map;

/**
 * When a container process died. Nothing of it is kept in this process; the event is logged.
 * Keeps no result.
 */
public class ProcessDiedPreloadJob implements IPreloadJob<Void> {

    @Override
    public Void preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType) {
        // params and pointType are not read; the job logs the same line whatever triggered it.
        RVLogger.d("ProcessDiedPreloadJob", "container process died");
        return null;
    }

    @Override
    public String getJobName() {
        return "ProcessDiedPreloadJob";
    }

    @Override
    public Class<Void> getResultClazz() {
        return Void.class;
    }
}
