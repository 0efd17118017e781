/*
 * Handles only release messages. The start token in the message picks the bound app node; its
 * binding is dropped, and the node is told to exit unless it already has.
 */
package com.alibaba.triver.ipc.handler;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.ipc.ClientMsgReceiver;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.ariver.kernel.ipc.IpcMessageHandler;

/**
 * Client side of "triver_process": 201 releases the container slot the main process is about to
 * reclaim: the app still bound to the message's "startToken" (see TriverIpcHelper) exits.
 */
public class AppStarter implements IpcMessageHandler {

    private static final String TAG = "AriverTriver:AppStarter";

    public static final int MSG_RELEASE = 201;

    @Override
    public void handleMessage(IpcMessage ipcMessage) {
        Message message = ipcMessage != null ? ipcMessage.bizMsg : null;
        if (message == null || message.what != MSG_RELEASE) {
            return;
        }
        Bundle data = message.getData();
        // containsKey is needed because getLong would return 0 for a missing token.
        if (data == null || !data.containsKey("startToken")) {
            RVLogger.d(TAG, "release without start token");
            return;
        }
        long startToken = data.getLong("startToken");
        // The node is fetched before unregistering, since the lookup needs the binding. The
        // binding is dropped even when no live app is found.
        AppNode appNode = ClientMsgReceiver.getInstance().getApp(startToken);
        ClientMsgReceiver.getInstance().unRegisterAppHandler(startToken);
        if (appNode != null && !appNode.isExited()) {
            RVLogger.d(TAG, "release app " + appNode.getAppId());
            appNode.exit();
        }
    }
}
