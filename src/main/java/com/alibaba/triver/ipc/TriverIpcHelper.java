package com.alibaba.triver.ipc;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.ipc.ClientMsgReceiver;

/**
 * Binds an app node of this process to its start token at the client receiver, so the server's
 * messages addressed to that start token reach the app.
 */
public class TriverIpcHelper {

    public static void bindAppNode(AppNode appNode) {
        if (appNode == null) {
            return;
        }
        // The start token is the key AppStarter later uses to find and release this node.
        ClientMsgReceiver.getInstance().registerAppHandler(appNode.getStartToken(), appNode);
    }
}
