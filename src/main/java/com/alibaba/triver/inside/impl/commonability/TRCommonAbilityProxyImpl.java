package com.alibaba.triver.inside.impl.commonability;

import com.alibaba.ariver.commonability.device.proxy.RVCommonAbilityProxy;

/**
 * The container's common-ability proxy; the kernel's defaults serve every ability.
 */
public class TRCommonAbilityProxyImpl implements RVCommonAbilityProxy {
}
