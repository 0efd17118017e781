// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: told when a render has run its exit.
package com.alibaba.ariver.engine.api.bridge.model;

public interface ExitCallback {
    void onExit(boolean exited);
}
