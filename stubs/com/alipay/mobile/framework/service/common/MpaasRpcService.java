// Stand-in for the RPC client (com.alipay.mobile), not served: hands out RPC proxies whose every
// call is refused with an RpcException (no RPC gateway can be reached), each with its own invoke
// context.
package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;

public class MpaasRpcService {

    private final Map<Object, RpcInvokeContext> contexts = new WeakHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T getRpcProxy(Class<T> clazz) {
        if (clazz == null || !clazz.isInterface()) {
            throw new RpcException(RpcException.NETWORK_ERROR, "no rpc interface: " + clazz);
        }
        T proxy = (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "hashCode":
                            return System.identityHashCode(self);
                        case "equals":
                            return self == args[0];
                        default:
                            return clazz.getName() + "@rpc";
                    }
                }
                // Every interface call throws here, whereas the real client sends it to the RPC
                // gateway.
                throw new RpcException(RpcException.NETWORK_ERROR, "rpc gateway unavailable: " + method.getName());
            }
        });
        contexts.put(proxy, new RpcInvokeContext());
        return proxy;
    }

    public synchronized RpcInvokeContext getRpcInvokeContext(Object rpcProxy) {
        return contexts.get(rpcProxy);
    }
}
