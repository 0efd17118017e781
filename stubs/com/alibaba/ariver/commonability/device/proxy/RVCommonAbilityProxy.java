// Stand-in for the mini-program kernel's common abilities (com.alibaba.ariver.commonability), not
// served: the host's proxy for device abilities; the tree calls none of its members.
package com.alibaba.ariver.commonability.device.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface RVCommonAbilityProxy extends Proxiable {
}
