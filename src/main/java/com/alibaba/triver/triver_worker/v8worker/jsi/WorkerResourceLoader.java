/*
 * Loads worker script text by URL for the V8 worker, with extra sources tried before and after the
 * base loader. While no App is bound, it first tries the appx worker script and the security patch
 * from the appx package held in memory, then plugin worker scripts through the
 * GetShopPluginResourcePoint extension. Anything not found there goes to the base loader. When the
 * base loader returns null and an App is bound, resolveShopResource falls back to locally kept
 * resources and raises a page-abnormal error when a shop resource is missing.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.content.AppxResourcePackage;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.triver.kit.api.cache.ResourceFallbackCenter;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.utils.AppxLoadUtils;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.triver_worker.v8worker.GetShopPluginResourcePoint;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class WorkerResourceLoader extends com.alibaba.ariver.v8worker.d {

    public static final String APPX_URL_PREFIX = "https://appx/";
    public static final String SECURITY_PATCH_URL = APPX_URL_PREFIX + "security-patch.min.js";


    /**
     * Null until an app is given, and the null case alone enables the in-memory and extension
     * lookups in a(String).
     */
    private App app;
    private V8Worker worker;

    public WorkerResourceLoader(App app, V8Worker worker) {
        super(app, worker);
        this.app = app;
        this.worker = worker;
    }

    /**
     * Returns the script text, or null when no source has it.
     */
    @Override
    public String a(String url) {
        if (app == null) {
            if (url.equals("https://appx/af-appx.worker.min.js") // new appx worker
                    || url.equals(SECURITY_PATCH_URL) // security patch
            ) {
                try {
                    ResourcePackage resourcePackage = AppxLoadUtils.getAppxPackageFromRAM();
                    if (resourcePackage instanceof AppxResourcePackage) {
                        AppxResourcePackage appxPackage = ((AppxResourcePackage) resourcePackage);
                        Resource applicationResource = appxPackage.get(new ResourceQuery(url));
                        // The worker records the package's hash code whenever it is a
                        // TriverV8Worker, even when the resource turns out to be absent.
                        if(this.worker instanceof TriverV8Worker){
                            ((TriverV8Worker)this.worker).setLoadStage(resourcePackage.hashCode());
                        }
                        if (applicationResource != null) {
                            // The resource bytes are decoded as UTF-8.
                            String content = new String(applicationResource.getBytes(), "UTF-8");
                            return content;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (isPluginUrl(url)) {
                try {
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "get plugin url : " + url);
                    // The id is the second-last path segment of the URL. A null result from the
                    // extension falls through to the base loader.
                    String pluginId = extractPluginId(url);
                    GetShopPluginResourcePoint extension = ExtensionPoint.as(GetShopPluginResourcePoint.class)
                            .nullable().create();
                    String pluginJs = extension.getPluginWorkerIndexJs(pluginId);
                    if(pluginJs != null) {
                        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "plugin : " + pluginId + " loaded");
                        return pluginJs;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Reached whenever the earlier lookups return nothing, and also always reached once an app
        // is bound.
        String content = super.a(url);
        if (content == null) {
            // 加载失败时使用兜底资源
            content = resolveShopResource(url);
        }
        if (content != null) {
            // The debug toast fires only when a prefetch.js script was actually found.
            if(url.endsWith("prefetch.js")){
                TRiverUtils.toastInDebug("prefetch js");
            }
        }
        return content;
    }

    /**
     * Used only after the base loader fails, and only with an app bound. For shop apps, plugin
     * URLs, the worker id and appx URLs each have their own fallback, and missing content is
     * reported. For other apps, only appx URLs fall back, without a report.
     */
    private String resolveShopResource(String url) {
        if (app != null) {
            if (TRiverUrlUtils.isShop(app)) {
                if (isPluginUrl(url)) {
                    String pluginId = extractPluginId(url);
                    String pluginWorkerJs = ResourceFallbackCenter.getPluginResource(pluginId, "index.worker.js");

                    // 兜底逻辑：上报
                    if (TextUtils.isEmpty(pluginWorkerJs) || pluginWorkerJs.length() < 100) {
                        Map<String, Object> kv = new HashMap<>();
                        kv.put("resourceUrl", url);
                        RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", "店铺-白屏4", "页面资源丢失，页面白屏", new HashMap<>(), kv);
                    }

                    return pluginWorkerJs;
                } else if (url.equals(worker.getWorkerId())) {
                    String mainPkgWorkerJs = ResourceFallbackCenter.getTemplatePkgResource("index.worker.js");
                    if (mainPkgWorkerJs == null) {
                        mainPkgWorkerJs = ResourceFallbackCenter.readAssert("shop.index.worker.js");
                    }

                    if (TextUtils.isEmpty(mainPkgWorkerJs) || mainPkgWorkerJs.length() < 100) {
                        Map<String, Object> kv = new HashMap<>();
                        kv.put("resourceUrl", "index.worker.js");
                        RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", "店铺-白屏5", "页面资源丢失，页面白屏", new HashMap<>(), kv);
                    }

                    return mainPkgWorkerJs;
                } else if (url.startsWith(APPX_URL_PREFIX)) {
                    if (url.contains("#")) {
                        url = url.split("#")[0];
                    }
                    String appxAssertRes = ResourceFallbackCenter.getAppxAssertResource(url);
                    if(appxAssertRes != null) {
                        return appxAssertRes;
                    }else {
                        Map<String, Object> kv = new HashMap<>();
                        kv.put("resourceUrl", url);
                        RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", "店铺-白屏6", "页面资源丢失，页面白屏", new HashMap<>(), kv);
                    }
                }
            } else if (url.startsWith(APPX_URL_PREFIX)) {
                // 非shop场景
                if (url.contains("#")) {
                    url = url.split("#")[0];
                }
                String appxAssertRes = ResourceFallbackCenter.getAppxAssertResource(url);
                if(appxAssertRes != null) {
                    return appxAssertRes;
                }
            }

        }
        return null;
    }

    /**
     * Any URL containing "__plugins__/" counts as a plugin URL.
     */
    private boolean isPluginUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.contains("__plugins__/")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the second-last path segment: ".../__plugins__/abc/index.worker.js" gives "abc".
     * URLs with fewer than three segments give null.
     */
    private String extractPluginId(String url) {
        if (url == null) {
            return null;
        }
        String[] strArr = url.split("/");
        return strArr.length < 3 ? null : strArr[strArr.length - 2];
    }

    /**
     * Binding an app switches a(String) from the no-app lookups to the base loader and the shop
     * fallback.
     */
    @Override
    public void a(App app) {
        super.a(app);
        this.app = app;
    }
}
