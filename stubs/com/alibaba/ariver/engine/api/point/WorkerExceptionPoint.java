// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point told when a page's worker fails to start.
package com.alibaba.ariver.engine.api.point;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface WorkerExceptionPoint extends Extension {
    void onCreateWorkerException(String msg);
}
