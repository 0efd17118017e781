// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: an engine (renders and workers) of an app.
package com.alibaba.ariver.engine.api;

import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;

public interface RVEngine {
    void init(InitParams initParams, EngineInitCallback callback);

    EngineRouter getEngineRouter();

    Render getTopRender();

    void destroy();
}
