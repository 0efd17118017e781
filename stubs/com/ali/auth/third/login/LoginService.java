// Stand-in for the member login SDK (com.ali.auth.third), which is not served. It starts signed
// out; only a session set through setSession (a test's own call) signs in. auth() with no session
// is refused; logout clears the session. Each outcome is also sent as a LoginAction broadcast.
package com.ali.auth.third.login;

import android.content.Context;
import android.content.Intent;

import com.ali.auth.third.core.broadcast.LoginAction;
import com.ali.auth.third.core.model.Session;

public class LoginService {
    public static final int NOT_SIGNED_IN = 10003;

    public interface LoginCallback {
        void onSuccess(Session session);

        void onFailure(int code, String msg);
    }

    private Context context;
    private volatile Session session;

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public boolean checkSessionValid() {
        return session != null;
    }

    public void auth(LoginCallback callback) {
        Session current = session;
        if (current == null) {
            broadcast(LoginAction.NOTIFY_LOGIN_FAILED);
            callback.onFailure(NOT_SIGNED_IN, "not signed in");
        } else {
            broadcast(LoginAction.NOTIFY_LOGIN_SUCCESS);
            callback.onSuccess(current);
        }
    }

    public void logout(LoginCallback callback) {
        session = null;
        broadcast(LoginAction.NOTIFY_LOGOUT);
        callback.onSuccess(null);
    }

    private void broadcast(LoginAction action) {
        if (context != null) {
            context.sendBroadcast(new Intent(action.name()).setPackage(context.getPackageName()));
        }
    }
}
