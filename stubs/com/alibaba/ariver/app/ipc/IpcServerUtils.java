// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: sends server messages to a client (delivered in process).
package com.alibaba.ariver.app.ipc;

import android.os.Bundle;

public class IpcServerUtils {
    /** To the app of the start token. */
    public static void sendMsgToClient(String appId, long startToken, int what, Bundle data) {
        sendMsgToClient(appId, startToken, what, null, data);
    }

    /** To the client's handler of the biz; with no biz, to the app of the start token. */
    public static void sendMsgToClient(String appId, long startToken, int what, String biz, Bundle data) {
        Bundle bundle = data != null ? data : new Bundle();
        if (appId != null && !bundle.containsKey("appId")) {
            bundle.putString("appId", appId);
        }
        if (!bundle.containsKey("startToken")) {
            bundle.putLong("startToken", startToken);
        }
        ClientMsgReceiver.getInstance().handleMessage(startToken, IpcMessages.make(biz, what, bundle));
    }
}
