// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the server side's receiver: hands each message to the handler registered for its biz.
package com.alibaba.ariver.app.ipc;

import android.os.Bundle;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.ariver.kernel.ipc.IpcMessageHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Messages are delivered in process, on the sender's thread. */
public class ServerMsgReceiver {
    private static final String TAG = "AriverApp:ServerMsgReceiver";
    private static final ServerMsgReceiver sInstance = new ServerMsgReceiver();

    private final Map<String, IpcMessageHandler> mBizHandlers = new ConcurrentHashMap<>();

    public static ServerMsgReceiver getInstance() {
        return sInstance;
    }

    public void registerBizHandler(String biz, IpcMessageHandler handler) {
        if (biz != null && handler != null) {
            mBizHandlers.put(biz, handler);
        }
    }

    public void unRegisterBizHandler(String biz) {
        if (biz != null) {
            mBizHandlers.remove(biz);
        }
    }

    public void handleMessage(String biz, int what, Bundle data) {
        handleMessage(IpcMessages.make(biz, what, data));
    }

    /** False when no handler serves the message's biz. */
    public boolean handleMessage(IpcMessage msg) {
        IpcMessageHandler handler = msg != null && msg.biz != null ? mBizHandlers.get(msg.biz) : null;
        if (handler == null) {
            RVLogger.w(TAG, "no server handler for biz " + (msg != null ? msg.biz : null));
            return false;
        }
        try {
            handler.handleMessage(msg);
        } catch (Throwable t) {
            RVLogger.e(TAG, "server handler failed for biz " + msg.biz, t);
        }
        return true;
    }
}
