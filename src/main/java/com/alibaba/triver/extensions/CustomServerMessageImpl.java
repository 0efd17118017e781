/*
 * Receives IPC messages addressed to an app node and dispatches them by an integer subtype stored
 * in the message bundle. The only handled subtype, 1, unpacks app info, URL, start token and start
 * params and hands them to the preload extension point's data prefetch. An exception thrown during
 * handling is logged and swallowed, so it does not reach the IPC caller.
 */
package com.alibaba.triver.extensions;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.extensions.CustomServerMsgExtension;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.point.OnPreloadPoint;

public class CustomServerMessageImpl implements CustomServerMsgExtension {

    public final static int CUSTOM_SERVER_MSG_DATA_PREFETCH = 1;
    public final static String SUBTYPE = "customServerMsgSubtype";
    private static final String LOG_TAG = "CustomServerMessageImpl";

    @Override
    public void onInitialized() {

    }

    @Override
    public void onGetMessage(AppNode appNode, IpcMessage msg) {
        try {
            Message message = msg.bizMsg;
            RVLogger.d(LOG_TAG, "onGetMessage handle ipc msg: " + message.what + " " + message.arg1 + " data: "
                    + message.getData() + " fromPending: ");
            if (message != null) {
                Bundle data = message.getData();
                // A bundle without the subtype key reads as 0, which matches no case, so such
                // messages are ignored.
                switch (data.getInt(SUBTYPE)) {
                    case CUSTOM_SERVER_MSG_DATA_PREFETCH:
                        handlePrefetch(appNode, data);
                        break;
                }
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, e);
        }
    }

    @Override
    public void onFinalized() {

    }

    private void handlePrefetch(AppNode appNode, Bundle message) {
        Parcelable appInfo = message.getParcelable("appInfo");
        String url = message.getString("url");
        long startToken = message.getLong("startToken");
        Bundle startParams = message.getBundle("startParams");
        // Prefetch runs only when the parcelled app info is an AppModel; otherwise the message is
        // dropped without any log.
        if (appInfo instanceof AppModel) {
            ExtensionPoint.as(OnPreloadPoint.class).create().dataPrefetch(appNode,
                    url, startToken, (AppModel) appInfo, startParams);
        }
    }
}
