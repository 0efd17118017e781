/*
 * Answers remote-debug queries with fixed values: no WebSocket URL for normal or debug sessions,
 * and true for tyro blocking, tyro permission checks and remote-debug support, whatever the
 * arguments.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.remotedebug.core.RVRemoteDebugProxy;

public class TriverRemoteDebugProxyImpl implements RVRemoteDebugProxy {

    @Override
    public String getRemoteDebugWebSocketUrl(String appId, String version) {
        return null;
    }

    @Override
    public String getRemoteDebugWebSocketUrlForDebug(String appId, String version) {
        return null;
    }

    @Override
    public boolean enableTyroBlock(String str) {
        return true;
    }

    @Override
    public boolean tyroRequestHasPermission(String method, String appId) {
        return true;
    }

    @Override
    public boolean supportRemoteDebug(String str) {
        return true;
    }
}
