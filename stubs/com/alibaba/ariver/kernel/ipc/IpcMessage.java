// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: one message between the server (main) side and a client (container) side.
package com.alibaba.ariver.kernel.ipc;

import android.os.Message;

public class IpcMessage {
    public String biz;
    public Message bizMsg;
}
