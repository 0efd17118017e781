package com.alibaba.triver.triver_render.render;

import android.view.View;

import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebViewClient;

/**
 * The web view a render draws its page in.
 */
public interface RenderWebView {

    /** The view put in the page's container. */
    View getRenderView();

    /**
     * These take the web core's clients, not the platform WebView's.
     */
    void setWebViewClient(WebViewClient client);

    void setWebChromeClient(WebChromeClient client);

    void evaluateJavascript(String script);

    /**
     * TriverRenderView documents this as setting up the page's client before loading.
     */
    void loadPageUrl(String url);

    boolean isPageLoaded();

    String getUrl();

    String getUserAgentString();

    void destroyWebView();

    void pauseWebView();

    void resumeWebView();

    void setScrollListener(ScrollChangedCallback callback);
}
