// Stand-in for the member login SDK (com.ali.auth.third), which is not served: a signed-in user.
package com.ali.auth.third.core.model;

public class Session {
    public String openId;
    public String nick;
    public String openSid;
    public String avatarUrl;
    public String topAccessToken;
}
