/*
 * Turns login broadcast intents into calls on the listeners held by AlibcLoginNotifyManager. On a
 * success action it reads user info from the login proxy and passes userId, nick and
 * topAccessToken to each listener. On a logout action it calls onLogout on each listener. Failed
 * and canceled logins are only logged.
 */
package com.alibaba.alibclogin.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ali.auth.third.core.broadcast.LoginAction;
import com.alibaba.alibcprotocol.route.proxy.IAlibcLoginProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginBroadcastReceiver extends BroadcastReceiver {

    private static final String logTag = LoginBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is matched against the enum constant names from LoginAction, so only those
        // exact strings are handled and any other action is ignored.
        String action = intent.getAction();
        List<ILoginListener> listenerList = AlibcLoginNotifyManager.getListenerList();

        if (LoginAction.NOTIFY_LOGIN_SUCCESS.name().equals(action)) {
            AlibcLogger.i(logTag,"login success");
            Map<String, Object> userInfo = AlibcProxy.get(IAlibcLoginProxy.class).getUserInfo();
            // When the proxy has no user info, no listener learns of the login.
            if (userInfo != null){
                // String.valueOf turns a missing map entry into the text "null", so listeners get
                // that text rather than a null reference.
                String userId = String.valueOf(userInfo.get("userId"));
                String nickName = String.valueOf(userInfo.get("nick"));
                String topToken = String.valueOf(userInfo.get("topAccessToken"));

                if (listenerList != null)
                    for (ILoginListener listener : new ArrayList<ILoginListener>(listenerList)) {
                        listener.onLoginSuccess(userId,nickName,topToken);
                    }
            }
        } else if (LoginAction.NOTIFY_LOGIN_FAILED.name().equals(action)) {
            AlibcLogger.i(logTag,"login failed");
        } else if (LoginAction.NOTIFY_LOGIN_CANCEL.name().equals(action)) {
            AlibcLogger.i(logTag,"login canceled");
        } else if (LoginAction.NOTIFY_LOGOUT.name().equals(action)) {
            AlibcLogger.i(logTag,"execute logout");
            if (listenerList != null)
                for (ILoginListener listener : new ArrayList<ILoginListener>(listenerList)) {
                    listener.onLogout();
                }
        }
    }
}
