// Stand-in for the mini-program kernel's RPC part (com.alibaba.ariver.rpc), not served: holds the
// one RPC service, whose calls are all refused (no RPC gateway).
package com.alibaba.ariver.rpc;

import com.alipay.mobile.framework.service.common.MpaasRpcService;

public class RpcServiceHolder {

    private static final MpaasRpcService SERVICE = new MpaasRpcService();

    public static MpaasRpcService get() {
        return SERVICE;
    }
}
