/*
 * Exposes three JS APIs for mini-app resource packages. addPkgRes attaches another app's package
 * to the caller's resource context and returns its resource URLs. checkApp reports a package's
 * version and install status, and installApp installs it, downloading it first when needed.
 * addPkgRes shares one FutureTask per resAppId through futureMap, so concurrent calls for the same
 * id run a single update and wait on one result. That task runs updateAndAddPkgRes on the URGENT
 * executor, which picks a forced or async update, waits up to three seconds, then reads URLs via
 * getPackageUrls; a null or URL-less result drops the map entry, while any other result stays
 * cached.
 */
package com.alibaba.ariver.jsapi.resource;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.jsapi.R;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.LangResourceUtil;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.RVTraceUtils;
import com.alibaba.ariver.resource.api.DownloadInstallCallback;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.RVResourceUtils;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.content.ResourcePackagePool;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Resource package jsapis: addPkgRes, checkApp and installApp.
 */
public class ResourceJsApiBridgeExtension implements BridgeExtension {

    /**
     * Log tag passed to every RVLogger call in this class.
     */
    private static final String TAG = "AriverRes:ResourceJsApi";

    /**
     * urls key
     */
    private static final String URLS_KEY = "urls";

    /**
     * future map
     * 每个资源包appId对应一个future，结果为空或urls为空时移除。
     */
    private final Map<String, FutureTask<JSONObject>> futureMap = new HashMap<>();

    /**
     * Blocks its IO thread until the shared update task for resAppId finishes, then wraps the
     * task's JSON as the response; a package already in the caller's context returns success
     * without starting any update.
     */
    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.IO)
    public BridgeResponse addPkgRes(@BindingNode(App.class) App app,
                                    @BindingParam(value = "resAppId", required = true) final String resAppId) {
        // The context is looked up by the calling app's id, so resAppId's package is attached to
        // the caller's context, not to a context of its own.
        final ResourceContext resourceContext = ResourceContextManager.getInstance().get(app.getAppId());
        if (resourceContext.containsPackage(resAppId)) {
            // already contains package
            RVLogger.d(TAG, "addPkgRes but already contains package!");
            return BridgeResponse.SUCCESS;
        }
        // Assigned inside the lock but awaited outside it, so waiting on the result never holds
        // futureMap's monitor and calls for other ids can proceed.
        FutureTask<JSONObject> futureTask;
        // All callers for the same resAppId share one FutureTask, so concurrent addPkgRes calls
        // trigger a single update and all wait on the same result. The map is only read and
        // written under this lock, including when the task removes its own entry from a worker
        // thread.
        synchronized (futureMap) {
            if (null != futureMap.get(resAppId)) {
                futureTask = futureMap.get(resAppId);
            } else {
                // Raw Callable whose call() delegates to updateTask; FutureTask keeps the returned
                // JSON, so every caller holding this task sees the same result object.
                futureTask = new FutureTask<>(new Callable() {
                    @Override
                    public Object call() throws InterruptedException {
                        return updateTask();
                    }

                    // Maps the update outcome to a response: null becomes ERROR_UNKNOWN, a result
                    // with an "error" key is passed through unchanged, a missing or empty urls
                    // array becomes ERROR_URLS_EMPTY, and anything else is returned as is. Only
                    // the null and empty-urls cases remove the map entry, so only those are
                    // retried by the next call.
                    public JSONObject updateTask() throws InterruptedException {
                        final JSONObject updateResult = updateAndAddPkgRes(resAppId, resourceContext);
                        if (updateResult == null) {
                            RVLogger.d(TAG, "updateAndAddPkgRes return null, invalidate futureMap!");
                            synchronized (futureMap) {
                                futureMap.remove(resAppId);
                            }
                            return BridgeResponse.newError(ERROR_UNKNOWN, "unknown error!").get();
                        }
                        // Error results keep their map entry, so later addPkgRes calls for this
                        // resAppId receive the same JSON without a new update.
                        if (updateResult.get("error") != null) {
                            return updateResult;
                        }
                        JSONArray arr = updateResult.getJSONArray(URLS_KEY);
                        // An empty result from a timed-out latch wait ends up here: with no urls
                        // key, arr is null and the caller gets ERROR_URLS_EMPTY.
                        if (null == arr || arr.size() == 0) {
                            RVLogger.d(TAG, "updateAndAddPkgRes return urls empty, invalidate futureMap!");
                            synchronized (futureMap) {
                                futureMap.remove(resAppId);
                            }
                            return BridgeResponse.newError(ERROR_URLS_EMPTY, "urls empty!").get();
                        }
                        return updateResult;
                    }
                });
                // The task is put in the map before it is started, and both happen inside the
                // lock, so its own removal always comes after the put.
                futureMap.put(resAppId, futureTask);
                // Runs on the URGENT executor rather than the calling IO thread, which blocks in
                // get() below; if the task throws, get() rethrows it wrapped and the catch reports
                // ERROR_UNKNOWN.
                ExecutorUtils.execute(ExecutorType.URGENT, futureTask);
            }
        }

        try {
            // get() has no timeout, so how long this blocks depends on the latch wait in
            // updateAndAddPkgRes and on waitForSetup in getPackageUrls.
            JSONObject result = futureTask.get();
            RVLogger.d(TAG, "addPkgRes result: " + result);
            // The brief refresh is pushed to the IDLE executor so it does not delay the response;
            // it is scheduled for error results as well as successes.
            ExecutorUtils.execute(ExecutorType.IDLE, new Runnable() {
                @Override
                public void run() {
                    // update package brief after addPkgRes
                    resourceContext.updatePackageBrief();
                }
            });
            return new BridgeResponse(result);
        } catch (Throwable e) {
            // Covers interruption and the ExecutionException raised when the task itself failed;
            // the exception's message is appended to the error text.
            return BridgeResponse.newError(ERROR_UNKNOWN, "future get exception!" + e.getMessage());
        }
    }

    /**
     * update and addPkgRes
     * 如果本地没有appModel或版本低于配置的最低版本，则强制同步更新，否则异步更新；
     * 最多等待3秒更新结果，然后返回资源包的url列表。
     * @param resAppId
     * @return
     */
    private JSONObject updateAndAddPkgRes(final String resAppId, final ResourceContext resourceContext) throws InterruptedException {
        // The locally cached AppModel decides the update mode: with none cached, the update must
        // be forced.
        AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(AppInfoQuery.make(resAppId));
        boolean needForceUpdate = appModel == null;

        if (appModel != null) {
            // ta config: resAppId -> min version
            JSONObject cfg = RVProxy.get(RVConfigService.class).getConfigJSONObject("ta_addPkgResStricklyMatch");
            // This config maps resAppId to a minimum version; with no config or no entry for this
            // id, an existing AppModel leaves needForceUpdate false. Example: cached 1.0.1 against
            // a configured 1.2.0 compares below zero, so the update is forced and synchronous,
            // while a cached 1.2.0 or higher stays async.
            if (cfg != null) {
                String minVersion = JSONUtils.getString(cfg, resAppId);
                if (!TextUtils.isEmpty(minVersion)) {
                    // if appInfoModel's version less than minVersion, needForceUpdate
                    needForceUpdate = RVResourceUtils.compareVersion(appModel.getAppVersion(), minVersion) < 0;
                    RVLogger.d(TAG, "updateAndAddPkgRes got minVersion from cfg: " + minVersion + ", current: " + appModel.getAppVersion());
                }
            }
        }

        RVLogger.d(TAG, "updateAndAddPkgRes needForceUpdate: " + needForceUpdate);
        final UpdateAppParam updateAppParam = new UpdateAppParam(resAppId, null);
        updateAppParam.setForce(needForceUpdate);
        // The force flag and the mode always agree: SYNC_FORCE when forcing, ASYNC otherwise.
        updateAppParam.setUpdateMode(needForceUpdate ? UpdateMode.SYNC_FORCE : UpdateMode.ASYNC);
        Map<String, String> requestApps = new HashMap<>();
        // Requests only resAppId, with "*" as its version value.
        requestApps.put(resAppId, "*");
        updateAppParam.setRequestApps(requestApps);

        // With no updater for this id, the update is skipped and URLs are read straight from the
        // package pool.
        final IAppUpdater updater = AppUpdaterFactory.createUpdater(resAppId, null);
        final JSONObject result = new JSONObject();
        // Single-count latch released by whichever callback finishes; onSuccess releases it either
        // directly or by falling through to onError.
        final CountDownLatch latch = new CountDownLatch(1);
        if (updater != null) {
            updater.updateApp(updateAppParam, new UpdateAppCallback() {
                @Override
                public void onSuccess(List<AppModel> list) {

                    RVLogger.d(TAG, "updateAndAddPkgRes onSuccess");
                    if (list != null) {
                        for (AppModel pkg : list) {
                            // Success needs the updated list to contain resAppId; a null list or
                            // one without it is rerouted to onError with code "1".
                            if (TextUtils.equals(pkg.getAppId(), resAppId)) {
                                result.putAll(getPackageUrls(resAppId, resourceContext));
                                latch.countDown();
                                return;
                            }
                        }
                    }
                    onError(new UpdateAppException("1", ""));
                }

                @Override
                public void onError(UpdateAppException e) {
                    RVLogger.d(TAG, "updateAndAddPkgRes onError: " + e);
                    // appModel is the local copy read before the update: if one existed, the
                    // already present package's URLs are still returned, while on first install
                    // there is nothing to fall back on, so ERROR_UPDATE_EXCEPTION is returned.
                    if (appModel != null) {
                        // 非首次安装更新失败，仍然返回urls列表
                        result.putAll(getPackageUrls(resAppId, resourceContext));
                    } else {
                        result.putAll(BridgeResponse.newError(ERROR_UPDATE_EXCEPTION, "update exception").get());
                    }
                    latch.countDown();
                }
            });
            // The await outcome is ignored: after three seconds without a callback the still-empty
            // result is returned, and updateTask turns it into ERROR_URLS_EMPTY.
            latch.await(3, TimeUnit.SECONDS);
            return result;
        } else {
            return getPackageUrls(resAppId, resourceContext);
        }
    }

    /**
     * Attaches resAppId's package from the shared pool to resourceContext and returns its keys as
     * {"urls": [...]}; a missing package or one with an empty version yields ERROR_UNKNOWN
     * instead.
     */
    private JSONObject getPackageUrls(final String resAppId, final ResourceContext resourceContext) {
        ResourcePackage resourcePackage = ResourcePackagePool.getInstance().attach(resAppId, resourceContext);
        if (resourcePackage != null) {
            // Waits for package setup first so that version() and keySet() below reflect the
            // loaded content.
            resourcePackage.waitForSetup();
        }
        if (resourcePackage == null || TextUtils.isEmpty(resourcePackage.version())) {
            return BridgeResponse.newError(ERROR_UNKNOWN, "resourcePackage == null").get();
        } else {
            JSONObject resultData = new JSONObject();
            JSONArray arr = new JSONArray();
            // The package's keys are used as its resource URLs, in the order the key set yields
            // them.
            arr.addAll(resourcePackage.keySet());
            resultData.put(URLS_KEY, arr);
            return resultData;
        }
    }

    /**
     * Returns plain JSON instead of a BridgeResponse. Failures set "error" to 2 for an empty
     * appId, ERROR_UNKNOWN without an app info manager, or a message string when no AppModel
     * exists; success holds "version", "pkgstatus" and, when a developer version is set,
     * "package_nick".
     */
    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.IO)
    public JSONObject checkApp(@BindingParam(value = "appId") String appId,
                               @BindingParam(value = "stageCode") String stageCode) {
        JSONObject responseJSON = new JSONObject();

        if (TextUtils.isEmpty(appId)) {
            responseJSON.put("error", 2);
            return responseJSON;
        }

        RVAppInfoManager appInfoManager = RVProxy.get(RVAppInfoManager.class);
        if (appInfoManager == null) {
            responseJSON.put("error", ERROR_UNKNOWN);
            return responseJSON;
        }

        //finally get app model
        AppModel appModel = appInfoManager.getAppModel(AppInfoQuery.make(appId));
        if (appModel == null) {
            responseJSON.put("error", "could not find appModel!");
            return responseJSON;
        }

        String version = appModel.getAppVersion();
        // developer version is returned as package_nick when present
        String packageNick = appModel.getAppInfoModel().getDeveloperVersion();
        if (!TextUtils.isEmpty(packageNick)) {
            responseJSON.put("package_nick", packageNick);
        }

        responseJSON.put("version", version);
        boolean available = RVProxy.get(RVResourceManager.class).isAvailable(appModel);
        // "installed" when the resource manager reports the package as available for this
        // AppModel, otherwise "uninstall".
        responseJSON.put("pkgstatus", available? "installed" : "uninstall");

        return responseJSON;
    }

    /**
     * Replies through the callback rather than a return value; the trace section is closed in
     * finally so it ends even on the early return when the manager is missing.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void installApp(@BindingParam(value = "appId") String appId,
                                          @BindingCallback final BridgeCallback callback) {
        try {
            RVTraceUtils.traceBeginSection("RV_BridgeExtension_installApp_" + appId);
            RVResourceManager appManager = RVProxy.get(RVResourceManager.class);
            if (appManager == null) {
                callback.sendBridgeResponse(new BridgeResponse.Error(ERROR_INSTALL_FAILED, "NXResourceAppManager == null"));
                return;
            }

            doInstallApp(appId, callback);
        } finally {
            RVTraceUtils.traceEndSection("RV_BridgeExtension_installApp_" + appId);
        }
    }

    /**
     * No AppModel gives ERROR_UPDATE_EXCEPTION, an already available package gives success at
     * once, a downloaded one is installed, and otherwise it is downloaded with an install
     * callback.
     */
    private void doInstallApp(final String appId, final BridgeCallback callback) {
        RVResourceManager appManager = RVProxy.get(RVResourceManager.class);
        AppInfoQuery query = AppInfoQuery.make(appId);
        AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(query);
        if (appModel == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(ERROR_UPDATE_EXCEPTION, "NXResourceAppManager == null"));
        } else {
            if (appManager.isAvailable(appModel)) {
                callback.sendBridgeResponse(BridgeResponse.SUCCESS);
                return;
            }

            // Shared by the install-only and download paths; maps the install outcome to success
            // or ERROR_INSTALL_FAILED with a localized message.
            PackageInstallCallback packageInstallCallback = new PackageInstallCallback() {
                @Override
                public void onResult(boolean success, String content) {
                    if (success) {
                        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
                    } else {
                        callback.sendBridgeResponse(
                                new BridgeResponse.Error(ERROR_INSTALL_FAILED,
                                        LangResourceUtil.getString(R.string.ariver_jsapi_install_fail)));
                    }
                }
            };

            // Skips the download when the package is already downloaded.
            if (appManager.isDownloaded(appModel)) {
                appManager.installApp(appModel, packageInstallCallback);
            } else {
                appManager.downloadApp(appModel, true, new DownloadInstallCallback(appModel, true, true, packageInstallCallback) {
                    @Override
                    public void onFailed(String pkgId, int error, String msg) {
                        // The base failure handling still runs before the bridge gets
                        // ERROR_INSTALL_FAILED with the download message appended to the localized
                        // text.
                        super.onFailed(pkgId, error, msg);
                        callback.sendBridgeResponse(
                                new BridgeResponse.Error(ERROR_INSTALL_FAILED,
                                        LangResourceUtil.getString(R.string.ariver_jsapi_download_fail) + msg));
                    }
                });
            }
        }
    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    /**
     * Numeric codes placed in bridge error responses: 10 and 11 come from addPkgRes, while 5 and 6
     * mark update and install failures.
     */
    private static final int ERROR_UNKNOWN = 10;
    private static final int ERROR_URLS_EMPTY = 11;
    private static final int ERROR_CODE_12 = 12;

    private static final int ERROR_UPDATE_EXCEPTION = 5;
    private static final int ERROR_INSTALL_FAILED = 6;

}
