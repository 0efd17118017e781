/*
 * Declares login, logout, session and user-info calls into the login class named in the
 * annotation, plus debug switches.
 */
package com.alibaba.alibcprotocol.route.proxy;

import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;

import java.util.Map;

/**
 * Proxy for com.alibaba.alibclogin.AlibcLogin
 */
@ProxyImplementation(className = "com.alibaba.alibclogin.AlibcLogin")
public interface IAlibcLoginProxy extends IProxy {
    void init(AlibcLoginCallback callback);

    void logout(AlibcLoginCallback logoutCallback);

    void showLogin(AlibcLoginCallback loginCallback);

    /**
     * The fallback proxy answers false when the class is missing.
     */
    boolean isLogin();

    Map<String, Object> getUserInfo();

    void turnOnDebug();

    void turnOffDebug();
}
