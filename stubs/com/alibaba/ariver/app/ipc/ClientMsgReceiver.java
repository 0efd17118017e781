// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the client side's receiver: biz handlers, and the running apps by start token.
package com.alibaba.ariver.app.ipc;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.extensions.CustomServerMsgExtension;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.ariver.kernel.ipc.IpcMessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A message with a biz goes to that biz's handler. One without goes to the app of its start token,
 * through CustomServerMsgExtension; it waits until that app is registered (the server may send
 * before the container has built the app).
 */
public class ClientMsgReceiver {
    private static final String TAG = "AriverApp:ClientMsgReceiver";
    private static final ClientMsgReceiver sInstance = new ClientMsgReceiver();

    private final Map<String, IpcMessageHandler> mBizHandlers = new ConcurrentHashMap<>();
    private final Map<Long, AppNode> mApps = new ConcurrentHashMap<>();
    private final Map<Long, List<IpcMessage>> mPending = new ConcurrentHashMap<>();

    public static ClientMsgReceiver getInstance() {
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

    public void registerAppHandler(long startToken, AppNode app) {
        if (app == null) {
            return;
        }
        mApps.put(startToken, app);
        List<IpcMessage> pending = mPending.remove(startToken);
        if (pending != null) {
            for (IpcMessage msg : pending) {
                deliverToApp(app, msg);
            }
        }
    }

    public void unRegisterAppHandler(long startToken) {
        mApps.remove(startToken);
        mPending.remove(startToken);
    }

    public AppNode getApp(long startToken) {
        return mApps.get(startToken);
    }

    public void handleMessage(long startToken, IpcMessage msg) {
        if (msg == null) {
            return;
        }
        if (msg.biz != null) {
            IpcMessageHandler handler = mBizHandlers.get(msg.biz);
            if (handler != null) {
                try {
                    handler.handleMessage(msg);
                } catch (Throwable t) {
                    RVLogger.e(TAG, "client handler failed for biz " + msg.biz, t);
                }
            } else {
                RVLogger.w(TAG, "no client handler for biz " + msg.biz);
            }
            return;
        }
        AppNode app = mApps.get(startToken);
        if (app != null) {
            deliverToApp(app, msg);
        } else {
            synchronized (mPending) {
                List<IpcMessage> list = mPending.get(startToken);
                if (list == null) {
                    list = new ArrayList<>();
                    mPending.put(startToken, list);
                }
                list.add(msg);
            }
        }
    }

    private void deliverToApp(AppNode app, IpcMessage msg) {
        try {
            ExtensionPoint.as(CustomServerMsgExtension.class).node(app).create().onGetMessage(app, msg);
        } catch (Throwable t) {
            RVLogger.e(TAG, "app message failed", t);
        }
    }
}
