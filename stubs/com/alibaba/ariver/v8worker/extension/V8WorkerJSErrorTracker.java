// Stand-in for the mini-program kernel's JSI worker (com.alibaba.ariver.v8worker), not served:
// records an uncaught JS error of a worker.
package com.alibaba.ariver.v8worker.extension;

import com.alibaba.ariver.app.api.App;

public interface V8WorkerJSErrorTracker {
    void trackJsError(String errorMsg, String appId, String pluginId, String jsContextName, App app);
}
