// Stand-in for the gateway client's login hook (com.taobao.tao.remotebusiness.login), not served:
// who is signed in.
package com.taobao.tao.remotebusiness.login;

public class LoginContext {
    public String sid;
    public String userId;
    public String nickname;
}
