/*
 * Reads the current user's details from the MemberSDK LoginService session. Each call looks the
 * service up again and keeps no state. Results differ on failure: getUserId and
 * getUserAvatar-style getters return null for a missing session, but only getUserId returns null
 * when the service itself is missing.
 */
package com.alibaba.triver.open.impl;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.alibaba.triver.kit.api.proxy.IUserInfoExtension;

public class UserInfoExtensionImpl implements IUserInfoExtension {
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public String getUserId() {
        // With no login service the id is null, while getSid, getNick and getUserAvatar return ""
        // in that case.
        LoginService loginService = MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            Session session = loginService.getSession();
            return session != null ? session.openId : null;
        }
        return null;
    }

    @Override
    public boolean isLogin() {
        LoginService loginService = MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            // Login state comes from the service's session check, not from whether a session
            // object exists.
            return loginService.checkSessionValid();
        }
        return false;
    }

    @Override
    public String getSid() {
        LoginService loginService = MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            Session session = loginService.getSession();
            // A present service with no session gives null, but no service gives "".
            return session != null? session.openSid: null;
        }
        return "";
    }

    @Override
    public String getNick() {
        LoginService loginService = MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            Session session = loginService.getSession();
            return session != null? session.nick: null;
        }
        return "";
    }

    @Override
    public String getUserAvatar() {
        LoginService loginService = MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            Session session = loginService.getSession();
            return session != null? session.avatarUrl: null;
        }
        return "";
    }
}
