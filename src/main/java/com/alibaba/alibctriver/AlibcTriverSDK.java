/*
 * Wraps the Triver engine start-up and adds dynamic-plugin preloading driven by remote config.
 * init gives TriverSDK an initializer that installs the logger proxy, runs initTbLive and
 * registers the template data preload job. On success it forwards to the caller's callback and
 * then registers a worker listener. That listener preloads plugins either when a worker is
 * created, using the page's suite config filtered by a whitelist, or when a worker gets an app
 * node, using the app's own plugin list. Each gate reads the mini config JSON from
 * AlibcConfigService, parseSuites and parseDynamicPlugins turn suite config into plugin JSON, and
 * openApp forwards to TriverSDK.
 */
package com.alibaba.alibctriver;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.FuncDO;
import com.alibaba.alibcprotocol.route.model.MiscDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.alibcprotocol.route.model.PluginDO;
import com.alibaba.alibcprotocol.route.model.SuiteDO;
import com.alibaba.alibctriver.api.AlibcTriverLiveProxy;
import com.alibaba.alibctriver.preload.SuiteTemplateDataPreload;
import com.alibaba.alibctriver.proxy.AlibcTriverLogger;
import com.alibaba.alibctriver.utils.PreloadUtils;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.open.TriverSDK;
import com.alibaba.triver.triver_worker.v8worker.listener.WorkerListenerRegistry;
import com.alibaba.triver.utils.ZCacheInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 入口类
 */
public class AlibcTriverSDK {
    /**
     * 初始化回调
     */
    public interface InitCallback {
        /**
         * Called from TriverSDK's success callback, before the worker listener is registered.
         */
        void onSuccess();

        /**
         * Receives the code and message from TriverSDK's onFail unchanged.
         */
        void onFailure(String code, String msg);
    }

    private static final String TAG = "TriverSDK";

    /**
     * Keys into the mini config JSON: the common section, its per-phase switches that must read
     * "true", and top-level arrays naming whitelisted plugin ids and allowed app keys.
     */
    private static final String TRIVER_COMMON_CONFIG = "triver_common_config";
    private static final String OPEN_PRELOAD = "openPreload";
    private static final String PRELOAD_DYNAMIC_PLUGIN_BAS = "preloadDynamicPluginBeforeAppStart";
    private static final String PRELOAD_DYNAMIC_PLUGIN_AAS = "preloadDynamicPluginAfterAppStart";
    private static final String PRELOAD_PLUGINS = "preload_plugins";
    private static final String PRELOAD_APPKEY = "preload_appkey";

    /**
     * The callback must be non-null, since both outcomes call it directly.
     */
    public static void init(Application application, final InitCallback callback) {

        TriverSDK.init(application, new TriverSDK.a() {
            @Override
            public void a(Context context) {
                // The logger proxy is installed before super.a runs, so that call already logs
                // through AlibcTriverLogger.
                RVProxy.set(RVLogger.Proxy.class, new AlibcTriverLogger());
                super.a(context);
            }

            @Override
            public void d(Context context) {
                // This override does not call super.d; its only work is initTbLive.
                AlibcTriverSDK.initTbLive();
            }

            @Override
            public void b(Context context) {
                // super.b runs first, then the suite template data preload job is registered.
                super.b(context);
                AlibcTriverSDK.initPreload();
            }

        }, new TriverSDK.InitResultCallback() {
            @Override
            public void onSuccess() {
                // The caller hears of success before the worker listener is registered.
                callback.onSuccess();
                //注册worker回调
                WorkerListenerRegistry.register(new WorkerListenerRegistry.WorkerListener() {
                    @Override
                    public void onWorkerCreated(final Worker worker) {
                        //动态插件优化
                        if (PreloadUtils.isAppKeyAllowed(PRELOAD_APPKEY)) {
                            try {
                                JSONObject mini = PreloadUtils.getMiniConfig();
                                if (null != mini) {
                                    JSONObject config = mini.getJSONObject(TRIVER_COMMON_CONFIG);
                                    if (null != config && "true".equals(String.valueOf(config.get(OPEN_PRELOAD)))) {
                                        executeBeforePluginLoad(worker);
                                    }
                                }
                            } catch (Exception e) {
                                // Config parse errors are logged and swallowed instead of being
                                // thrown to the worker.
                                AlibcLogger.e(TAG, "data parse exception: " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onWorkerNode(Worker worker, Node node) {
                        //动态插件优化
                        if (openDynamicPluginPreload(PRELOAD_DYNAMIC_PLUGIN_AAS)) {
                            executeAfterPluginLoad(worker, node);
                        }
                    }
                });
            }


            @Override
            public void onFail(String code, String msg) {
                callback.onFailure(code, msg);
            }

        });
    }

    /**
     * Preloads whitelisted dynamic plugins named in the current page's suites. For each one it
     * resolves plugin info for any version ("*"), reads the plugin's tar from its ZCache path into
     * the PreloadUtils cache on this thread, then posts loadPlugin to the worker's handler, so the
     * cache is filled before the load runs. Plugins missing from the whitelist or from
     * PluginInfoCenter are skipped.
     */
    private static void executeBeforePluginLoad(final Worker worker) {
        if (null == worker || !openDynamicPluginPreload(PRELOAD_DYNAMIC_PLUGIN_BAS)) {
            return;
        }
        try {
            PageDO pageDO = AlibcConfigService.getInstance().getPage();
            final List<String> preloadPlugins = getPreloadPlugins();
            if (null != pageDO) {
                List<SuiteDO> suiteDOs = pageDO.getSuites();
                // Yields one object per miniapp_plugin func; an object without pluginId gives null
                // from getString, and the whitelist test then skips it.
                JSONArray plugins = parseDynamicPlugins(suiteDOs);
                for (int i = 0; i < plugins.size(); i++) {
                    JSONObject pluginObj = (JSONObject) plugins.get(i);
                    final String pluginId = pluginObj.getString("pluginId");
                    if (preloadPlugins.contains(pluginId)) {
                        final PluginModel pm = PluginInfoCenter.getPluginInfo(pluginId, "*");
                        if (null != pm) {
                            PreloadUtils.loadPluginPackages(pluginId, ZCacheInfoUtils.getPluginPath(pm.getPackageUrl()));
                            if (preloadPlugins.contains(pluginId)) {
                                worker.getWorkerHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        worker.loadPlugin(pluginId);
                                    }
                                });
                            }
                        }
                    }

                }
            }
        } catch (Throwable e) {
            // Throwable is caught, so a failed preload, errors included, is only logged.
            AlibcLogger.e(TAG, "execute preload dynamic plugin before app start exception: " + e.getMessage());
        }
    }

    /**
     * Loads every plugin listed in the started app's info model into the worker. The node is
     * treated as an App, and nothing is posted when the AppModel, its info model or the plugin
     * list is missing or empty.
     */
    private static void executeAfterPluginLoad(final Worker worker, Node node) {
        if (null == node) {
            return;
        }
        App app = (App) node;
        try {
            AppModel am = app.getData(AppModel.class);
            if (null != am) {
                List<PluginModel> pluginModels = null;
                if (null != am.getAppInfoModel() && null != am.getAppInfoModel().getPlugins() && am.getAppInfoModel().getPlugins().size() > 0) {
                    pluginModels = am.getAppInfoModel().getPlugins();
                }
                if (null != worker && null != pluginModels && !pluginModels.isEmpty()) {
                    final List<PluginModel> finalPluginModels = pluginModels;
                    // Start params are set on the worker before any load is posted, so each posted
                    // loadPlugin runs with them already in place.
                    worker.setStartupParams(app.getStartParams());
                    for (final PluginModel plugin : finalPluginModels) {
                        // One task per plugin, posted in list order to the worker's handler; each
                        // loads by the plugin's appId.
                        worker.getWorkerHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                worker.loadPlugin(plugin.getAppId());
                            }
                        });
                    }
                }
            }
        } catch (Throwable e) {
            AlibcLogger.e(TAG, "execute preload dynamic plugin after app start exception: " + e.getMessage());
        }
    }

    /**
     * Resolves the AlibcTriverLiveProxy implementation registered with RVProxy and delegates to
     * it.
     */
    public static void initTbLive() {
        final AlibcTriverLiveProxy alibcTriverLiveProxy = RVProxy.get(AlibcTriverLiveProxy.class);
        alibcTriverLiveProxy.initTbLive();
    }

    public static void initPreload() {
        // Registers SuiteTemplateDataPreload to run at the scheduler's data-prefetch point.
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.DATA_PREFETCH, SuiteTemplateDataPreload.class);
    }

    /**
     * True only when the config has a misc section whose mini config has a common section where
     * the given key reads "true"; a missing config, misc or common section returns false.
     */
    private static boolean openDynamicPluginPreload(String openPointName) {
        ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
        if (null != configDO) {
            MiscDO miscDO = configDO.getMisc();
            if (null != miscDO) {
                JSONObject mini = miscDO.getMiniConfJson();
                JSONObject config = mini.getJSONObject(TRIVER_COMMON_CONFIG);
                if (null == config) {
                    return false;
                }
                return "true".equals(config.getString(openPointName));
            }
        }
        return false;
    }

    /**
     * Returns the PRELOAD_PLUGINS array with each entry passed through String.valueOf; the list is
     * empty when config or misc is absent.
     */
    private static List<String> getPreloadPlugins() {
        ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
        List<String> preloadPlugins = new ArrayList<String>();
        if (null != configDO) {
            MiscDO miscDO = configDO.getMisc();
            if (null != miscDO) {
                JSONObject mini = miscDO.getMiniConfJson();
                JSONArray arr = mini.getJSONArray(PRELOAD_PLUGINS);
                for (int i = 0; i < arr.size(); i++) {
                    preloadPlugins.add(String.valueOf(arr.get(i)));
                }
            }
        }
        return preloadPlugins;
    }

    /**
     * 预加载小程序包
     * @param suiteList 套件列表
     */
    public static void preloadResource(Context context, List<SuiteDO> suiteList) {
        // Hands TriverSDK the app-id-to-plugins object built by parseSuites.
        TriverSDK.preloadResource(context, parseSuites(suiteList));
    }

    /**
     * Groups suite funcs by the app id parsed from each func's baseUrl; a null or empty list gives
     * an empty object. A miniapp func with appType "1" only ensures an empty array for its app,
     * while a miniapp_plugin func appends {pluginId, requireVersion} for its own appId and for
     * each dynamic plugin that has an id. Example: two plugin funcs whose baseUrls resolve to app
     * A, carrying p1 and p2, give {A: [{pluginId: p1}, {pluginId: p2}]} with versions; duplicates
     * are kept.
     */
    public static JSONObject parseSuites(List<SuiteDO> suiteList) {
        JSONObject jsonObject = new JSONObject();
        if (null == suiteList || suiteList.size() <= 0) {
            return jsonObject;
        }
        for (SuiteDO suiteDO : suiteList) {
            List<FuncDO> funcDOList = suiteDO.getFuncs();
            if (null != funcDOList && funcDOList.size() > 0) {
                for (FuncDO funcDO : funcDOList) {
                    String type = funcDO.getType();
                    String appType = funcDO.getAppType();
                    String baseUrl = funcDO.getBaseUrl();
                    if ("miniapp".equals(type) && "1".equals(appType)) {
                        String appId = TRiverUtils.getAppId(Uri.parse(baseUrl));
                        // An existing array is kept, so funcs sharing an app id accumulate into
                        // it.
                        if (!jsonObject.containsKey(appId)) {
                            jsonObject.put(appId, new JSONArray());
                        }
                    } else if ("miniapp_plugin".equals(type)) {
                        String appId = TRiverUtils.getAppId(Uri.parse(baseUrl));
                        if (!jsonObject.containsKey(appId)) {
                            jsonObject.put(appId, new JSONArray());
                        }
                        JSONArray pluginArray = jsonObject.getJSONArray(appId);
                        JSONObject pluginObj = new JSONObject();
                        // A func without its own plugin id still contributes its dynamic plugins.
                        if (!TextUtils.isEmpty(funcDO.getAppId())) {
                            pluginObj.put("pluginId", funcDO.getAppId());
                            pluginObj.put("requireVersion", funcDO.getVersion());
                            pluginArray.add(pluginObj);
                        }
                        if (null != funcDO.getDynamicPlugins() && !funcDO.getDynamicPlugins().isEmpty()) {
                            for (PluginDO pluginDO : funcDO.getDynamicPlugins()) {
                                pluginObj = new JSONObject();
                                if (!TextUtils.isEmpty(pluginDO.getAppId())) {
                                    pluginObj.put("pluginId", pluginDO.getAppId());
                                    pluginObj.put("requireVersion", pluginDO.getVersion());
                                    pluginArray.add(pluginObj);
                                }
                            }
                        }
                    }
                }
            }
        }
        return jsonObject;
    }

    /**
     * Builds a flat array with one object per miniapp_plugin func across all suites, with no
     * grouping and no de-duplication. pluginId and requireVersion are set only when non-empty, and
     * a func's dynamic plugins are not included. A null or empty list gives an empty array.
     */
    public static JSONArray parseDynamicPlugins(List<SuiteDO> suiteList) {
        JSONArray pluginArray = new JSONArray();
        if (null == suiteList || suiteList.size() <= 0) {
            return pluginArray;
        }
        for (SuiteDO suiteDO : suiteList) {
            List<FuncDO> funcDOList = suiteDO.getFuncs();
            for (FuncDO funcDO : funcDOList) {
                if (funcDOList.size() > 0 && "miniapp_plugin".equals(funcDO.getType())) {
                    String pluginId = funcDO.getAppId();
                    String requireVersion = funcDO.getVersion();
                    JSONObject pluginObj = new JSONObject();
                    if (!TextUtils.isEmpty(pluginId)) {
                        pluginObj.put("pluginId", pluginId);
                    }
                    if (!TextUtils.isEmpty(requireVersion)) {
                        pluginObj.put("requireVersion", requireVersion);
                    }
                    pluginArray.add(pluginObj);
                }
            }
        }
        return pluginArray;
    }

    /**
     * 小程序的入口
     *
     * @param context 上下文
     * @param uri     小程序打开的uri
     * @param params  小程序传入的额外参数
     */
    public static void openApp(final Context context, final Uri uri, final Bundle params) {
        // Forwards unchanged to TriverSDK.openApp.
        TriverSDK.openApp(context, uri, params);
    }

    /**
     * 小程序的入口
     *
     * @param context 上下文
     * @param uri     小程序打开的uri
     * @param params  小程序传入的额外参数
     */
    public static void openApp(final Context context, final Uri uri, final Bundle params, TriverSDK.a initializer) {
        // Same as the three-argument form, but passes the caller's initializer through to
        // TriverSDK.
        TriverSDK.openApp(context, uri, params, initializer);
    }
}
