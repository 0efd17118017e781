// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point asked what to do when the engine fails to start.
package com.alibaba.ariver.app.api.point.engine;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface EngineInitFailedPoint extends Extension {
    Action onEngineInitFailed();

    enum Action {
        SHOW_ERROR
    }
}
