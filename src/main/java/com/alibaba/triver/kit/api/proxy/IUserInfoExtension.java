/*
 * Reads the login state and user identity fields; it is marked @Remote and @Deprecated.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * 获取个人信息
 */
@Remote
@Deprecated
public interface IUserInfoExtension extends Extension {

    boolean isLogin();

    String getSid();

    String getNick();

    String getUserAvatar();

    String getUserId();
}
