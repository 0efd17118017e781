package com.alibaba.triver.triver_render.performance;

import com.alibaba.ariver.app.api.App;

/**
 * Given to a page's web view so its performance stages are kept for the app.
 */
public class PerformanceDelegate {

    /**
     * A strong reference: the app stays reachable as long as this delegate is.
     */
    private final App app;

    public PerformanceDelegate(App app) {
        this.app = app;
    }
}
