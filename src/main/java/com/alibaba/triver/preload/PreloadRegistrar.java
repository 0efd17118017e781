/*
 * Registers preload job classes with the PreloadScheduler singleton against lifecycle points,
 * guarded by a static flag so later calls return at once. Jobs compiled alongside this class are
 * registered directly. Jobs from optional modules are looked up by class name and skipped when the
 * class is absent. One job class can serve several points. After all registrations, the main
 * process fires the process-created and resource preload points through the OnPreloadPoint
 * extension.
 */
package com.alibaba.triver.preload;

import android.content.Context;

import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.Triver;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.preload.tsr.TSRPreloadJob;
import com.alibaba.triver.open.preload.DataPreloadJob;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.preload.jobs.processcreate.ProcessCreatePreloadJob;
import com.alibaba.triver.preload.jobs.lifecycle.CreateAppPreloadJob;
import com.alibaba.triver.preload.jobs.lifecycle.AppLifecyclePreloadJob;
import com.alibaba.triver.preload.jobs.lifecycle.ProcessLifecyclePreloadJob;
import com.alibaba.triver.preload.jobs.processdied.ProcessDiedPreloadJob;
import com.alibaba.triver.preload.jobs.resource.PageLoadedPreloadJob;
import com.alibaba.triver.preload.jobs.resource.ResourcePreloadJob;
import com.alibaba.triver.preload.jobs.extra.ProcessCreateExtraJob;

/**
 * 生命周期注册管理
 */
public class PreloadRegistrar {

    /**
     * Set only at the end of registerAll, so a call that throws partway leaves it false and the
     * next call registers again from the start.
     */
    private static boolean initialized = false;

    public static void registerAll(Context applicationContext) {
        if (initialized) {
            return;
        }
        //注册所有的生命周期
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE,
                ProcessCreatePreloadJob.class);
        // AppLifecyclePreloadJob is registered for both app creation and app close.
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CREATE_APP,
                AppLifecyclePreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP,
                AppLifecyclePreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE, ProcessLifecyclePreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP, ProcessLifecyclePreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.AFTER_PAGE_LOADED, ProcessLifecyclePreloadJob.class);

        // CREATE_APP ends up with two jobs, AppLifecyclePreloadJob and CreateAppPreloadJob.
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CREATE_APP, CreateAppPreloadJob.class);
        //ProcessDiedPreloadJob
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_DIED, ProcessDiedPreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE, PageLoadedPreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP, PageLoadedPreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.AFTER_PAGE_LOADED, PageLoadedPreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE, ProcessLifecyclePreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP, ProcessLifecyclePreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PRELOAD_RESOURCE, ResourcePreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP, ResourcePreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE, ProcessCreateExtraJob.class);

        // Class.forName loads and initializes the named class; when the optional shop module is
        // not packaged, the ClassNotFoundException only skips this job and the remaining
        // registrations continue.
        try {
            Class shopRenderPreloadJobClass = Class.forName("com.alibaba.triver.triver_shop.preload.ShopRenderPreloadJob");
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE, shopRenderPreloadJobClass);
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP, shopRenderPreloadJobClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Same optional lookup for the shop worker job, registered for process creation and app
        // close.
        try {
            Class preInitWorkerJsJobClass = Class.forName("com.alibaba.triver.triver_shop.preload.ShopWorkerPreloadJob");
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE, preInitWorkerJsJobClass);
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP, preInitWorkerJsJobClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        // The kit module's data prefetch job shares the DATA_PREFETCH point with DataPreloadJob
        // below; a missing class is logged rather than printed.
        try {
            Class dataPrefetchJobClass = Class.forName("com.alibaba.triver.kit.alibaba.prefetch.dataprefetch.TriverDataPrefetchJob");
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.DATA_PREFETCH, dataPrefetchJobClass);
        } catch (ClassNotFoundException e) {
            RVLogger.e("preload cloud", e.getMessage());
        }

        // From here on, optional jobs log only the exception message when their class is missing.
        try {
            Class shopWeexViewPreloadJobClass = Class.forName("com.alibaba.triver.triver_shop.preload.ShopWeexViewPreloadJob");
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CREATE_ACTIVITY, shopWeexViewPreloadJobClass);
        } catch (ClassNotFoundException e) {
            RVLogger.e("preload", e.getMessage());
        }
        try {
            Class componentPreloadJobClass = Class.forName("com.alibaba.triver.triver_shop.preload.ComponentJsPreLoadJob");
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE, componentPreloadJobClass);
        } catch (ClassNotFoundException e) {
            RVLogger.e("preload", e.getMessage());
        }
        try {
            Class canalResourcePreloadJobClass = Class.forName("com.alibaba.triver.cannal_engine.preload.CanalResourcePreloadJob");
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE, canalResourcePreloadJobClass);
        } catch (ClassNotFoundException e) {
            RVLogger.e("preload", e.getMessage());
        }
        // These two are referenced directly, so no class-name lookup or missing-class handling is
        // needed.
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CREATE_ACTIVITY, TSRPreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.DATA_PREFETCH, DataPreloadJob.class);
        // Fired only in the main process and only after every job above is registered, so the jobs
        // for PROCESS_CREATE and PRELOAD_RESOURCE are already in place when these points are
        // preloaded.
        if (Triver.isMainProcess(applicationContext)) {
            ExtensionPoint.as(OnPreloadPoint.class).create().processCreatedPointPreload();
            ExtensionPoint.as(OnPreloadPoint.class).create().resourcePointPreload();
        }
        initialized = true;
    }
}
