package com.alibaba.triver.preload.jobs.resource;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.utils.ResourceUtils;

import java.util.Map;

/**
 * At process start, app close and after a page loaded: makes sure the shared framework package
 * (app "66666692") is installed, so the next launch does not download it. Keeps no result.
 */
public class PageLoadedPreloadJob implements IPreloadJob<Void> {

    private static final String TAG = "PageLoadedPreloadJob";
    static final String FRAMEWORK_APP_ID = "66666692";

    @Override
    public Void preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType) {
        // Asynchronous: the job returns before the install finishes. The outcome is only logged,
        // and a failed install is not retried here.
        ResourceUtils.ensureAppInstalled(FRAMEWORK_APP_ID, "*", true, null, new PackageInstallCallback() {
            @Override
            public void onResult(boolean success, String result) {
                // result is appended as given and may be null.
                RVLogger.d(TAG, "framework package " + (success ? "installed " : "not installed ") + result);
            }
        });
        return null;
    }

    @Override
    public String getJobName() {
        return "PageLoadedPreloadJob";
    }

    @Override
    public Class<Void> getResultClazz() {
        return Void.class;
    }
}
