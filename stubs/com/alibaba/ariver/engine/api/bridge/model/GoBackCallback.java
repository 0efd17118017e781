// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: told whether a back press was handled.
package com.alibaba.ariver.engine.api.bridge.model;

public interface GoBackCallback {
    void afterProcess(boolean handled);
}
