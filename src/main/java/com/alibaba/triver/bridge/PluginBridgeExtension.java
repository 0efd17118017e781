/*
 * Preloads plugins for a running app through two bridge actions. preloadPluginBatch asks an app
 * updater for plugin info by id and version, while preloadPluginPkgBatch takes packed plugin data
 * and checks expiry, relation, signature and parsing before using it. Each action runs its loop
 * off the calling thread and passes every accepted plugin to ensurePluginReady. That method
 * downloads and installs the package when it is not yet available, then attaches it to the app's
 * resource context. Per-plugin outcomes go to a PreloadCallback that each action builds to emit
 * events, and the bridge callback is used only for the early input errors.
 */
package com.alibaba.triver.bridge;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PluginDownloadCallback;
import com.alibaba.ariver.resource.api.PluginInstallCallback;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdatePluginCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdatePluginParam;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.extension.PackageQueryPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.content.ResourcePackagePool;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.report.AppInfoReporter;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.utils.SignUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * 插件本地化扩展
 */
public class PluginBridgeExtension implements BridgeExtension {
    private static final String TAG = "PluginBridge";
    /**
     * Error codes put in the errorId field of per-plugin failure events;
     * ERROR_PLUGIN_INFO_REQUEST_ERROR and ERROR_UNSUPPORTED_RUNTIME are also sent directly through
     * the bridge callback when input or app state is rejected up front.
     */
    public static final int ERROR_PLUGIN_INFO_REQUEST_ERROR = -1;
    public static final String ERROR_PLUGIN_INFO_REQUEST_ERROR_TEXT = "plugin info request error.";
    public static final int ERROR_PLUGIN_DOWNLOAD = -2;
    public static final String ERROR_PLUGIN_DOWNLOAD_TEXT = "plugin download failed";
    public static final int ERROR_PLUGIN_INSTALL = -3;
    public static final String ERROR_PLUGIN_INSTALL_TEXT = "plugin install failed";
    public static final int ERROR_PLUGIN_LOAD = -4;
    public static final String ERROR_PLUGIN_LOAD_TEXT = "plugin package load failed";
    /**
     * Every code from here down is produced only by preloadPluginPkgBatch, one per validation step
     * it runs on each package entry.
     */
    public static final int ERROR_PLUGIN_PRELOAD_EXPIRED = -6;
    public static final int ERROR_UNSUPPORTED_RUNTIME = -7;
    public static final int ERROR_UNKNOWN_RELATION = -8;
    public static final int ERROR_APPID_VERIFY = -9;
    public static final int ERROR_TEMPLATEID_VERIFY = -10;
    public static final int ERROR_EMPTY_PLUGIN_DATA = -11;
    public static final int ERROR_SIGN_VERIFY = -12;
    public static final int ERROR_PLUGIN_PARSE = -13;


    /**
     * Receives exactly one outcome per plugin that reaches a terminal step; startTime is when that
     * plugin's processing began, shared by the whole call in preloadPluginBatch and taken per
     * entry in preloadPluginPkgBatch.
     */
    public interface PreloadCallback {
        void onPluginPreloaded(String pluginId, long startTime);
        void onPluginPreloadFailed(String pluginId, long startTime, int errorId, String errorMessage);
    }

    /**
     * Answers through callback only when the input is empty or has no usable entry; otherwise it
     * returns at once and results arrive later as preloadPluginBatchCallBack events, one per
     * plugin.
     */
    @ActionFilter
    public void preloadPluginBatch(@BindingApiContext final ApiContext apiContext,
                                   @BindingNode(App.class) final App app,
                                   @BindingCallback final BridgeCallback callback,
                                   @BindingParam("pluginInfos") JSONArray pluginInfos) {
        if (pluginInfos == null || pluginInfos.size() == 0) {
            callback.sendBridgeResponse(BridgeResponse.newError(ERROR_PLUGIN_INFO_REQUEST_ERROR, "No plugin info"));
            return;
        }
        // Taken once, so every plugin in this batch measures its time from the bridge call, not
        // from its own update.
        final long startTime = System.currentTimeMillis();
        // The set drops duplicate id and version pairs, so ["a@1","a@1"] yields one pair and one
        // preload.
        final Set<Pair<String, String>> pluginSet = parsePluginInfos(pluginInfos);
        // Reached when every entry was malformed, for example ["a"] or ["a@1@2"], which
        // parsePluginInfos skips.
        if (pluginSet.size() == 0) {
            callback.sendBridgeResponse(BridgeResponse.newError(ERROR_PLUGIN_INFO_REQUEST_ERROR, "No plugin info"));
            return;
        }
        // These events carry no success flag; a failure is told apart only by the presence of
        // errorId and errorMessage in data.
        PreloadCallback preloadCallback = new PreloadCallback() {
            @Override
            public void onPluginPreloaded(String pluginId, long startTime) {
                JSONObject data = new JSONObject();
                data.put("pluginId", pluginId);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", data);
                apiContext.sendEvent("preloadPluginBatchCallBack", jsonObject, null);
            }

            @Override
            public void onPluginPreloadFailed(String pluginId, long startTime, int errorId, String errorMessage) {
                JSONObject data = new JSONObject();
                data.put("pluginId", pluginId);
                data.put("errorId", errorId);
                data.put("errorMessage", errorMessage);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", data);
                apiContext.sendEvent("preloadPluginBatchCallBack", jsonObject, null);
            }
        };
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // One updater, built from the app's id and start parameters, serves every plugin
                // in the loop.
                IAppUpdater appUpdater = AppUpdaterFactory.createUpdater(app.getAppId(), app.getStartParams());
                for (final Pair<String, String> pair : pluginSet) {
                    final String pluginId = pair.first;
                    final String version = pair.second;
                    // Each request ties the plugin id to the host app and pins the version parsed
                    // from the "pluginId@version" entry.
                    UpdatePluginParam updatePluginParam = new UpdatePluginParam(app.getAppId(), pluginId);
                    updatePluginParam.setApp(app);
                    updatePluginParam.setRequiredVersion(version);
                    updatePluginParam.setApiContext(apiContext);
                    appUpdater.updatePlugin(updatePluginParam, new UpdatePluginCallback() {
                        @Override
                        public void onSuccess(PluginModel pluginModel) {
                            // The requested version is stamped onto the returned model before
                            // readiness is checked.
                            pluginModel.setRequireVersion(version);
                            // The event reports the model's own app id, which may differ from the
                            // requested pluginId string.
                            ensurePluginReady(pluginModel.getAppId(), pluginModel, app, startTime, preloadCallback);
                        }

                        @Override
                        public void onError(UpdateAppException exception) {
                            // Every updater error maps to -1 with a fixed message; the exception's
                            // details are not forwarded.
                            notifyFailure(pluginId, startTime, ERROR_PLUGIN_INFO_REQUEST_ERROR, ERROR_PLUGIN_INFO_REQUEST_ERROR_TEXT, preloadCallback);
                        }
                    });
                }
            }
        };
        // Uses the network executor when one is registered with RVProxy, else a new thread, so the
        // caller's thread never waits for updates.
        RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
        if (executorService != null) {
            executorService.getExecutor(ExecutorType.NETWORK).execute(run);
        } else {
            new Thread(run).start();
        }
    }

    /**
     * pluginInfos格式为["pluginId@version"]的list
     */
    private Set<Pair<String, String>> parsePluginInfos(JSONArray pluginInfos) {
        // Non-string entries are ignored, and a string must split on "@" into exactly two parts;
        // String.split drops trailing empty parts, so "a@" is skipped, while "@1" yields a pair
        // with an empty id.
        Set<Pair<String, String>> pairs = new HashSet<>();
        for (Object o : pluginInfos) {
            if (o instanceof String) {
                String[] s = ((String)o).split("@");
                if (s.length == 2) {
                    String pluginId = s[0];
                    String version = s[1];
                    pairs.add(new Pair<>(pluginId, version));
                }
            }
        }
        return pairs;
    }

    /**
     * Makes one plugin usable by the app and reports the outcome once through preloadCallback,
     * under the given pluginId.
     */
    private void ensurePluginReady(String pluginId, PluginModel pluginModel, App app, long startTime, PreloadCallback preloadCallback) {
        final RVPluginResourceManager manager = RVProxy.get(RVPluginResourceManager.class);
        // A null model is reported as a load failure rather than passed to the resource manager.
        if (pluginModel == null) {
            notifyFailure(pluginId, startTime, ERROR_PLUGIN_LOAD, "插件信息为空", preloadCallback);
            return;
        }
        RVLogger.e("PluginBridgeExtension", Thread.currentThread().getId() + " get pluginModel : " + pluginModel.getAppId());
        // When the package is already available locally, download and install are skipped and only
        // the attach step runs.
        if (!manager.isAvailable(Collections.singletonList(pluginModel))) {
            // The latch makes this method synchronous: the download failure, install failure and
            // install success paths each count it down once, releasing the await below.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            manager.downloadPlugins(Collections.singletonList(pluginModel), new PluginDownloadCallback() {
                @Override
                public void onSuccess() {
                    RVLogger.e("PluginBridgeExtension", Thread.currentThread().getId() + " download success : " + pluginModel.getAppId());
                    // Install starts only inside the download success callback, so it always
                    // follows a finished download.
                    manager.installPlugins(Collections.singletonList(pluginModel), new PluginInstallCallback() {
                        @Override
                        public void onSuccess(List<Pair<PluginModel, String>> sucList) {
                            // A finished install is not enough; the package must also be built and
                            // attached, or the plugin is reported as a load failure.
                            if (attachPluginPackage(pluginModel, app)) {
                                RVLogger.e("PluginBridgeExtension", Thread.currentThread().getId() + " install success pluginModel : " + pluginModel.getAppId());
                                notifySuccess(pluginId, startTime, preloadCallback);
                            } else {
                                notifyFailure(pluginId, startTime, ERROR_PLUGIN_LOAD, ERROR_PLUGIN_LOAD_TEXT, preloadCallback);
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onSingleFailed(PluginModel pluginModel, int errorId, String errorMessage) {
                        }

                        @Override
                        public void onFailed(int errorId, String errorMessage) {
                            notifyFailure(pluginId, startTime, ERROR_PLUGIN_INSTALL, ERROR_PLUGIN_INSTALL_TEXT, preloadCallback);
                            countDownLatch.countDown();
                        }
                    });
                }
                @Override
                public void onSingleFailed(PluginModel pluginModel, int errorId, String errorMessage) {
                }

                @Override
                public void onFailed(int errorId, String errorMessage) {
                    notifyFailure(pluginId, startTime, ERROR_PLUGIN_DOWNLOAD, ERROR_PLUGIN_DOWNLOAD_TEXT, preloadCallback);
                    countDownLatch.countDown();
                }
            });
            try {
                // Blocks the current thread until the callbacks finish; an interrupt ends the wait
                // early, prints the stack trace and returns.
                countDownLatch.await();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        } else {
            // Same attach-and-report step as after a fresh install, run at once on this thread.
            if (attachPluginPackage(pluginModel, app)) {
                notifySuccess(pluginId, startTime, preloadCallback);
            } else {
                notifyFailure(pluginId, startTime, ERROR_PLUGIN_LOAD, ERROR_PLUGIN_LOAD_TEXT, preloadCallback);
            }
        }
    }

    /**
     * Builds the plugin's resource package through the PackageQueryPoint bound to the app and
     * registers it; returns false only when no package could be created.
     */
    private boolean attachPluginPackage(PluginModel pluginModel, App app) {
        // The context is looked up by the host app's id, so the plugin's resources attach to that
        // app.
        ResourceContext resourceContext = ResourceContextManager.getInstance().get(app.getAppId());
        PackageQueryPoint packageQueryPoint = ExtensionPoint.as(PackageQueryPoint.class).node(app).create();
        boolean success = false;
        ResourcePackage resourcePackage;
        resourcePackage = packageQueryPoint.createPluginPackage(pluginModel, resourceContext);
        if (resourcePackage != null) {
            // The package goes into the shared pool, while the app's context is given only the
            // plugin's app id, not the package object.
            ResourcePackagePool.getInstance().attach(resourcePackage);
            resourceContext.attachResourcePackage(pluginModel.getAppId());
            success = true;
        }
        return success;
    }

    /**
     * Null-tolerant, so a missing callback turns reporting into a no-op instead of a crash.
     */
    private void notifySuccess(String pluginId, long startTime, PreloadCallback preloadCallback){
        if (preloadCallback != null) {
            preloadCallback.onPluginPreloaded(pluginId, startTime);
        }
    }

    /**
     * Forwards the error code and message unchanged to the callback when one is present.
     */
    private void notifyFailure(String pluginId, long startTime, int errorId, String errorMessage, PreloadCallback preloadCallback){
        if (preloadCallback != null) {
            preloadCallback.onPluginPreloadFailed(pluginId, startTime, errorId ,errorMessage);
        }
    }

    /**
     * Each pluginPkgInfos entry is a JSON object with appId, pluginData, validTime, relationType,
     * relationId and, unless signing is skipped, signMap; results arrive as
     * preloadPluginPkgBatchCallBack events.
     */
    @ActionFilter
    public void preloadPluginPkgBatch(@BindingApiContext final ApiContext apiContext,
                                      @BindingNode(App.class) final App app,
                                      @BindingCallback final BridgeCallback callback,
                                      @BindingParam("pluginPkgInfos") JSONArray pluginPkgInfos) {
        if (pluginPkgInfos == null || pluginPkgInfos.size() == 0) {
            callback.sendBridgeResponse(BridgeResponse.newError(ERROR_PLUGIN_INFO_REQUEST_ERROR, "No plugin info"));
            return;
        }
        // These early checks answer through the bridge callback, because no per-plugin event
        // stream exists yet.
        if (app == null) {
            callback.sendBridgeResponse(BridgeResponse.newError(ERROR_UNSUPPORTED_RUNTIME, "Your app is not running!"));
            return;
        }
        final String appId = app.getAppId();
        if (TextUtils.isEmpty(appId)) {
            callback.sendBridgeResponse(BridgeResponse.newError(ERROR_UNSUPPORTED_RUNTIME, "Your app is not running？"));
            return;
        }
        // Unlike the other action, events carry an explicit success flag, and each outcome is also
        // reported to AppInfoReporter with the host app id.
        PreloadCallback preloadCallback = new PreloadCallback() {
            @Override
            public void onPluginPreloaded(String pluginId, long startTime) {
                JSONObject data = new JSONObject();
                data.put("pluginId", pluginId);
                data.put("success", true);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", data);
                apiContext.sendEvent("preloadPluginPkgBatchCallBack", jsonObject, null);

                AppInfoReporter.reportPluginPreloadSuccess(appId, pluginId, startTime);
            }

            @Override
            public void onPluginPreloadFailed(String pluginId, long startTime, int errorId, String errorMessage) {
                JSONObject data = new JSONObject();
                data.put("pluginId", pluginId);
                data.put("success", false);
                data.put("errorId", errorId);
                data.put("errorMessage", errorMessage);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", data);
                apiContext.sendEvent("preloadPluginPkgBatchCallBack", jsonObject, null);

                // The int error code is turned into a string for the reporter.
                AppInfoReporter.reportPluginPreloadFailure(appId, pluginId, startTime, errorId + "", errorMessage);
            }
        };

        // Copied to a final local so the Runnable below can capture the array.
        final JSONArray real = pluginPkgInfos;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Declared outside the loop, so they keep values between entries; a non-object
                // entry is reported under "undefine" when it comes first, else under the previous
                // entry's appId.
                String pkgId = "undefine";
                String templateId = "undefine";
                for (Object pkg : real) {
                    // Taken per entry, so each plugin's reported duration starts when its own
                    // checks begin.
                    final long startTime = System.currentTimeMillis();
                    if (pkg instanceof JSONObject) {
                        JSONObject pluginPkgJson = (JSONObject) pkg;
                        pkgId = pluginPkgJson.getString("appId");
                        String pluginCompressInfo = pluginPkgJson.getString("pluginData");
                        //前置步骤1 检验插件信息是否有效
                        if (TextUtils.isEmpty(pluginCompressInfo)) {
                            RVLogger.e(TAG, "plugin " + pkgId + " 插件信息为空" + pluginPkgJson.toJSONString());
                            notifyFailure(pkgId, startTime, ERROR_EMPTY_PLUGIN_DATA, "插件信息为空", preloadCallback);
                            continue;
                        }
                        //前置步骤2 校验时间有效性
                        long validTime = pluginPkgJson.getLongValue("validTime");
                        // validTime is compared as epoch milliseconds; getLongValue yields 0 when
                        // the key is missing, so an entry without validTime always counts as
                        // expired.
                        if (validTime < System.currentTimeMillis()) {
                            RVLogger.e(TAG, "plugin " + pkgId + " 插件信息已过期:" + pluginPkgJson.toJSONString());
                            notifyFailure(pkgId, startTime, ERROR_PLUGIN_PRELOAD_EXPIRED, "插件信息已过期", preloadCallback);
                            continue;
                        }
                        //前置步骤3 校验appid是否和当前小程序一致
                        String relationType = pluginPkgJson.getString("relationType");
                        String relationId = pluginPkgJson.getString("relationId");
                        // relationType decides which id relationId must equal: "app" checks the
                        // running app's id, "template" checks the app's template id, and any other
                        // value, including null, fails with -8.
                        if ("app".equals(relationType)) {
                            if (!TextUtils.equals(appId, relationId)) {
                                RVLogger.e(TAG, "plugin " + pkgId + " relationId is " + relationId);
                                notifyFailure(pkgId, startTime, ERROR_APPID_VERIFY, "appId校验失败", preloadCallback);
                                continue;
                            }
                        } else if ("template".equals(relationType)) {
                            // When the app has no AppModel or template config, templateId keeps
                            // its prior value, so the check compares relationId against that.
                            AppModel appModel = app.getData(AppModel.class);
                            if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                                templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                            }
                            if (!TextUtils.equals(templateId, relationId)) {
                                RVLogger.e(TAG, "plugin " + pkgId + " relationId is " + relationId);
                                notifyFailure(pkgId, startTime, ERROR_TEMPLATEID_VERIFY, "templateId校验失败", preloadCallback);
                                continue;
                            }
                        } else {
                            RVLogger.e(TAG, "plugin " + pkgId + " relationType is " + relationType);
                            notifyFailure(pkgId, startTime, ERROR_UNKNOWN_RELATION, "未知的relationType", preloadCallback);
                            continue;
                        }
                        //前置步骤4 验签
                        if (!skipPluginSign()) {
                            // The signature must sit at signMap.triver, use signMethod "aes128"
                            // and have a non-empty sign; any missing piece fails with -12.
                            JSONObject signJson = pluginPkgJson.getJSONObject("signMap");
                            if (signJson == null) {
                                RVLogger.e(TAG, "plugin " + pkgId + " 未找到签名信息");
                                notifyFailure(pkgId, startTime, ERROR_SIGN_VERIFY, "未找到签名信息", preloadCallback);
                                continue;
                            }
                            JSONObject signTriver = signJson.getJSONObject("triver");
                            if (signTriver == null) {
                                RVLogger.e(TAG, "plugin " + pkgId + " 未找到签名信息");
                                notifyFailure(pkgId, startTime, ERROR_SIGN_VERIFY, "未找到签名信息", preloadCallback);
                                continue;
                            }
                            String signMethod = signTriver.getString("signMethod");
                            if (!"aes128".equals(signMethod)) {
                                RVLogger.e(TAG, "plugin " + pkgId + " 不能识别的签名类型");
                                notifyFailure(pkgId, startTime, ERROR_SIGN_VERIFY, "不能识别的签名类型", preloadCallback);
                                continue;
                            }
                            String sign = signTriver.getString("sign");
                            if (TextUtils.isEmpty(sign)) {
                                RVLogger.e(TAG, "plugin " + pkgId + " 未找到签名信息");
                                notifyFailure(pkgId, startTime, ERROR_SIGN_VERIFY, "未找到签名信息", preloadCallback);
                                continue;
                            }
                            // The signed content is every top-level key except signMap, ordered by
                            // SignUtils.sortKeys and written as "key=value" using each value's
                            // string form; removing from the key set view also drops signMap from
                            // pluginPkgJson itself.
                            Set<String> keys = pluginPkgJson.keySet();
                            keys.remove("signMap"); //签名信息不参与
                            List<String> sortKeys = SignUtils.sortKeys(keys);
                            List<String> signContent = new ArrayList<>();
                            for (String key : sortKeys) {
                                signContent.add(key + "=" + pluginPkgJson.get(key));
                            }
                            String calculatSignStr = SignUtils.sign(signContent);
                            // The computed string must equal the supplied sign exactly.
                            if (!TextUtils.equals(sign, calculatSignStr)) {
                                RVLogger.e(TAG, "plugin " + pkgId + " 签名校验失败");
                                notifyFailure(pkgId, startTime, ERROR_SIGN_VERIFY, "签名校验失败", preloadCallback);
                                continue;
                            }
                        } else {
                            RVLogger.d(TAG, "plugin " + pkgId + " skip sign checking!");
                        }
                        //获取插件信息，后续用于更新插件包信息
                        PluginModel pluginModel = null;
                        try {
                            // pluginData must be Base64 without line wrapping over UTF-8 JSON for
                            // a PluginModel; a decode or parse error is caught and leaves the
                            // model null.
                            byte[] bytes = Base64.decode(pluginCompressInfo, Base64.NO_WRAP);
                            if (bytes != null && bytes.length > 0) {
                                pluginModel = JSON.parseObject(new String(bytes, "utf-8"), PluginModel.class);
                            }
                        } catch (Exception e) {
                            RVLogger.e(TAG, "plugin " + pkgId + " 插件对象解析失败");
                        }
                        // Empty decoded bytes, a parse exception and a JSON null all end here as a
                        // parse failure.
                        if (pluginModel == null) {
                            notifyFailure(pkgId, startTime, ERROR_PLUGIN_PARSE, "插件信息解析失败", preloadCallback);
                            continue;
                        }
                        // The model is saved before download or install, so it is stored even if
                        // the later steps fail.
                        PluginInfoCenter.savePluginInfo(pluginModel);
                        // Outcomes are reported under the entry's appId rather than the decoded
                        // model's id.
                        ensurePluginReady(pkgId, pluginModel, app, startTime, preloadCallback);
                    } else {
                        // Entries that are not JSON objects fail with -1 and the loop moves on.
                        notifyFailure(pkgId, startTime, ERROR_PLUGIN_INFO_REQUEST_ERROR, "本地化插件信息异常", preloadCallback);
                    }
                }
            }
        };
        RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
        if (executorService != null) {
            executorService.getExecutor(ExecutorType.NETWORK).execute(run);
        } else {
            new Thread(run).start();
        }
    }

    /**
     * Returns true only when the "triver_common_config" group holds skipPluginSign set exactly to
     * "true"; a missing group, a missing or empty key or any other value keeps signature checks
     * on.
     */
    public static boolean skipPluginSign() {
        boolean skipSign = false;
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configs != null) {
            String skipSignStr = configs.get("skipPluginSign");
            if (!TextUtils.isEmpty(skipSignStr)) {
                skipSign = "true".equals(skipSignStr);
            }
        }
        return skipSign;
    }

    @Override
    public Permission permit() {
        // Returning null sets no Permission for these actions.
        return null;
    }

    /**
     * No setup or teardown is needed, since the extension keeps no state between calls.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
