// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: sends an app's messages to the server (delivered in process).
package com.alibaba.ariver.app.ipc;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;

public class IpcClientUtils {
    public static final String BIZ_APP = "AriverMsg_App";

    /** To the server's app handler, with the app's "startToken" and "appId" added when missing. */
    public static void sendMsgToServerByApp(App app, int what, Bundle data) {
        Bundle bundle = data != null ? data : new Bundle();
        if (app != null) {
            if (!bundle.containsKey("startToken")) {
                bundle.putLong("startToken", app.getStartToken());
            }
            if (!bundle.containsKey("appId")) {
                bundle.putString("appId", app.getAppId());
            }
        }
        ServerMsgReceiver.getInstance().handleMessage(BIZ_APP, what, bundle);
    }
}
