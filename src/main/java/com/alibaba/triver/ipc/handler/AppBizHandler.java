/*
 * handleMessage takes the Android Message carried by each IPC message, picks the action by its
 * code and hands the work to Triver or to AppInstanceRegistry. It uses the application context
 * from the environment service. The three app-state branches first turn the bundle into an app id
 * through getAppId and do nothing when none is found. Every failure inside a branch is caught and
 * logged, so one bad message never escapes the handler.
 */
package com.alibaba.triver.ipc.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.ariver.kernel.ipc.IpcMessageHandler;
import com.alibaba.triver.Triver;
import com.alibaba.triver.container.AppInstanceRegistry;

/**
 * Server side (main process) of the "AriverMsg_App" messages the app containers send:
 * 103 open an app (openUri, openParams), 105 hand a process message to the top slot
 * (processMessage), 2 app closed and 202 app start failed (both free the app's slot), 101 app moved
 * to the background, 102 back to the foreground. The app is named by "appId" or "startToken".
 */
public class AppBizHandler implements IpcMessageHandler {

    private static final String TAG = "AriverTriver:AppBizHandler";

    /**
     * These values are compared against Message.what; a code not listed here is only logged.
     */
    public static final int MSG_APP_CLOSED = 2;
    public static final int MSG_APP_BACKGROUND = 101;
    public static final int MSG_APP_FOREGROUND = 102;
    public static final int MSG_OPEN_APP = 103;
    public static final int MSG_PROCESS_MESSAGE = 105;
    public static final int MSG_APP_START_FAILED = 202;

    @Override
    public void handleMessage(IpcMessage ipcMessage) {
        Message message = ipcMessage != null ? ipcMessage.bizMsg : null;
        if (message == null) {
            return;
        }
        Bundle data = message.getData();
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        try {
            switch (message.what) {
                case MSG_OPEN_APP: {
                    // Without an openUri nothing is opened; openParams may be absent and is then
                    // passed on as null.
                    Uri uri = data != null ? (Uri) data.getParcelable("openUri") : null;
                    if (uri != null) {
                        Triver.openApp(context, uri, data.getBundle("openParams"));
                    }
                    break;
                }
                case MSG_PROCESS_MESSAGE:
                    if (data != null) {
                        // The processMessage bundle is passed on as read, or as null when the key
                        // is missing.
                        AppInstanceRegistry.getInstance().dispatchProcessMessage(context, data.getBundle("processMessage"));
                    }
                    break;
                case MSG_APP_CLOSED:
                case MSG_APP_START_FAILED: {
                    String appId = getAppId(data);
                    if (!TextUtils.isEmpty(appId)) {
                        // Closing and a failed start are handled alike: the app leaves the stack
                        // first, then its proxy is removed and finished.
                        AppInstanceRegistry.getInstance().removeFromStack(appId, false);
                        AppInstanceRegistry.removeProxyAndFinish(appId);
                    }
                    break;
                }
                case MSG_APP_BACKGROUND: {
                    String appId = getAppId(data);
                    if (!TextUtils.isEmpty(appId)) {
                        AppInstanceRegistry.getInstance().moveToBackground(appId);
                    }
                    break;
                }
                case MSG_APP_FOREGROUND: {
                    String appId = getAppId(data);
                    if (!TextUtils.isEmpty(appId)) {
                        AppInstanceRegistry.getInstance().moveToForeground(appId);
                    }
                    break;
                }
                default:
                    RVLogger.d(TAG, "unhandled message " + message.what);
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, "handle message " + message.what + " error", e);
        }
    }

    private static String getAppId(Bundle data) {
        // An explicit appId is preferred; otherwise the app record for startToken is looked up.
        // containsKey is checked because Bundle.getLong returns 0 for a missing key. Example:
        // {startToken: 42} yields the appId recorded for 42. A bundle with neither key, or a token
        // with no record, yields null.
        if (data == null) {
            return null;
        }
        String appId = data.getString("appId");
        if (TextUtils.isEmpty(appId) && data.containsKey("startToken")) {
            RVAppRecord record = RVMain.getAppRecord(data.getLong("startToken"));
            appId = record != null ? record.getAppId() : null;
        }
        return appId;
    }
}
