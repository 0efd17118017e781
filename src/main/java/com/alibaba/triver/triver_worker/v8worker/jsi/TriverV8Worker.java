/*
 * Extends V8Worker with Triver behaviour. Lifecycle hooks call the superclass first, then write
 * trace events and add launch monitor points that are stored once each. Factory overrides supply
 * TRJsApiHandler and WorkerResourceLoader bound to the current App, and c(App) passes a newly
 * bound App on to i() and h(). It also reports an error when a named script arrives empty, builds
 * worker and plugin URLs, can run prefetch.js once rendering is flagged ready, and keeps a script
 * cache plus preload fields.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.ariver.v8worker.g;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TraceLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class TriverV8Worker extends V8Worker {
    /**
     * Keeps z() from injecting the client-extend config more than once per worker.
     */
    private boolean clientExtendInjected = false;
    protected String preloadContext;

    @Override
    public String b() {
        return super.b();
    }

    /**
     * Left empty, so the superclass bridge-ready logic runs only when notifyJsBridgeReady is
     * called explicitly.
     */
    @Override
    public void onAlipayJSBridgeReady() {
        //ignore
    }

    public void notifyJsBridgeReady() {
        super.onAlipayJSBridgeReady();
    }

    /**
     * Written only by setRenderReadyFlag and read by preloadWorkerCode; volatile makes a write on
     * one thread visible to a reader on another.
     */
    private volatile boolean renderReady = false;

    /**
     * 脚本缓存
     */
    private Map<String, String> scriptCache = new ConcurrentHashMap<>();

    /**
     * Only stored and returned; nothing in this class branches on it.
     */
    private int loadStage = 0;

    /**
     * Null while the worker is unbound; set by the constructor and by c(App), and passed to the
     * monitor and trace utilities by every hook.
     */
    private App app;

    public TriverV8Worker(App app, String url, List<PluginModel> plugins, HandlerThread handlerThread, CountDownLatch messageLoopReadyLatch) {
        super(app, url, plugins, handlerThread, messageLoopReadyLatch);
        this.app = app;
    }

    @Override
    protected void z() {
        super.z();
        if (!clientExtendInjected) {
            a(FileUtils.getClientExtendConfig(), "Inject CLIENT_EXTEND_CONFIG", m());
            clientExtendInjected = true;
        }
    }

    @Override
    protected void C() {
        super.C();
        TraceLogger.eventLogWithApp("Triver/Runtime/Worker", "LOAD_INDEX_JS", TRiverUtils.getSessionId(app), app, null);
        LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
        // A point is added only if the key is absent, so a repeated hook keeps its first entry.
        if (monitorData != null && !monitorData.containsKey("workerAppLoaded")) {
            monitorData.addPoint("workerAppLoaded");
        }
    }

    @Override
    protected void A() {
        super.A();
        JSONObject jsParams = new JSONObject();
        if (app == null) {
            jsParams.put("workerPreloadCtx", preloadContext);
        }
        TraceLogger.eventLogWithApp("Triver/Runtime/Worker", "LOAD_APPX", TRiverUtils.getSessionId(app), app, null);
        LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (monitorData != null && !monitorData.containsKey("workerAppxLoaded")) {
            monitorData.addPoint("workerAppxLoaded");
        }
    }

    @Override
    protected void D() {
        super.D();
        // D through H follow the same pattern, adding afterAppExecute0 through afterAppExecute4 in
        // that order.
        LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (monitorData != null && !monitorData.containsKey("afterAppExecute0")) {
            monitorData.addPoint("afterAppExecute0");
        }
    }

    @Override
    protected void E() {
        super.E();
        LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (monitorData != null && !monitorData.containsKey("afterAppExecute1")) {
            monitorData.addPoint("afterAppExecute1");
        }
    }

    @Override
    protected void F() {
        super.F();
        LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (monitorData != null && !monitorData.containsKey("afterAppExecute2")) {
            monitorData.addPoint("afterAppExecute2");
        }
    }

    @Override
    protected void G() {
        super.G();
        LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (monitorData != null && !monitorData.containsKey("afterAppExecute3")) {
            monitorData.addPoint("afterAppExecute3");
        }
    }

    @Override
    protected void H() {
        super.H();
        LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (monitorData != null && !monitorData.containsKey("afterAppExecute4")) {
            monitorData.addPoint("afterAppExecute4");
        }
    }

    @Override
    protected void B() {
        super.B();
        TraceLogger.eventLogWithApp("Triver/Runtime/Worker", "LOAD_PLUGIN_JS", TRiverUtils.getSessionId(app), app, null);
        LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (monitorData != null && !monitorData.containsKey("workerPluginLoaded")) {
            monitorData.addPoint("workerPluginLoaded");
        }
    }

    @Override
    public void setRenderReady() {
        // Adds only the monitor point; the renderReady field is changed solely by
        // setRenderReadyFlag.
        super.setRenderReady();
        LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (monitorData != null && !monitorData.containsKey("renderReady")) {
            monitorData.addPoint("renderReady");
        }
    }

    /**
     * 执行JavaScript，脚本内容为空时上报资源丢失
     */
    @Override
    public void b(String chars, String charString, com.alibaba.jsi.standard.b jsContext) {
        if (!TextUtils.isEmpty(charString)) {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "Start Execute JavaScript: " + charString);
        }
        super.b(chars, charString, jsContext);
        if (!TextUtils.isEmpty(charString)) {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "End Execute JavaScript: " + charString);
        }
        // An empty script under a non-empty name is reported. The plugin check comes first because
        // plugin URLs built by b(pluginId) also end in index.worker.js; an empty
        // ".../index.worker.js" gives -11 for a shop and -600011 otherwise.
        if (!TextUtils.isEmpty(charString) && TextUtils.isEmpty(chars)) {
            String resourceUrl = "";
            String errorCode = "";
            if (charString.contains("hybrid.miniapp.example/__plugins__")) {
                errorCode = TRiverUrlUtils.isShop(c()) ? "-10" : "-600010";
                resourceUrl = "pluginNull";
            } else if (charString.contains("index.worker.js")) {
                errorCode = TRiverUrlUtils.isShop(c()) ? "-11" : "-600011";
                resourceUrl = "appJSNull";
            } else if (charString.contains("af-appx.worker.min.js")) {
                // With no app URL from c(), an empty appx script is reported under its own code,
                // -10000.
                if (c() == null) {
                    errorCode = "-10000";
                    resourceUrl = "workerPreloadAppxNull";
                } else {
                    errorCode = TRiverUrlUtils.isShop(c()) ? "-12" : "-600012";
                    resourceUrl = "appxNull";
                }
            }
            // A name matching none of the three patterns produces no report.
            if (!TextUtils.isEmpty(resourceUrl)) {
                Map<String, Object> errorParams = new HashMap<>();
                errorParams.put("resourceUrl", resourceUrl);
                RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", errorCode, "Worker 页面资源丢失，页面白屏", new HashMap<>(), errorParams);
            }
        }
    }

    @Override
    public g g() {
        // Each call builds a new handler bound to the App current at that moment.
        return new TRJsApiHandler(app, this);
    }

    @Override
    public com.alibaba.ariver.v8worker.d a(App app, V8Worker v8Worker) {
        return new WorkerResourceLoader(app, v8Worker);
    }

    public void setRenderReadyFlag(boolean renderReady) {
        this.renderReady = renderReady;
    }

    public boolean isRenderReady() {
        return renderReady;
    }

    @Override
    public void c(App app) {
        super.c(app);
        this.app = app;
        // The new App is handed only to the objects i() and h() return when they are non-null.
        if (i() != null) {
            i().a(app);
        }
        if (h() != null) {
            h().a(app);
        }
    }

    public String getWorkerUrl(App app) {
        // Needs a non-null app; it returns null when no AppModel is attached.
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null)
            return null;
        String host = appModel.getAppInfoModel().getVhost();
        String workerUrl = getWorkerId();
        if (workerUrl == null) {
            workerUrl = host.startsWith("https://") ? host + "/index.worker.js" : "https://" + host + "/index.worker.js";
            setWorkerId(workerUrl);
        }
        return workerUrl;
    }

    /**
     * 预加载Worker代码
     */
    public void preloadWorkerCode() {
        if (isRenderReady() && TROrangeController.enableWorkerCodePreload()) {
            // getWorkerUrl is called only when an App is bound; otherwise workUrl stays null.
            String workUrl = app != null ? getWorkerUrl(app) : null;
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "worker code preload");
            // Prefetch also needs a bound app, the per-app config switch and a worker URL; the JS
            // context falls back to m() when n() returns null.
            if (app != null && TROrangeController.enablePrefetchJs(app) && workUrl != null) {
                com.alibaba.jsi.standard.b jsContext = n();
                if (jsContext == null) {
                    jsContext = m();
                }
                if (jsContext != null) {
                    a(workUrl.replace("index.worker.js", "prefetch.js"), jsContext);
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Prefetch", "do Prefetch Js");
                }
            }
        }

    }

    @Override
    public void s() {
        super.s();
        TraceLogger.eventLogWithApp("Triver/Runtime/Worker", "WORKER_DESTROY", TRiverUtils.getSessionId(app), app, null);
    }

    @Override
    public String b(String pluginId) {
        // The superclass URL is used only when an app is bound and the result lacks the
        // "__plugin__" prefix; otherwise a fixed plugin URL ending in index.worker.js is built
        // from pluginId.
        if (app != null) {
            String remoteUrl = super.b(pluginId);
            if (!remoteUrl.startsWith("__plugin__")) {
                return remoteUrl;
            }
        }
        return "https://hybrid.miniapp.example/__plugins__/" + pluginId + "/" + "index.worker.js";
    }

    /**
     * 缓存脚本
     */
    public void cacheScript(String key, String script) {
        // Null keys or scripts are ignored silently, since the concurrent map rejects nulls; a
        // repeated key overwrites the earlier script.
        if (key != null && script != null) {
            scriptCache.put(key, script);
        }
    }

    /**
     * 根据Key获取缓存的脚本
     */
    public String getCachedScript(String key) {
        // A null key returns null instead of reaching the concurrent map, which rejects null keys.
        if (key == null) {
            return null;
        }
        return scriptCache.get(key);
    }

    /**
     * 是否存在指定key的Script缓存
     */
    public boolean hasCachedScript(String key) {
        // A null key is reported as not cached.
        if (key == null) {
            return false;
        }
        return scriptCache.containsKey(key);
    }

    public void setLoadStage(int loadStage) {
        this.loadStage = loadStage;
    }

    public int getLoadStage() {
        return loadStage;
    }

    public String getPreloadContext() {
        return preloadContext;
    }

    /**
     * Read by A() only while no App is bound.
     */
    public void setPreloadContext(String preloadContext) {
        this.preloadContext = preloadContext;
    }
}
