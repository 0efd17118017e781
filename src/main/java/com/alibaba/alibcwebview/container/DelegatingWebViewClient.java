package com.alibaba.alibcwebview.container;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.alibcprotocol.manager.AlibcInterceptCenter;

/**
 * Passes each navigation to the SDK's URL interceptors; an intercepted URL is not loaded.
 */
public class DelegatingWebViewClient extends WebViewClient {

    private final WebView webView;

    public DelegatingWebViewClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the web view from loading the URL; false lets it load as usual.
        return AlibcInterceptCenter.shouldOverrideLoading(url);
    }
}
