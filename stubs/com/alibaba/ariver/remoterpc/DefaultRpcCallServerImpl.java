// Stand-in for the mini-program kernel's remote RPC part (com.alibaba.ariver.remoterpc), not
// served: makes the call through the given RPC service (which refuses it with an RpcException).
package com.alibaba.ariver.remoterpc;

import com.alipay.mobile.framework.service.common.MpaasRpcService;
import com.alipay.mobile.framework.service.ext.SimpleRpcService;

import java.util.Map;

public class DefaultRpcCallServerImpl implements IRpcCaller {

    private final MpaasRpcService rpcService;

    public DefaultRpcCallServerImpl(MpaasRpcService rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    public String call(String operationType, String requestData, Map<String, String> headers) {
        return rpcService.getRpcProxy(SimpleRpcService.class).executeRPC(operationType, requestData, headers);
    }
}
