/*
 * Login adapter whose isLogin is always false; setLoginState leaves it unchanged.
 */
package com.taobao.avplayer;

public class UserLoginAdapter implements com.taobao.avplayer.common.LoginAdapter {
    @Override
    public boolean isLogin() {
        return  false;
    }

    @Override
    public void setLoginState(boolean isLogin) {

    }
}
