// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the signed-in user as the kernel sees it.
package com.alibaba.ariver.kernel.common.service;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.Proxiable;

public interface RVAccountService extends Proxiable {
    boolean isLogin(Node node);

    String getUserId(Node node);

    String getNick(Node node);

    String getUserAvatar(Node node);
}
