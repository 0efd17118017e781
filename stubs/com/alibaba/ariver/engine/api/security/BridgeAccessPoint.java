// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point asked before a bridge call is dispatched; false refuses it.
package com.alibaba.ariver.engine.api.security;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.node.Node;

public interface BridgeAccessPoint extends Extension {
    boolean canAccess(Node node, String action);
}
