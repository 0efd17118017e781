// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: base of every extension.
package com.alibaba.ariver.kernel.api.extension;

public interface Extension {
    void onInitialized();

    void onFinalized();
}
