// Stand-in for the mini-program kernel's JSI worker (com.alibaba.ariver.v8worker), not served:
// told when a message to the worker fails.
package com.alibaba.ariver.v8worker.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface V8SendMessageErrorPoint extends Extension {
    void onSendMessageException(Throwable throwable, String appId);
}
