// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the RPC gateway client the container plugs in.
package com.alibaba.ariver.kernel.common.rpc;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

public interface RVRpcProxy extends Proxiable {
    <T> T getRpcProxy(Class<T> rpcProxyClazz);

    <T> T getPBRpcProxy(Class<T> rpcProxyClazz);

    <T> T getRpcProxy(Class<T> rpcProxyClazz, RVRpcConfig config);

    <T> T getPBRpcProxy(Class<T> rpcProxyClazz, RVRpcConfig config);

    RVRpcResponse sendSimpleRpc(Node page, boolean pb, String operationType, RVRpcConfig config, Object data,
                                Map<String, String> requestHeaders);

    RVRpcResponse sendSimpleRpcJsapi(Node page, boolean pb, String url, RVRpcConfig config, Object data,
                                     Map<String, String> requestHeaders);
}
