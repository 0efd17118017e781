package com.alibaba.triver.triver_worker.v8worker;

import com.alibaba.ariver.legacy.v8worker.extension.V8SendMessageErrorPoint;
import com.alibaba.triver.triver_worker.v8worker.jsi.extensionImpl.TRVJSIWorkerErrorPoint;

/**
 * Reports message-sending failures of the legacy V8 worker as RV_JS_ERROR, the same way as for
 * the JSI worker.
 */
public class TriverV8SendMsgErrorPoint implements V8SendMessageErrorPoint {

    private final TRVJSIWorkerErrorPoint reporter = new TRVJSIWorkerErrorPoint();

    @Override
    public void onSendMessageException(Throwable throwable, String appId) {
        reporter.onSendMessageException(throwable, appId);
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}
