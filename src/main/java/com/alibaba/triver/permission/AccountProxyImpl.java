/*
 * Answers account queries for a node by creating the IUserInfoExtension bound to that node through
 * the extension point and forwarding the call to it. No state is kept between calls. When no
 * extension can be created, login reads as false and each string getter returns null.
 */
package com.alibaba.triver.permission;

import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.triver.kit.api.proxy.IUserInfoExtension;

@Deprecated
public class AccountProxyImpl implements RVAccountService {

    @Override
    public boolean isLogin(Node node) {
        // The extension is created anew on every call rather than cached, so each query reaches
        // whichever implementation is registered for this node at that moment.
        IUserInfoExtension userInfo = ExtensionPoint.as(IUserInfoExtension.class).node(node).create();
        if (userInfo != null) {
            return userInfo.isLogin();
        }
        return false;
    }

    @Override
    public String getUserId(Node node) {
        IUserInfoExtension userInfo = ExtensionPoint.as(IUserInfoExtension.class).node(node).create();
        if (userInfo != null) {
            return userInfo.getUserId();
        }
        return null;
    }

    @Override
    public String getNick(Node node) {
        IUserInfoExtension userInfo = ExtensionPoint.as(IUserInfoExtension.class).node(node).create();
        if (userInfo != null) {
            return userInfo.getNick();
        }
        return null;
    }

    @Override
    public String getUserAvatar(Node node) {
        IUserInfoExtension userInfo = ExtensionPoint.as(IUserInfoExtension.class).node(node).create();
        if (userInfo != null) {
            return userInfo.getUserAvatar();
        }
        return null;
    }
}
