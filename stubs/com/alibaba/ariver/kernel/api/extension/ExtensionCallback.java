// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the callback of an extension invocation.
package com.alibaba.ariver.kernel.api.extension;

import com.alibaba.ariver.kernel.api.invoke.ExtensionInvoker;

public interface ExtensionCallback extends ExtensionInvoker.InvokeCallback {
}
