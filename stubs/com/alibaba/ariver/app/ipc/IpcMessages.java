// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: builds the in-process messages of the server and client receivers.
package com.alibaba.ariver.app.ipc;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.ariver.kernel.ipc.IpcMessage;

final class IpcMessages {
    private IpcMessages() {
    }

    static IpcMessage make(String biz, int what, Bundle data) {
        Message message = Message.obtain();
        message.what = what;
        message.setData(data != null ? data : new Bundle());
        IpcMessage ipcMessage = new IpcMessage();
        ipcMessage.biz = biz;
        ipcMessage.bizMsg = message;
        return ipcMessage;
    }
}
