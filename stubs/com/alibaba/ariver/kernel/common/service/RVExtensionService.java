// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: access to the extension registry (served by RVInitializer).
package com.alibaba.ariver.kernel.common.service;

import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.common.Proxiable;

public interface RVExtensionService extends Proxiable {
    ExtensionManager getExtensionManager();
}
