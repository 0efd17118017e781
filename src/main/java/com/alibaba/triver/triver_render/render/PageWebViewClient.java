package com.alibaba.triver.triver_render.render;

import com.alibaba.ariver.app.api.Page;
import com.uc.webview.export.extension.UCClient;

/**
 * The web core's extension client of a page's web view: binds the view to the page it renders.
 */
public class PageWebViewClient extends UCClient {

    private final WMLTRWebView webView;
    private final Page page;

    /**
     * One client per page: it holds the web view and the page that view renders.
     */
    public PageWebViewClient(WMLTRWebView webView, Page page) {
        this.webView = webView;
        this.page = page;
    }
}
