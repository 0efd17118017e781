// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: result of an engine's initialisation.
package com.alibaba.ariver.engine.api.bridge.model;

public interface EngineInitCallback {
    void initResult(boolean success, String message);
}
