package com.alibaba.triver.kit.api.preload.core;

import java.util.Map;

/**
 * One preload task run by {@link PreloadScheduler} at the points it is registered for. A non-null
 * result is kept by the scheduler under the result class.
 */
public interface IPreloadJob<T> {
    T preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType);

    String getJobName();

    /**
     * When this returns null, the scheduler keys the result by its runtime class.
     */
    Class<T> getResultClazz();
}
