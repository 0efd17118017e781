// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a JS-API extension whose @ActionFilter methods are APIs.
package com.alibaba.ariver.kernel.api.extension.bridge;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.security.Permission;

public interface BridgeExtension extends Extension {
    Permission permit();
}
