/*
 * Serves a shop page's core resources from local packages whenever the parent client returns
 * nothing for a request. shouldInterceptRequest routes by URL to the index.html template, a
 * plugin's index.js, the bridge index.js, or an appx framework asset. Each loader tries the
 * template package first and a bundled asset second, and reports a blank-page error to RVMonitor
 * when the result is empty. If a plugin script is missing or shorter than 100 characters, the code
 * can also downgrade: it opens an H5 shop page through the router and exits the app.
 */
package com.alibaba.triver.triver_render.render;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.cache.ResourceFallbackCenter;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.proxy.IRouterProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ShopWebViewClient extends RenderWebViewClient {

    public ShopWebViewClient(Context cx, Page page, Render render) {
        super(cx, page, render);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Only this exact URL string is logged as a perf stage, and the logging happens before the
        // parent client is asked.
        if ("https://hybrid.miniapp.taobao.com/index.js".equals(request.getUrl().toString())) {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "start request index Js resource");
        }
        // The parent client's response takes priority. The branches below run only when it returns
        // null and the URL is non-empty.
        WebResourceResponse resp = super.shouldInterceptRequest(webView, request);
        String url = request.getUrl().toString();
        if (resp == null && !TextUtils.isEmpty(url)) {
            // The checks run in order: the index.html prefix first, then __plugins__/ anywhere in
            // the URL. A plugin path on this host is therefore served as a plugin before the
            // index.js prefix is tested.
            if (url.startsWith("https://hybrid.miniapp.taobao.com/index.html")) {
                resp = loadComponentJs();
            } else if (isPluginUrl(url)) {
                resp = isPluginAlreadyLoaded(url);
            } else if (url.startsWith("https://hybrid.miniapp.taobao.com/index.js")) {
                resp = getAlipayBridgeReadyScript();
            } else if (url.startsWith(APPX_PREFIX)) {
                if (url.contains("#")) {
                    url = url.split("#")[0];
                }
                String assertResource = ResourceFallbackCenter.getAppxAssertResource(url);
                // the shop component script is appended to the appx framework bundle
                if (url.startsWith("https://appx/af-appx.min.js") && !TextUtils.isEmpty(assertResource)) {
                    assertResource += ShopComponentJsCache.getComponentJs();
                }
                resp = ResourceFallbackCenter.getWebRespByString(assertResource, FileUtils.getMimeType(url), "utf-8");
            }
        }
        return resp;
    }


    /**
     * An empty script is reported as a blank page but is still passed to getWebRespByString.
     */
    private WebResourceResponse getAlipayBridgeReadyScript() {
        String script = getTemplateResource("index.js");
        if (script == null) {
            script = ResourceFallbackCenter.readAssert("shop.index.js");
        }
        if (TextUtils.isEmpty(script)) {
            Map<String, Object> extraData = new HashMap<>();
            RVProxy.get(RVMonitor.class).error(getPage(), "RV_PAGE_ABNORMAL", "店铺-白屏1", "index.js资源丢失，页面白屏", new HashMap<String, String>(), extraData);

        }
        return ResourceFallbackCenter.getWebRespByString(script, "application/javascript", "utf-8");
    }

    /**
     * Looks up the plugin named by the URL and serves its index.js. Every path ends by returning
     * that script, even after a downgrade has started.
     */
    private WebResourceResponse isPluginAlreadyLoaded(String url) {
        String name = getPluginName(url);
        String plugin = ResourceFallbackCenter.getPluginResource(name, "index.js");
        // A script under 100 characters is treated as lost, the same as an empty one. Unlike the
        // other two loaders, this report passes no page.
        if (TextUtils.isEmpty(plugin) || plugin.length() < 100) {
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("resourceUrl", url);
            RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", "店铺-白屏2", "index.plugin.js 资源丢失，页面白屏", new HashMap<String, String>(), extraData);
            //降级H5
            try {
                RVConfigService configService = RVProxy.get(RVConfigService.class);
                boolean openPatch3 = true;
                if (configService != null) {
                    try {
                        // Any value other than true (case ignored) turns the downgrade off. A
                        // missing service or a failing read keeps the default of true.
                        openPatch3 = Boolean.parseBoolean(configService.getConfig("openPatch3", "true"));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                if (!openPatch3) {
                    return ResourceFallbackCenter.getWebRespByString(plugin, "application/javascript", "utf-8");
                }
                App app = TRiverUtils.getAppByNode(getPage());
                if (app == null) {
                    return ResourceFallbackCenter.getWebRespByString(plugin, "application/javascript", "utf-8");
                }
                LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                // Skips the downgrade when the monitor data already carries shopDowngrade or the
                // app is destroyed. When the monitor data is null the downgrade still goes ahead,
                // but nothing records it.
                if (subMonitorData != null && ((subMonitorData != null && subMonitorData.containsKey("shopDowngrade")) || (app != null && app.isDestroyed()))) {
                    return ResourceFallbackCenter.getWebRespByString(plugin, "application/javascript", "utf-8");
                }
                if (subMonitorData != null) {
                    // Recorded before the URL checks, so a later short plugin in the same app does
                    // not retry, even if this attempt stops for lack of a URL.
                    subMonitorData.addPoint("shopDowngrade");
                }
                String downgradeShopUrl = TBShopOrangeController.getDowngradeShopUrl();
                String params = TRiverUrlUtils.getUrlParams(app);
                if (TextUtils.isEmpty(downgradeShopUrl) || TextUtils.isEmpty(params)) {
                    return ResourceFallbackCenter.getWebRespByString(plugin, "application/javascript", "utf-8");
                }
                // For example, a downgrade URL ending in ?a=1 and params b=2 give ...?a=1&b=2. The
                // router receives it with _ariver_appid renamed to ariver_appid.
                String downgradeUrl = downgradeShopUrl + "&" + TRiverUrlUtils.getUrlParams(app);
                RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
                if (environmentService != null) {
                    WeakReference<Activity> topActivityWeakReference = environmentService.getTopActivity();
                    // Uses the top activity while it is still alive, otherwise the application
                    // context.
                    Context application = topActivityWeakReference != null && topActivityWeakReference.get() != null ? topActivityWeakReference.get() : environmentService.getApplicationContext();
                    RVLogger.e("ShopWVWebViewClient", "downgradeUrl: " + downgradeUrl);
                    RVProxy.get(IRouterProxy.class).openURL(application, null, downgradeUrl.replace("_ariver_appid", "ariver_appid"), null, new Bundle());
                    if (app != null && !app.isDestroyed()) {
                        // The app exits after the H5 page is opened, and the plugin response is
                        // still returned below.
                        app.exit();
                    }
                } else {
                    return ResourceFallbackCenter.getWebRespByString(plugin, "application/javascript", "utf-8");
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return ResourceFallbackCenter.getWebRespByString(plugin, "application/javascript", "utf-8");
    }

    /**
     * Serves the index.html template: from the template package first, then from the bundled
     * shop.index.html asset. An empty result is reported to RVMonitor and still returned.
     */
    private WebResourceResponse loadComponentJs() {
        String template = getTemplateResource("index.html");
        if (template == null) {
            template = ResourceFallbackCenter.readAssert("shop.index.html");
        }
        if (TextUtils.isEmpty(template)) {
            Map<String, Object> extraData = new HashMap<>();
            RVProxy.get(RVMonitor.class).error(getPage(), "RV_PAGE_ABNORMAL", "店铺-白屏3", "index.html 资源丢失，页面白屏", new HashMap<String, String>(), extraData);
        }
        return ResourceFallbackCenter.getWebRespByString(template, "text/html", "utf-8");
    }

    private String getTemplateResource(String path) {
        return ResourceFallbackCenter.getTemplatePkgResource(path);
    }

    private boolean isPluginUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.contains("__plugins__/");
    }

    private String getPluginName(String url) {
        if (url == null) {
            return null;
        }
        String[] splits = url.split("/");
        if (splits.length < 3) {
            return null;
        }
        return splits[splits.length - 2];
    }

    private static final String APPX_PREFIX = "https://appx/";
}
