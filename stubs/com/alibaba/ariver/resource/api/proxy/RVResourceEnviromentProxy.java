// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: settings of the package environment (config variable, package sign keys).
package com.alibaba.ariver.resource.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface RVResourceEnviromentProxy extends Proxiable {
    String getConfigVariable();

    String getNewSignPublicKey();

    String getLegacySignPublicKey();
}
