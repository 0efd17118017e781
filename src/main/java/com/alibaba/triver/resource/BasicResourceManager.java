/*
 * Manages app packages fetched over http through RVTransportService. A package counts as available
 * when its zip, named from the package URL, exists in the ZCacheInfoUtils app directory.
 * downloadApp queues the download and, when it finishes, unzips the file to the same app path that
 * getInstallPath returns. Progress is reported to RVMonitor flow logs and ResourceStatReporter.
 * installApp only checks that the zip exists. Most failure paths also call reportPackageFailure,
 * which records a launch point for the package stage.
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
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PackageDownloadCallback;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.utils.ZCacheInfoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The default RVResourceManager implementation, which downloads app packages over http.
 */
public class BasicResourceManager implements RVResourceManager {
    private static final String resourceLogTag = "ResourceManager";

    @Override
    public boolean isAvailable(AppModel appModel) {
        // A null model, null app info or an empty package URL means unavailable.
        if (null == appModel ||
                null == appModel.getAppInfoModel() ||
                TextUtils.isEmpty(appModel.getAppInfoModel().getPackageUrl())
        ) {
            return false;
        }

        Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // The zip is looked up in the app directory under the file name ZCacheInfoUtils derives
        // from the package URL. Only its existence is checked, not its contents.
        File zipFile = new File(ZCacheInfoUtils.appDir(context), ZCacheInfoUtils.getFileName(appModel.getAppInfoModel().getPackageUrl()));
        return zipFile.exists();
    }

    @Override
    public boolean isDownloaded(AppModel appModel) {
        // Being downloaded and being available are the same test here.
        return isAvailable(appModel);
    }

    @Override
    public void downloadApp(final AppModel model, boolean isInStore, final PackageDownloadCallback callback) {
        // The start flow log is sent before any validation, with a null app id when the model is
        // null.
        RVProxy.get(RVMonitor.class).flowLog("START_DOWNLOAD_APP", "http", "Package", model != null ? model.getAppId() : null, null, null);
        // With no callback or no app info, nothing is downloaded and nothing is reported back.
        if (callback == null || model == null || model.getAppInfoModel() == null) {
            return;
        }
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Download", "Start http download app, url = " + model.getAppInfoModel().getPackageUrl());
        // Up to three tries: i takes the values 2, 1 and 0, so the log below counts 1, 2 and 3. A
        // try ends the method as soon as addDownload returns without throwing. Only an exception
        // while queuing moves on to the next try; failures reported later through the download
        // callback are not retried.
        for (int i = 3; --i >= 0; ) {
            final RVTransportService rvTransportService = RVProxy.get(RVTransportService.class);
            RVDownloadRequest request = new RVDownloadRequest();
            request.setDownloadUrl(model.getAppInfoModel().getPackageUrl());
            request.setDownloadDir(ZCacheInfoUtils.appDir(RVProxy.get(RVEnvironmentService.class).getApplicationContext()));

            try {
                RVLogger.d(RVLogger.makeLogTag("TriverRes"), "download basic resource the " + (3 - i) + " time(s).");
                rvTransportService.addDownload(request, new RVDownloadCallback() {
                    @Override
                    public void onPrepare(String url) {
                    }

                    @Override
                    public void onProgress(String url, int progress) {
                    }

                    @Override
                    public void onCancel(String url) {
                        if (callback != null) {
                            RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_APP_FAILED", "cancel", url, model.getAppId(), null, null);
                            // A cancel is reported with error code 0 and the url as the reason.
                            callback.onFailed(model.getAppInfoModel().getPackageUrl(), 0, url);
                            ResourceStatReporter.reportAppStat(model, false, false, "");
                            reportPackageFailure(model);
                        }
                    }

                    @Override
                    public void onFinish(String url) {
                        // The url passed to onFinish is used as the local path of the downloaded
                        // zip.
                        File zipFile = new File(url);
                        FileInputStream fin = null;
                        try {
                            fin = new FileInputStream(zipFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // If the zip cannot be opened, the error is only logged, and the caller's
                        // callback gets neither onFinish nor onFailed.
                        if (fin != null) {
                            // Unzips into the same path getInstallPath returns for this model, and
                            // that path is what the caller receives.
                            String outPath = ZCacheInfoUtils.getAppPath(model.getAppInfoModel().getPackageUrl());
                            ZipUtils.unZip(fin, outPath);
                            if (callback != null) {
                                RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_APP_SUCCESS", "http", "Package", model.getAppId(), null, null);
                                callback.onFinish(outPath);
                                ResourceStatReporter.reportAppStat(model, true, false, "");
                            }
                            // The zip is only marked for deletion when the VM exits. Until then it
                            // stays in the app directory, so isAvailable keeps returning true.
                            zipFile.deleteOnExit();
                        } else {
                            RVLogger.e(resourceLogTag, "download error");
                        }
                    }

                    @Override
                    public void onFailed(String status, int errorCode, String reason) {
                        if (callback != null) {
                            RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_APP_FAILED", String.valueOf(errorCode), reason, model.getAppId(), null, null);
                            callback.onFailed(model.getAppInfoModel().getPackageUrl(), errorCode, reason);
                            ResourceStatReporter.reportAppStat(model, false, false, "");
                            reportPackageFailure(model);
                        }
                    }
                });
                // Returning inside the try still runs the finally block, so the end stage log is
                // sent once per try.
                return;
            } catch (Throwable ex) {
                RVLogger.w(Log.getStackTraceString(ex));
                RVLogger.e(resourceLogTag, "io is wrong");
            } finally {
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Download", "End http download app");
            }
        }
        // Reached only after all three tries threw; it is reported as failure code 1 with a
        // matching flow log and stats.
        if (callback != null) {
            RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_APP_FAILED", "three times over", "Package", model.getAppId(), null, null);
            callback.onFailed(model.getAppInfoModel().getPackageUrl(), 1, "three times over");
            ResourceStatReporter.reportAppStat(model, false, false, "");
            reportPackageFailure(model);
        }
    }

    @Override
    public void deleteDownloadPackage(AppModel model) {
        if (model == null || model.getAppInfoModel() == null) {
            return;
        }
        Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // Clears the app's package through ZCacheInfoUtils. Then each plugin's zip, found by its
        // URL-derived file name in the plugin directory, is deleted.
        ZCacheInfoUtils.clearAppPackage(context, model.getAppInfoModel().getPackageUrl());
        if (model.getAppInfoModel() != null && model.getAppInfoModel().getPlugins() != null) {
            List<PluginModel> pluginModels = model.getAppInfoModel().getPlugins();
            for (int i = 0; i < pluginModels.size(); i++) {
                File zipFile = new File(ZCacheInfoUtils.pluginDir(context), ZCacheInfoUtils.getFileName(pluginModels.get(i).getPackageUrl()));
                FileUtils.delete(zipFile);
                RVLogger.d(RVLogger.makeLogTag("TriverRes"), "deleteDownloadPackage plugin :" + pluginModels.get(i).getAppId());
            }
        }
        RVLogger.d(RVLogger.makeLogTag("TriverRes"), "deleteDownloadPackage main res :" + model.getAppId());
    }

    @Override
    public void installApp(AppModel model, PackageInstallCallback callback) {
        // Uses the same validity test as isAvailable. The failure is reported only when a callback
        // is present.
        if (null == model ||
                null == model.getAppInfoModel() ||
                TextUtils.isEmpty(model.getAppInfoModel().getPackageUrl())
        ) {
            if (callback != null) {
                callback.onResult(false, "cannot get packageUrl");
                RVProxy.get(RVMonitor.class).flowLog("INSTALL_APP_FAILED", "use http cannot get packageUrl", "Package", model != null ? model.getAppId() : null, null, null);
                reportPackageFailure(model);
            }
            return;
        }
        if (callback != null) {
            Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            // Install does no unpacking: success just means the downloaded zip exists. The zip's
            // absolute path is passed as the second argument of onResult in both cases.
            File zipFile = new File(ZCacheInfoUtils.appDir(context), ZCacheInfoUtils.getFileName(model.getAppInfoModel().getPackageUrl()));
            if (zipFile.exists()) {
                RVProxy.get(RVMonitor.class).flowLog("INSTALL_APP_SUCCESS", "use http", "Package", model.getAppId(), null, null);
            } else {
                RVProxy.get(RVMonitor.class).flowLog("INSTALL_APP_FAILED", "use http", "Package", model.getAppId(), null, null);
                reportPackageFailure(model);
            }
            callback.onResult(zipFile.exists(), zipFile.getAbsolutePath());
        }
    }

    /**
     * Records a launch point with stage "package" and status 0.0. With a null model, every field
     * stays null. Any exception while building or committing the point is logged and swallowed, so
     * reporting cannot break the download or install flow.
     */
    private void reportPackageFailure(AppModel model) {
        try {
            String appId = null;
            String version = null;
            String debugVersion = null;
            String templateId = null;
            if (model != null) {
                appId = model.getAppId();
                version = model.getAppVersion();
                debugVersion = model.getAppInfoModel().getDeveloperVersion();
                if (model.getAppInfoModel().getTemplateConfig() != null) {
                    templateId = model.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
            }
            TriverLaunchPointer pointer = TriverLaunchPointer.build().setAppId(appId).setVersion(version)
                    .setDeveloperVersion(debugVersion).setTemplateId(templateId).setStage("package").setStatus(0.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
        } catch (Exception e) {
            RVLogger.w(resourceLogTag, e.getMessage());
        }
    }

    @Override
    public String getInstallPath(AppModel model) {
        // Returns the same unzip destination downloadApp uses; the model must carry app info.
        return ZCacheInfoUtils.getAppPath(model.getAppInfoModel().getPackageUrl());
    }

    @Override
    public void deleteInstallStatus(String appId) {

    }

    @Override
    public String getInstalledAppVersion(String appId) {
        // No installed version is tracked, so the result is always null.
        return null;
    }
}
