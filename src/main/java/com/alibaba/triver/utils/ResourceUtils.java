/*
 * Resource and package helpers for mini apps: classifying a URL as online, base64 or internal,
 * reading an AppModel or a raw stream from assets, and making sure an app package is installed.
 * ensureAppInstalled looks up the AppModel locally and falls back to a forced synchronous update.
 * It then hands the model to installAppModel, which downloads only when the package is not yet
 * available, and the outcome reaches the caller through the PackageInstallCallback.
 */
package com.alibaba.triver.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.ImageUtil;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.DownloadInstallCallback;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ResourceUtils {

    public enum ResourceType {
        ONLINE,
        BASE64,
        INTERNAL
    }

    public static ResourceType getResourceType(String url, String domain) {
        // The checks run in order, so a URL starting with domain is INTERNAL even if it is
        // http(s), and a URL matching none of them is also INTERNAL.
        if (url.startsWith(domain)) {
            return ResourceType.INTERNAL;
        } else if (url.startsWith("https:") || url.startsWith("http:")) {
            return ResourceType.ONLINE;
        } else if (ImageUtil.isBase64Url(url)) {
            return ResourceType.BASE64;
        } else {
            return ResourceType.INTERNAL;
        }
    }

    public static AppModel parseAppModel(Context context, String appModelPath) {
        // Reads the asset as JSON text and maps it onto AppModel with fastjson.
        String fetchAppModelJson = IOUtils.readAsset(context.getResources(), appModelPath);
        return JSONObject.parseObject(fetchAppModelJson, AppModel.class);
    }

    public static InputStream openAssetStream(Context context, String fileName) throws IOException {
        return context.getAssets().open(fileName);
    }

    public static void ensureAppInstalled(final String appId, String version, boolean cacheEnable, Bundle extras, final PackageInstallCallback cb) {
        AppInfoQuery query = AppInfoQuery.make(appId).version(version);
        if (!cacheEnable) {
            query = query.disableCache();
        }
        AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(query);
        if (appModel == null) {
            // The update requests version "*" rather than the version given to this method;
            // whatever model it returns for appId is the one installed.
            final UpdateAppParam param = new UpdateAppParam(appId, "*");
            param.setForce(true);
            param.setExtras(extras);
            param.setUpdateMode(UpdateMode.SYNC_FORCE);
            IAppUpdater updater = AppUpdaterFactory.createUpdater(appId, null);
            if (updater == null) {
                // Without an updater, the callback receives false with a null message.
                RVLogger.e("AriverRes:ResourceUtils", "cannot find app updater for " + appId + "!!!");
                if (cb != null) {
                    cb.onResult(false, null);
                }
            } else {
                updater.updateApp(param, new UpdateAppCallback() {
                    @Override
                    public void onSuccess(List<AppModel> appInfoModel) {
                        AppModel updatedAppInfo = null;
                        if (appInfoModel != null) {
                            for (AppModel aim : appInfoModel) {
                                // The result list may hold several apps; only the entry with the
                                // same appId is used, and an empty or non-matching list reports
                                // "update no appInfo!".
                                if (TextUtils.equals(appId, aim.getAppId())) {
                                    updatedAppInfo = aim;
                                    break;
                                }
                            }
                        }
                        if (updatedAppInfo == null) {
                            cb.onResult(false, "update no appInfo!");
                            return;
                        }
                        installAppModel(cb, updatedAppInfo);
                    }

                    @Override
                    public void onError(UpdateAppException e) {
                        cb.onResult(false, e.getMessage());
                    }
                });
            }
        } else {
            installAppModel(cb, appModel);
        }
    }

    /**
     * Downloads and installs only when the package is not yet available; otherwise cb is told the
     * package is ready.
     */
    private static void installAppModel(PackageInstallCallback cb, AppModel appModel) {
        RVResourceManager resourceManager = RVProxy.get(RVResourceManager.class);
        boolean available = resourceManager.isAvailable(appModel);
        if (!available) {
            resourceManager.downloadApp(appModel, true,
                    new DownloadInstallCallback(appModel, true,true, cb));
        } else if (cb != null) {
            // On the already-available path, the result string is the package's install path.
            cb.onResult(true, resourceManager.getInstallPath(appModel));
        }
    }
}
