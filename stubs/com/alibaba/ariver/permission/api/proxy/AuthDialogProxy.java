// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the authorization dialog (the container registers one; nothing in it is called by the kernel stand-in).
package com.alibaba.ariver.permission.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface AuthDialogProxy extends Proxiable {
}
