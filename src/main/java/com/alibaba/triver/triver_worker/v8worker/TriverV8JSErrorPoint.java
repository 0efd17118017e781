package com.alibaba.triver.triver_worker.v8worker;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.legacy.v8worker.extension.V8JSErrorPoint;
import com.alibaba.triver.triver_worker.v8worker.jsi.extensionImpl.JSErrorTracker;

import java.lang.ref.WeakReference;

/**
 * Tracks JS errors of the legacy V8 worker of an app the same way as for the JSI worker: a perf
 * stage log, RV_JS_ERROR for shop apps and the launch's "jsError" point.
 */
public class TriverV8JSErrorPoint implements V8JSErrorPoint, NodeAware<App> {

    private final JSErrorTracker tracker = new JSErrorTracker();
    /**
     * Null until setNode is called; the App may also be collected, and either way the error is
     * tracked without an App.
     */
    private WeakReference<App> appRef;

    @Override
    public void onJSError(String errorMsg, String appId, String pluginId, String jsContextName) {
        // A missing or collected App is passed on as null; the error is still tracked.
        tracker.trackJsError(errorMsg, appId, pluginId, jsContextName, appRef != null ? appRef.get() : null);
    }

    @Override
    public void setNode(WeakReference<App> node) {
        this.appRef = node;
    }

    @Override
    public Class<App> getNodeType() {
        return App.class;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}
