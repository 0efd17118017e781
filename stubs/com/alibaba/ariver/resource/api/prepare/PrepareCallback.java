// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what the launcher is told when the launch prepare ends.
package com.alibaba.ariver.resource.api.prepare;

public interface PrepareCallback {
    /** All steps ran; the app may start. */
    void prepareFinish(PrepareCallbackParam param);

    void prepareFail(PrepareData prepareData, PrepareException error);
}
