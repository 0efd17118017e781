// Stand-in for the mini-program kernel's legacy V8 worker (com.alibaba.ariver.legacy), not served:
// what the host supplies to start the JS engine.
package com.alibaba.ariver.legacy.v8worker;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alipay.mobile.jsengine.Delegate;

public interface V8Proxy extends Proxiable {
    Delegate generateDelegate();
}
