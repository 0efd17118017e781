package com.alibaba.triver.extensions;

import com.alibaba.ariver.engine.api.security.BridgeAccessPoint;
import com.alibaba.ariver.kernel.api.node.Node;

/**
 * Bridge access check of an App: every bridge call is allowed, no access is refused here.
 */
public class BridgeAccessExtension implements BridgeAccessPoint {

    /**
     * No rule depends on the node or the action; the lifecycle hooks hold no state to set up or
     * free.
     */
    @Override
    public boolean canAccess(Node node, String action) {
        return true;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}
