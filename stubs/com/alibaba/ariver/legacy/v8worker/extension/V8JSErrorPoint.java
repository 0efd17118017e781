// Stand-in for the mini-program kernel's legacy V8 worker (com.alibaba.ariver.legacy), not served:
// told of an uncaught JS error in the worker.
package com.alibaba.ariver.legacy.v8worker.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface V8JSErrorPoint extends Extension {
    void onJSError(String errorMsg, String appId, String pluginId, String jsContextName);
}
