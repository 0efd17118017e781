package com.alibaba.triver.engine;

import com.alibaba.ariver.app.api.App;

/**
 * The container activity's handle on the app it shows: attached when the app context is created,
 * dropped when the activity is destroyed.
 */
public class TriverEngine {

    private App app;

    public void attachApp(App app) {
        this.app = app;
    }

    /**
     * Drops the reference so this handle no longer keeps the app reachable after the activity
     * goes.
     */
    public void release() {
        app = null;
    }
}
