// Stand-in for the mini-program kernel's remote debugging (com.alibaba.ariver.remotedebug), not
// served: what the host supplies for remote debugging.
package com.alibaba.ariver.remotedebug.core;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface RVRemoteDebugProxy extends Proxiable {
    String getRemoteDebugWebSocketUrl(String appId, String version);

    String getRemoteDebugWebSocketUrlForDebug(String appId, String version);

    boolean enableTyroBlock(String appId);

    boolean tyroRequestHasPermission(String method, String appId);

    boolean supportRemoteDebug(String appId);
}
