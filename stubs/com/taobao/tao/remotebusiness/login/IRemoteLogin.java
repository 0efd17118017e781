// Stand-in for the gateway client's login hook (com.taobao.tao.remotebusiness.login), not served.
package com.taobao.tao.remotebusiness.login;

public interface IRemoteLogin {
    boolean isSessionValid();

    LoginContext getLoginContext();
}
