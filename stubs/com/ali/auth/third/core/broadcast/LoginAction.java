// Stand-in for the member login SDK (com.ali.auth.third), which is not served: the actions of its
// login broadcasts.
package com.ali.auth.third.core.broadcast;

public enum LoginAction {
    NOTIFY_LOGIN_SUCCESS, NOTIFY_LOGIN_FAILED, NOTIFY_LOGIN_CANCEL, NOTIFY_LOGOUT
}
