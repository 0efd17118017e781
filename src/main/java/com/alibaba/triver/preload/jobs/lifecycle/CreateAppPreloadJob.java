package com.alibaba.triver.preload.jobs.lifecycle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.util.Map;

/**
 * When an app's context is created ("app" in the params). Nothing is prepared ahead for it here;
 * the launch is logged. Keeps no result.
 */
public class CreateAppPreloadJob implements IPreloadJob<Void> {

    @Override
    public Void preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType) {
        // Null params, no "app" entry, or an entry of another type are ignored; the job then does
        // nothing.
        Object app = params != null ? params.get("app") : null;
        if (app instanceof App) {
            // Only logs; no state is changed.
            RVLogger.d("CreateAppPreloadJob", "app created " + ((App) app).getAppId());
        }
        return null;
    }

    @Override
    public String getJobName() {
        return "CreateAppPreloadJob";
    }

    @Override
    public Class<Void> getResultClazz() {
        return Void.class;
    }
}
