/*
 * Runs idle-time follow-up work for one app: a background refresh of its package, a forced refresh
 * of the shared appx package, and a one-time sync and cache cleanup. checkDestroy is the only
 * entry point; it queues one task on the IDLE executor, and that task calls updateApp, then
 * updateAppx, then the sync step. Both update methods look for the first returned model whose id
 * matches the requested one. They pass it to the IZCacheProxy when one is registered. The
 * constructor's extras feed both update requests, while the app id drives only updateApp.
 */
package com.alibaba.triver.resource;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.triver.Triver;
import com.alibaba.triver.appinfo.core.AppInfoCoreManager;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IZCacheProxy;
import com.alibaba.triver.utils.CommonUtils;

import java.util.Iterator;
import java.util.List;

public class AppDestroyChecker {

    /**
     * App whose live records decide whether updateApp runs, and whose model updateApp looks for in
     * the update result.
     */
    private String appId;
    /**
     * Launch extras. Null makes updateApp return at once; otherwise they are passed unchanged into
     * both update requests and updater lookups.
     */
    private Bundle extras;

    public AppDestroyChecker(String appId, Bundle extras) {
        this.appId = appId;
        this.extras = extras;
    }

    // 检查是否需要更新
    public void checkDestroy() {
        // Runs on the IDLE executor, so none of this work blocks the caller. Any exception is
        // caught and logged below, which also skips every step after the one that threw.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
            public void run() {
                try {
                    List<RVAppRecord> appRecords = RVMain.getAppRecords(AppDestroyChecker.this.appId);
                    //只有一个实例的时候执行的异步更新
                    if (appRecords == null || appRecords.size() <= 1) {
                        updateApp();
                    }
                    updateAppx();
                    // Process-wide flag: the first run sets it, so later checkers skip the refresh
                    // and cleanup. It is set before the cleanup, so a cleanup failure is logged
                    // and not retried by later runs.
                    if (!Triver.isDataSynced()) {
                        AppInfoCoreManager.refreshAppInfo();
                        Triver.setDataSynced(true);
                        // The same threshold is passed to both the app cache cleanup and the
                        // plugin cache cleanup.
                        long clearTime = CommonUtils.getCacheClearCheckTime();
                        AppInfoCoreManager.clearUnusedCache(clearTime);
                        PluginInfoCenter.clearUnusedPluginCache(clearTime);
                    }
                } catch (Exception e) {
                    RVLogger.e("AppDestroyChecker", "onDestroyInMainProcess error", e);
                }
            }
        });
    }

    /**
     * 在TinyApp异步启动时更新TinyApp包
     */
    private void updateApp() {
        try {
            // Nothing is updated without extras, or for a launch the extras mark as debug.
            if (extras == null || com.alibaba.triver.kit.api.utils.CommonUtils.isMiniAppDebug(extras)) {
                return;
            }
            String request = extras.getString("mainRequestStrategy");
            //异步请求才更新
            if (AppInfoStrategy.ASYNC_LOAD.getName().equals(request)) {
                // Forced, asynchronous request in the ONLINE scene with the wildcard version "*".
                UpdateAppParam updateParam = new UpdateAppParam(appId,"*");
                updateParam.setForce(true);
                updateParam.setUpdateMode(UpdateMode.ASYNC);
                updateParam.setQueryScene(AppInfoScene.ONLINE);
                updateParam.setExtras(extras);
                IAppUpdater updater = AppUpdaterFactory.createUpdater(appId, extras);
                // No updater for this app means no request and no log entry.
                if (updater != null) {
                    updater.updateApp(updateParam, new UpdateAppCallback() {
                        @Override
                        public void onSuccess(List<AppModel> appModels) {
                            // A null list is ignored silently, while a non-null list lacking this
                            // app id is logged as an error.
                            if (appModels != null) {
                                AppModel appModel = null;
                                for (AppModel model : appModels) {
                                    if (TextUtils.equals(appId, model.getAppId())) {
                                        appModel = model;
                                        break;
                                    }
                                }
                                if (appModel != null) {
                                    RVLogger.d("AriverTriver:AppInfoCenter", appId + " async update success!");
                                    // The cache proxy is optional; when present, it receives the
                                    // matched model through updatePackRemoteDiscOnly.
                                    IZCacheProxy zCacheProxy = RVProxy.get(IZCacheProxy.class, true);
                                    if (zCacheProxy != null) {
                                        zCacheProxy.updatePackRemoteDiscOnly(appModel);
                                    }
                                } else {
                                    RVLogger.e("AriverTriver:AppInfoCenter", appId + " async update error!");
                                }
                            }
                        }

                        @Override
                        public void onError(UpdateAppException e) {
                            RVLogger.e("AriverTriver:AppInfoCenter", appId + " async update error!", e);
                        }
                    });
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppInfoCenter", appId + " async update error!", e);
        }
    }

    /**
     * appx包更新
     */
    private void updateAppx() {
        // A TROrangeController switch can turn this update off entirely.
        if (TROrangeController.closeAppxUpdate()) {
            return;
        }
        AppInfoStrategy appxStrategy = AppInfoCoreManager.getAppInfoStrategy("","");

        if (appxStrategy != null) {
            RVLogger.d("AriverTriver:appInfoCenter", "appxInfoStrategy:" + appxStrategy.getName());
        }

        // A null strategy is not NONE, so it still triggers the update; only NONE skips it.
        if (appxStrategy != AppInfoStrategy.NONE) {
            UpdateAppParam updateParam = new UpdateAppParam("","*");
            updateParam.setForce(true);
            updateParam.setExtras(extras);
            // Unlike updateApp, this uses SYNC_FORCE and leaves the query scene unset.
            updateParam.setUpdateMode(UpdateMode.SYNC_FORCE);
            IAppUpdater updater = AppUpdaterFactory.createUpdater("", extras);
            // Without an updater only an error is logged; nothing is retried.
            if (updater == null) {
                RVLogger.e("AriverRes:ResourceUtils", "cannot find app updater for 66666692!!!");
            } else {
                updater.updateApp(updateParam, new UpdateAppCallback() {
                    @Override
                    public void onSuccess(List<AppModel> appModels) {
                        if (appModels != null) {
                            AppModel appModel = null;
                            for (AppModel model : appModels) {
                                if (TextUtils.equals("", model.getAppId())) {
                                    appModel = model;
                                    break;
                                }
                            }
                            if (appModel != null) {
                                RVLogger.d("AriverTriver:appInfoCenter", "appx async update success!");
                                IZCacheProxy zCacheProxy = RVProxy.get(IZCacheProxy.class, true);
                                if (zCacheProxy != null) {
                                    zCacheProxy.updatePackRemoteDiscOnly(appModel);
                                }
                            } else {
                                RVLogger.e("AriverTriver:appInfoCenter", "appx async update error!");
                            }
                        }
                    }

                    @Override
                    public void onError(UpdateAppException e) {
                        // Logged without the exception, unlike updateApp's onError.
                        RVLogger.e("AriverTriver:appInfoCenter", "appx async update error!");
                    }
                });
            }
        }

    }

}
