// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point given the messages the server sends to a running app.
package com.alibaba.ariver.app.extensions;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.ipc.IpcMessage;

public interface CustomServerMsgExtension extends Extension {
    void onGetMessage(AppNode appNode, IpcMessage msg);
}
