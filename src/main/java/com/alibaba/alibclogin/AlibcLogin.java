/*
 * Adapts the member login service to the SDK's login proxy, turning its sessions into (openId,
 * nick) callbacks and a user-info map. init must run before the login broadcasts and the login URL
 * interceptor take effect; it registers them once for each distinct AlibcTradeCommon.context,
 * under the class lock. The service is looked up from MemberSDK on every call rather than kept in
 * a field. The debug switches have empty bodies.
 */
package com.alibaba.alibclogin;

import android.content.Context;
import android.content.IntentFilter;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.broadcast.LoginAction;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.alibaba.alibclogin.listener.LoginBroadcastReceiver;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.manager.AlibcInterceptCenter;
import com.alibaba.alibcprotocol.route.proxy.IAlibcLoginProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in to the shop account over the member login service. All instances share the service's
 * state. Callbacks give (openId, nick).
 */
public class AlibcLogin implements IAlibcLoginProxy {

    /**
     * Instance handed out by getInstance; the class declares no constructor, so other instances
     * can exist, and they share the same static receiver state.
     */
    private static final AlibcLogin INSTANCE = new AlibcLogin();
    /**
     * Application context the receiver was last registered with; comparing against it keeps init
     * from registering a second receiver and interceptor for the same context.
     */
    private static Context receiverContext;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    private static LoginService service() {
        return MemberSDK.getService(LoginService.class);
    }

    /**
     * Readies the login service, its broadcast receiver (once per application context) and the
     * login URL interceptor, then always calls back success, with the signed-in user if there is one.
     */
    @Override
    public void init(AlibcLoginCallback callback) {
        // The class lock stops two concurrent init calls from both seeing a new context and both
        // registering.
        synchronized (AlibcLogin.class) {
            // Registration runs again whenever the context changes, so a second, different context
            // gets a second receiver; a null context skips setup but still reports success below.
            if (receiverContext != AlibcTradeCommon.context && AlibcTradeCommon.context != null) {
                service().init(AlibcTradeCommon.context);
                receiverContext = AlibcTradeCommon.context;
                IntentFilter filter = new IntentFilter();
                // The filter takes the name of every LoginAction, so the receiver hears all of
                // those broadcasts.
                for (LoginAction action : LoginAction.values()) {
                    filter.addAction(action.name());
                }
                AlibcTradeCommon.context.registerReceiver(new LoginBroadcastReceiver(), filter);
                AlibcInterceptCenter.registerInterceptor("login_sdk", AlibcProtocolUtils.LOGIN_INTERCEPTOR_CLASS);
            }
        }
        // The session is read after setup; when no one is signed in, both callback values are
        // null.
        Session session = service().getSession();
        if (callback != null) {
            callback.onSuccess(session == null ? null : session.openId, session == null ? null : session.nick);
        }
    }

    @Override
    public void showLogin(final AlibcLoginCallback callback) {
        // A null callback is allowed; the result is then dropped.
        service().auth(new LoginService.LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                if (callback != null) {
                    callback.onSuccess(session.openId, session.nick);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    @Override
    public void logout(final AlibcLoginCallback callback) {
        // On a successful logout the callback gets null for both openId and nick, the same
        // signed-out shape init reports.
        service().logout(new LoginService.LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                if (callback != null) {
                    callback.onSuccess(null, null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    @Override
    public boolean isLogin() {
        // Validity is decided by the service's own check, not by whether getSession returns a
        // session.
        return service().checkSessionValid();
    }

    /**
     * userId (the open id), nick, avatarUrl, openSid and topAccessToken of the signed-in user;
     * null when signed out.
     */
    @Override
    public Map<String, Object> getUserInfo() {
        Session session = service().getSession();
        if (session == null) {
            return null;
        }
        Map<String, Object> info = new HashMap<>();
        // The open id is exposed under the key "userId".
        info.put("userId", session.openId);
        info.put("nick", session.nick);
        info.put("avatarUrl", session.avatarUrl);
        info.put("openSid", session.openSid);
        info.put("topAccessToken", session.topAccessToken);
        return info;
    }

    @Override
    public void turnOnDebug() {
    }

    @Override
    public void turnOffDebug() {
    }
}
