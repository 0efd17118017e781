/*
 * Finds, downloads and unpacks plugin packages keyed by their package URL. isAvailable and
 * getInstallPath build the same local zip path, the plugin directory plus a file name taken from
 * the URL. downloadApp blocks the calling thread. It asks the transport service to download into
 * the app directory, waits on a latch for a callback, and unzips the result to the path given by
 * getPluginPath. downloadAppAsync runs that blocking download on an executor and reports the
 * outcome through the listener and the stat reporter. Each download attempt has its own latch and
 * result map, so calls share no state.
 */
package com.alibaba.triver.resource;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.io.ZipUtils;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadCallback;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.triver.utils.ZCacheInfoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The default PluginResourceDelegate implementation, which downloads plugin packages over http.
 */
public class BasicPluginResourceDelegateImpl implements PluginResourceDelegate {
    @Override
    public boolean isAvailable(PluginModel model) {
        // A missing model or an empty package URL means there is no file name to look up, so the
        // plugin counts as unavailable.
        if (null == model || TextUtils.isEmpty(model.getPackageUrl())) {
            return false;
        }
        Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // getInstallPath builds this same path, so both methods agree on where the zip lives.
        File zipFile = new File(ZCacheInfoUtils.pluginDir(context), ZCacheInfoUtils.getFileName(model.getPackageUrl()));
        return zipFile.exists();
    }

    @Override
    public String downloadApp(final PluginModel model) {
        if (model == null) {
            return "";
        }
        // The loop runs with i at 2, 1 and 0, giving three attempts. The log line prints 3 - i,
        // which reads 1, 2 and 3.
        for (int i = 3; --i >= 0; ) {
            final RVTransportService rvTransportService = RVProxy.get(RVTransportService.class);
            RVDownloadRequest request = new RVDownloadRequest();
            request.setDownloadUrl(model.getPackageUrl());
            request.setDownloadDir(ZCacheInfoUtils.appDir(RVProxy.get(RVEnvironmentService.class).getApplicationContext()));

            try {
                // Only one callback is expected per attempt, so a count of one lets any of cancel,
                // finish or failure release the wait.
                final CountDownLatch latch = new CountDownLatch(1);
                // Only onFinish fills this map, so a cancel, a failure or a timeout leaves it
                // empty and the attempt counts as failed.
                final Map<String, String> downloadResult = new HashMap<>();
                RVLogger.d(RVLogger.makeLogTag("TriverRes"), "plugin download resource the " + (3 - i) + " time(s).");
                rvTransportService.addDownload(request, new RVDownloadCallback() {
                    @Override
                    public void onPrepare(String url) {
                    }

                    @Override
                    public void onProgress(String url, int progress) {
                    }

                    @Override
                    public void onCancel(String url) {
                        RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_PLUGIN_CANCELED", "0", url, model.getAppId(), null, null);
                        latch.countDown();
                    }

                    @Override
                    public void onFinish(String url) {
                        // The value passed to onFinish is stored as the local path of the
                        // downloaded archive and opened below.
                        downloadResult.put(model.getAppId(), url);
                        latch.countDown();
                    }

                    @Override
                    public void onFailed(String status, int errorCode, String reason) {
                        RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_PLUGIN_FAILED", String.valueOf(errorCode), reason, model.getAppId(), null, null);
                        latch.countDown();
                    }
                });
                // The boolean result is ignored. After 15 seconds with no callback, the empty map
                // sends this attempt to the retry.
                latch.await(15000L, TimeUnit.MILLISECONDS);

                String downloadPath = downloadResult.get(model.getAppId());
                if (!TextUtils.isEmpty(downloadPath)) {
                    File file = new File(downloadPath);
                    FileInputStream fin = new FileInputStream(file);
                    String outPath = ZCacheInfoUtils.getPluginPath(model.getPackageUrl());
                    ZipUtils.unZip(fin, outPath);
                    // The downloaded archive is removed only when the process exits, not right
                    // after unzipping.
                    file.deleteOnExit();
                    return outPath;
                } else {
                    RVLogger.e(RVLogger.makeLogTag("TriverRes"), "download error");
                }
            } catch (InterruptedException ex) {
                RVLogger.w(Log.getStackTraceString(ex));
                RVLogger.e(RVLogger.makeLogTag("TriverRes"), "io is wrong");
            } catch (IOException ex) {
                RVLogger.w(Log.getStackTraceString(ex));
                RVLogger.e(RVLogger.makeLogTag("TriverRes"), "io is wrong");
            } catch (Throwable ex) {
                RVLogger.w(Log.getStackTraceString(ex));
                RVLogger.e(RVLogger.makeLogTag("TriverRes"), "io is wrong");
            }
        }
        // An empty string means all three attempts failed, and callers test for that with
        // TextUtils.isEmpty.
        return "";
    }

    @Override
    public String downloadAppAsync(final PluginModel model, final PluginUpdateListener listener) {
        // The work runs on the URGENT_DISPLAY executor because downloadApp can block for up to
        // three 15-second waits.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.URGENT_DISPLAY).execute(new Runnable() {
            @Override
            public void run() {
                String downloadResult = downloadApp(model);
                // An empty result is reported as failure code 1. A non-empty result means the
                // package was unzipped.
                if (TextUtils.isEmpty(downloadResult)) {
                    listener.onPluginUpdateFailed(model, 1, "basic download failed");
                    ResourceStatReporter.reportPluginStat(model, false, false, "", "", "HTTP_FAILED");
                } else {
                    listener.onPluginUpdated(model);
                    ResourceStatReporter.reportPluginStat(model, true, false, "", "", "");
                }
            }
        });
        // The result comes only through the listener. The return value is always null.
        return null;
    }

    @Override
    public String getInstallPath(PluginModel model) {
        // This returns null, not an empty string, when there is no model or URL.
        if (null == model || TextUtils.isEmpty(model.getPackageUrl())) {
            return null;
        }
        Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        File zipFile = new File(ZCacheInfoUtils.pluginDir(context), ZCacheInfoUtils.getFileName(model.getPackageUrl()));
        return zipFile.getAbsolutePath();
    }
}
