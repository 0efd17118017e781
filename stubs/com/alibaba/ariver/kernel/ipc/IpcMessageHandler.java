// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: handles the messages of one biz.
package com.alibaba.ariver.kernel.ipc;

public interface IpcMessageHandler {
    void handleMessage(IpcMessage msg);
}
