/*
 * Answers each web view request by asking the page's ResourceLoadPoint for the url and wrapping a
 * found stream as a response. That response keeps the resource's headers plus an open
 * Access-Control-Allow-Origin; returning null lets the web view fetch the url itself. When a page
 * finishes, a PageNode is marked loaded, and on the system core the full bridge script with the
 * page's startup params is evaluated in the render.
 */
package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.render.ITRRender;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves a page's requests from its app's packages (the kernel's ResourceLoadPoint for the page);
 * what the packages don't hold is loaded by the web view. On the platform web core, which gets no
 * early injection, the bridge goes into the page when it has loaded.
 */
public class RenderWebViewClient extends WVUCWebViewClient {

    private static final String TAG = "RenderWebViewClient";

    private final Page page;
    private final Render render;

    public RenderWebViewClient(Context context, Page page, Render render) {
        super(context);
        this.page = page;
        this.render = render;
    }

    public Page getPage() {
        return page;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // A request without a url, or a client without a page, falls through to the web view's own
        // loading.
        String url = request.getUrl() != null ? request.getUrl().toString() : null;
        if (url == null || page == null) {
            return null;
        }
        // Each request builds a fresh load point bound to the page's node; the context records
        // whether the url is the main document.
        Resource resource = ExtensionPoint.as(ResourceLoadPoint.class).node(page).create()
                .load(ResourceLoadContext.newBuilder().originUrl(url).isMainDoc(request.isForMainFrame())
                        .canUseFallback(true).build());
        // No resource or no stream: the url is not in the packages and the web view loads it
        // normally.
        if (resource == null || resource.getStream() == null) {
            RVLogger.d(TAG, "not in the package: " + url);
            return null;
        }
        WebResourceResponse response = new WebResourceResponse(resource.getMimeType(), resource.getEncoding(), resource.getStream());
        // Headers are copied into a new map, so the added header does not change the resource's
        // own map.
        Map<String, String> headers = new HashMap<>();
        if (resource.getHeaders() != null) {
            headers.putAll(resource.getHeaders());
        }
        // Put after the copy, so this wildcard replaces any Access-Control-Allow-Origin the
        // resource carried.
        headers.put("Access-Control-Allow-Origin", "*");
        response.setResponseHeaders(headers);
        return response;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // WindVane's own finish handling runs before the page is flagged as loaded.
        super.onPageFinished(webView, url);
        if (page instanceof PageNode) {
            ((PageNode) page).setPageLoaded(true);
        }
        // Only the system core, and only a render able to evaluate scripts, gets the bridge here;
        // the start params go in as a JSON string under "startupParams".
        if (webView instanceof WVUCWebView && ((WVUCWebView) webView).getCurrentViewCoreType() == WVUCWebView.CORE_TYPE_SYSTEM
                && render instanceof ITRRender) {
            Map<String, String> config = new HashMap<>();
            config.put("startupParams", BundleUtils.toJSONObject(page.getStartParams()).toString());
            ((ITRRender) render).evaluateJavascript(BridgeScriptBuilder.buildInjectScript(config, page, render.getRenderId()));
        }
    }
}
