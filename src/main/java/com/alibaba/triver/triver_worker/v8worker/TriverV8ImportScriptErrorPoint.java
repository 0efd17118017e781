package com.alibaba.triver.triver_worker.v8worker;

import com.alibaba.ariver.legacy.v8worker.extension.V8ImportScriptErrorPoint;
import com.alibaba.triver.triver_worker.v8worker.jsi.extensionImpl.TRVJSIWorkerErrorPoint;

/**
 * Reports script-import failures of the legacy V8 worker as RV_JS_ERROR, the same way as for the
 * JSI worker.
 */
public class TriverV8ImportScriptErrorPoint implements V8ImportScriptErrorPoint {

    /**
     * One reporter per extension instance, so every failure goes through the same reporting path
     * as the JSI worker's.
     */
    private final TRVJSIWorkerErrorPoint reporter = new TRVJSIWorkerErrorPoint();

    @Override
    public void onLoadScriptError(Throwable throwable, String appId, String pluginId, String jsContextName) {
        reporter.onLoadScriptError(throwable, appId, pluginId, jsContextName);
    }

    /**
     * Nothing to set up or release; the reporter lives as long as this extension.
     */
    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}
