/*
 * Reports login state, user id, nickname and avatar. The first three read the session held by the
 * Mtop instance named INNER, which getMtop fetches afresh on each call from the environment
 * service's application context. The avatar comes straight from the login SDK. Every method
 * ignores its node argument.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.taobao.login4android.api.Login;
import com.taobao.tao.remotebusiness.login.IRemoteLogin;
import com.taobao.tao.remotebusiness.login.RemoteLogin;

import mtopsdk.mtop.intf.Mtop;

public class AccountSerivceImpl  implements RVAccountService {
    @Override
    public boolean isLogin(Node node) {
        Mtop mtop = getMtop();
        return RemoteLogin.isSessionValid(mtop, null);
    }

    @Override
    public String getUserId(Node node) {
        Mtop mtop = getMtop();
        IRemoteLogin iLogin = RemoteLogin.getLogin(mtop);
        if (iLogin != null) {
            // A missing login object or login context yields null for the user id, not an empty
            // string.
            return iLogin.getLoginContext() == null ? null : iLogin.getLoginContext().userId;
        }
        return null;
    }

    @Override
    public String getNick(Node node) {
        Mtop mtop = getMtop();
        IRemoteLogin iLogin = RemoteLogin.getLogin(mtop);
        if (iLogin != null) {
            // Unlike getUserId, a missing login or context yields an empty string here.
            return iLogin.getLoginContext() == null ? "" : iLogin.getLoginContext().nickname;
        }
        return "";
    }

    @Override
    public String getUserAvatar(Node node) {
        // Any Throwable from the login SDK is swallowed, so a failed avatar lookup returns null
        // instead of propagating.
        try {
          return Login.getHeadPicLink();
        }catch (Throwable t){

        }
        return null;
    }

    protected Mtop getMtop() {
        return Mtop.instance("INNER", RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }
}
