/*
 * Implements the render-preload point with an empty onPreloadRender hook. It also holds a private
 * helper that hands a resource preload job to a background executor.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.alibctriver.AlibcTriverSDK;
import com.alibaba.ariver.app.api.App;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.executor.ExecutorType;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.point.RenderPreloadPoint;
import com.alibaba.triver.preload.jobs.resource.ResourcePreloadJob;

public class AlibcRenderPreloadExtension implements RenderPreloadPoint {

    private static final String LOG_TAG = AlibcRenderPreloadExtension.class.getSimpleName();

    @Override
    public void onPreloadRender(App app) {
    }

    // Preloads the resources of the configured suites on a background thread
    private static void preloadSuites() {
        // The work runs on the NORMAL task executor, so this method returns before any resource is
        // fetched. Any exception inside, including failure to instantiate the job, is only logged.
        ExecutorManager.getTaskExecutor(ExecutorType.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The job is created reflectively through its no-argument constructor, before
                    // the page config is read.
                    IPreloadJob preloadJob = ResourcePreloadJob.class.newInstance();
                    PageDO pageDO = AlibcConfigService.getInstance().getPage();
                    // Without a page config there are no suites to preload, so the task ends
                    // quietly.
                    if (pageDO == null) {
                        return;
                    }
                    // The configured suites are converted into a JSON object and handed to the job
                    // under the resource-preload point type.
                    JSONObject suitArray = AlibcTriverSDK.parseSuites(pageDO.getSuites());
                    PreloadScheduler.getInstance();
                    preloadJob.preLoad(suitArray, PreloadScheduler.PointType.PRELOAD_RESOURCE);

                } catch (Exception e) {
                    AlibcLogger.e(LOG_TAG, e.getMessage());
                }

            }
        });
    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void onInitialized() {

    }

}
