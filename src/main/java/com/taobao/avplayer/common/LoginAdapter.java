package com.taobao.avplayer.common;

/**
 * The player's view of the user's sign-in state.
 */
public interface LoginAdapter {
    /**
     * Reports the current sign-in state, which setLoginState changes.
     */
    boolean isLogin();

    void setLoginState(boolean isLogin);
}
