// Stand-in for the gateway client's login hook (com.taobao.tao.remotebusiness.login), not served:
// per client instance login hooks. None is set at start (signed out); a caller such as a test may
// set one.
package com.taobao.tao.remotebusiness.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.intf.Mtop;

public class RemoteLogin {

    private static final Map<String, IRemoteLogin> LOGINS = new ConcurrentHashMap<>();

    public static void setLoginImpl(Mtop mtop, IRemoteLogin login) {
        String key = key(mtop);
        if (login == null) {
            LOGINS.remove(key);
        } else {
            LOGINS.put(key, login);
        }
    }

    public static IRemoteLogin getLogin(Mtop mtop) {
        return LOGINS.get(key(mtop));
    }

    /** True only when a login hook is set for the instance and it holds a valid session. */
    public static boolean isSessionValid(Mtop mtop, String userInfo) {
        IRemoteLogin login = getLogin(mtop);
        return login != null && login.isSessionValid();
    }

    private static String key(Mtop mtop) {
        return mtop == null ? "" : mtop.getInstanceId();
    }
}
