/*
 * Provides resource environment settings: the config variable is the environment's appName value,
 * and both signing public keys are returned as null.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.proxy.RVResourceEnviromentProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;

public class TriverResourceEnvProxy implements RVResourceEnviromentProxy {

    @Override
    public String getConfigVariable() {
        IEnvProxy envProxy = RVProxy.get(IEnvProxy.class);
        return envProxy.getEnvValue("appName");
    }

    @Override
    public String getNewSignPublicKey() {
        return null;
    }

    @Override
    public String getLegacySignPublicKey() {
        return null;
    }
}
