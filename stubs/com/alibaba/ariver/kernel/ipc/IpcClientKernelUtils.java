// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a client's messages to the server side, delivered in process.
package com.alibaba.ariver.kernel.ipc;

import android.os.Bundle;

import com.alibaba.ariver.app.ipc.ServerMsgReceiver;

public final class IpcClientKernelUtils {
    private IpcClientKernelUtils() {
    }

    public static void sendMsgToServer(String biz, int what, Bundle data) {
        ServerMsgReceiver.getInstance().handleMessage(biz, what, data);
    }
}
