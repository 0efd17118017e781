/*
 * Implements the plugin resource manager by keeping plugin metadata in PluginInfoCenter and
 * passing availability, download and install-path questions to the PluginResourceDelegate given at
 * construction. downloadPlugins drops the plugins the delegate already reports as available and
 * starts async downloads for the rest. It then blocks the caller on a latch until every listener
 * callback has arrived or 15 seconds have passed. installPlugins unpacks nothing; it only pairs
 * each model with the delegate's path. Each delegate-backed method checks for a null delegate
 * first and then fails, returns false or returns null.
 */
package com.alibaba.triver.resource;

import android.util.Log;
import android.util.Pair;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PluginDownloadCallback;
import com.alibaba.ariver.resource.api.PluginInstallCallback;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BasicPluginResourceManager implements RVPluginResourceManager {

    /**
     * Holds all availability, download and path logic. It may be null, and then each
     * delegate-backed method stops early.
     */
    private PluginResourceDelegate delegate;
    private static final String pluginInfoCenterTag = "AriverTriver:PluginInfoCenter";

    public BasicPluginResourceManager(PluginResourceDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void savePluginModelList(List<PluginModel> models) {
        // A null list is ignored. Each model is stored in PluginInfoCenter, and getRequiredPlugin
        // later reads it back by appId and pluginId.
        if (models != null) {
            for (PluginModel model : models) {
                PluginInfoCenter.savePluginInfo(model);
            }
        }
    }

    @Override
    public PluginModel getRequiredPlugin(String appId, String pluginId) {
        return PluginInfoCenter.getPluginInfo(appId, pluginId);
    }

    @Override
    public boolean isAvailable(List<PluginModel> models) {
        if (delegate == null) {
            RVLogger.e(RVLogger.makeLogTag("TriverRes"), "delegate is null");
            return false;
        }
        // Stops at the first plugin the delegate rejects. An empty list leaves the result true.
        boolean result = true;
        for (int i = 0; i < models.size(); i++) {
            if (!delegate.isAvailable(models.get(i))) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void downloadPlugins(List<PluginModel> models, final PluginDownloadCallback callback) {
        if (delegate == null) {
            RVLogger.e(RVLogger.makeLogTag("TriverRes"), "delegate is null");
            callback.onFailed(3, "inner error");
            return;
        }
        // An empty list returns without calling the callback at all.
        if (models.size() == 0) {
            RVLogger.e(RVLogger.makeLogTag("TriverRes"), "downloadApp but no plugin model.");
            return ;
        }
        // Only plugins the delegate does not already report as available are downloaded. If none
        // remain, the callback gets onSuccess at once.
        List<PluginModel> needDownloadModels = new ArrayList<PluginModel>();
        for (int i = 0; i < models.size(); i++) {
            if (delegate.isAvailable(models.get(i))) {
                continue;
            } else {
                needDownloadModels.add(models.get(i));
            }
        }
        if (needDownloadModels.size() <= 0) {
            RVLogger.e(RVLogger.makeLogTag("TriverRes"), "we should have at least one plugin modle.");
            callback.onSuccess();
            return;
        }
        // The latch gets one count per queued download, and both listener methods count down. So
        // it reaches zero once every plugin has either succeeded or failed. The fail flag records
        // that a failure was already reported, so the timeout and success branches below send
        // nothing more.
        final CountDownLatch latch = new CountDownLatch(needDownloadModels.size());
        final AtomicBoolean fail = new AtomicBoolean(false);
        PluginUpdateListener listener = new PluginUpdateListener() {
            @Override
            public void onPluginUpdated(PluginModel model) {
                latch.countDown();
            }

            @Override
            public void onPluginUpdateFailed(PluginModel model, int errorCode, String msg) {
                // Each failed plugin triggers onSingleFailed and then onFailed with code 1. With
                // two failed plugins, onFailed is therefore called twice.
                callback.onSingleFailed(model, errorCode, msg);
                fail.set(true);
                callback.onFailed(1, model.getAppId() + " download failed");
                latch.countDown();
            }
        };
        for (int i = 0; i < needDownloadModels.size(); i++) {
            // The start and end stage logs bracket only the call that starts the async download,
            // not the transfer itself.
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Download", "Start http download plugin, url = " + needDownloadModels.get(i).getPackageUrl());
            delegate.downloadAppAsync(needDownloadModels.get(i), listener);
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Download", "End http download plugin, url = " + needDownloadModels.get(i).getPackageUrl());
        }
        try {
            // Blocks the calling thread for at most 15 seconds. If every plugin finished with no
            // failure, onSuccess is sent. If the wait timed out with no earlier failure, onFailed
            // is sent with code 2. If a failure was already reported, nothing more is sent.
            boolean finished = latch.await(15000L, TimeUnit.MILLISECONDS);
            if (!finished) {
                if (!fail.get()) {
                    callback.onFailed(2, "request timeout");
                }
            } else if (!fail.get()) {
                callback.onSuccess();
            }
        } catch (InterruptedException ex) {
            // Interruption is treated like a timeout: code 2, unless a failure was already
            // reported.
            if (!fail.get()) {
                callback.onFailed(2, "request timeout");
            }
            RVLogger.w(Log.getStackTraceString(ex));
        }
    }

    @Override
    public void installPlugins(List<PluginModel> models, PluginInstallCallback callback) {
        if (delegate == null) {
            // Code 2 marks a null delegate here, while downloadPlugins uses 3 for that case and 2
            // for a timeout.
            callback.onFailed(2, "delegate is null");
            return;
        }
        // Nothing is installed or checked. Each model is paired with the delegate's path, which
        // may be null, and onSuccess always follows; an empty input gives an empty list.
        List<Pair<PluginModel, String>> result = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            String installPath = delegate.getInstallPath(models.get(i));
            result.add(Pair.create(models.get(i), installPath));
        }
        callback.onSuccess(result);
    }

    @Override
    public String getInstallPath(PluginModel model) {
        if (delegate == null) {
            RVLogger.e(RVLogger.makeLogTag("TriverRes"), "delegate is null");
            return null;
        }
        return delegate.getInstallPath(model);
    }
}
