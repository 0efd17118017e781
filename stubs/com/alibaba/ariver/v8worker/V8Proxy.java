// Stand-in for the mini-program kernel's JSI worker (com.alibaba.ariver.v8worker), not served:
// what the host supplies to run workers.
package com.alibaba.ariver.v8worker;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alipay.mobile.jsengine.Delegate;

public interface V8Proxy extends Proxiable {
    Delegate generateDelegate();

    String getWebViewCoreSoPath();

    boolean unzipWebViewCoreSo();

    Handler getDispatchHandler(String name);

    int getAllowCreatedWorkerMaxCount();

    String[] getV8PluginNameList(String appId, Bundle startParams);

    int quickVerifyWebViewCoreSo(String path);

    String getPackageName();

    String getSessionId(Render render);

    boolean hasSyncApiPermission(String api);

    boolean removeWebViewCore();

    void addAssociatedThread(String threadName);
}
