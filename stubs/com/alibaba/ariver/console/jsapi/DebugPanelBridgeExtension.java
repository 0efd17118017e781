// Stand-in for the mini-program kernel's debug console (com.alibaba.ariver.console), not served:
// the console's JS-API extension. No console API is served, so it has no actions.
package com.alibaba.ariver.console.jsapi;

import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;

public class DebugPanelBridgeExtension implements BridgeExtension {

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }

    @Override
    public Permission permit() {
        return null;
    }
}
