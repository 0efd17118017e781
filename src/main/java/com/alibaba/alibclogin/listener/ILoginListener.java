/*
 * Callbacks that LoginBroadcastReceiver fires on login success and on logout.
 */
package com.alibaba.alibclogin.listener;

public interface ILoginListener {
    /**
     * 登录成功的回调
     */
    void onLoginSuccess(String userId, String nick, String topAccessToken);

    /**
     * 登出回调
     */
    void onLogout();

}
