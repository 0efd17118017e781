// Stand-in for the mini-program kernel's legacy V8 worker (com.alibaba.ariver.legacy), not served:
// told when a message to the worker fails.
package com.alibaba.ariver.legacy.v8worker.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface V8SendMessageErrorPoint extends Extension {
    void onSendMessageException(Throwable throwable, String appId);
}
