// Stand-in for the mini-program kernel's legacy V8 worker (com.alibaba.ariver.legacy), not served:
// told when a worker script fails to load.
package com.alibaba.ariver.legacy.v8worker.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface V8ImportScriptErrorPoint extends Extension {
    void onLoadScriptError(Throwable throwable, String appId, String pluginId, String jsContextName);
}
