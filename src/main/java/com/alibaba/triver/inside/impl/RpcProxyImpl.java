/*
 * Adapts the kernel's RVRpcProxy interface to the mPaaS RPC service. Each entry point fetches the
 * service from RpcServiceHolder, obtains a proxy and the RpcInvokeContext for that proxy, and
 * passes the context to applyConfig before the proxy is used. applyConfig first applies debug-only
 * gateway overrides and then copies each non-null RVRpcConfig field onto the context.
 * sendSimpleRpc also runs an operation through SimpleRpcService, either as Base64-wrapped binary
 * or as a JSON string. Failures inside the try blocks are rethrown as RVRpcException, keeping the
 * RpcException code or using -1 for anything else.
 */
package com.alibaba.triver.inside.impl;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.rpc.RVRpcConfig;
import com.alibaba.ariver.kernel.common.rpc.RVRpcException;
import com.alibaba.ariver.kernel.common.rpc.RVRpcProxy;
import com.alibaba.ariver.kernel.common.rpc.RVRpcResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.rpc.RpcServiceHolder;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.common.transport.utils.MiscUtils;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;
import com.alipay.mobile.framework.service.common.MpaasRpcService;
import com.alipay.mobile.framework.service.ext.SimpleRpcService;

import java.util.HashMap;
import java.util.Map;

public class RpcProxyImpl implements RVRpcProxy {

    private static final String LOG_TAG = "NXRpcImpl";

    @Override
    public <T> T getRpcProxy(Class<T> rpcProxyClazz) {
        // Delegates with a null config, so applyConfig leaves the context at its defaults apart
        // from any debug gateway override.
        return getRpcProxy(rpcProxyClazz, null);
    }

    @Override
    public <T> T getPBRpcProxy(Class<T> rpcProxyClazz) {
        return getPBRpcProxy(rpcProxyClazz, null);
    }

    @Override
    public <T> T getRpcProxy(Class<T> rpcProxyClazz, RVRpcConfig config) {
        // A null class is only logged and the call carries on with it; whatever the service then
        // throws is wrapped by the catch blocks below.
        if (rpcProxyClazz == null) {
            RVLogger.e(LOG_TAG, "getRpcProxy rpcProxyClazz is null");
        }
        try {
            MpaasRpcService rpcService = RpcServiceHolder.get();
            Object rpcProxy = rpcService.getRpcProxy(rpcProxyClazz);
            // The context is looked up for this specific proxy object, and applyConfig changes it
            // before the proxy is handed back.
            RpcInvokeContext context = rpcService.getRpcInvokeContext(rpcProxy);
            applyConfig(context, config);
            return (T) rpcProxy;
        } catch (RpcException e) {
            // The RpcException's numeric code is kept, but the wrapped throwable is its cause, not
            // the RpcException itself.
            throw new RVRpcException(e.getCause(), e.getCode());
        } catch (Throwable e) {
            // Any other failure maps to code -1, and getCause() may be null for exceptions raised
            // without a cause.
            throw new RVRpcException(e.getCause(), -1);
        }
    }

    @Override
    public <T> T getPBRpcProxy(Class<T> rpcProxyClazz, RVRpcConfig config) {
        if (rpcProxyClazz == null) {
            RVLogger.e(LOG_TAG, "getPBRpcProxy rpcProxyClazz is null");
        }
        // Follows the same steps as getRpcProxy, including the same service call; only the log
        // message differs.
        try {
            MpaasRpcService rpcService = RpcServiceHolder.get();
            Object rpcProxy = rpcService.getRpcProxy(rpcProxyClazz);
            RpcInvokeContext context = rpcService.getRpcInvokeContext(rpcProxy);
            applyConfig(context, config);
            return (T) rpcProxy;
        } catch (RpcException e) {
            throw new RVRpcException(e.getCause(), e.getCode());
        } catch (Throwable e) {
            throw new RVRpcException(e.getCause(), -1);
        }
    }


    @Override
    public RVRpcResponse sendSimpleRpc(Node page, boolean pb, String operationType, RVRpcConfig config, Object data, Map<String, String> requestHeaders) {
        if (TextUtils.isEmpty(operationType)) {
            RVLogger.e(LOG_TAG, "sendSimpleRpc operationType is empty");
        }
        try {
            MpaasRpcService rpcService = RpcServiceHolder.get();
            SimpleRpcService rpcProxy = rpcService.getRpcProxy(SimpleRpcService.class);
            RpcInvokeContext context = rpcService.getRpcInvokeContext(rpcProxy);
            // These extra parameters are set before applyConfig runs, and applyConfig never
            // touches ext params, so both entries reach every simple call.
            Map extParams = new HashMap();
            extParams.put("OpenAuthLogin", "YES");
            extParams.put("bizSource", "tinyapp");
            context.setExtParams(extParams);
            applyConfig(context, config);
            String response = null;
            if (pb) {
                try {
                    // In PB mode data must be a Base64 String: it is decoded to bytes, sent as-is,
                    // and the byte reply is Base64-encoded back (DEFAULT inserts line breaks). A
                    // malformed payload raises IllegalArgumentException, which is logged here, so
                    // response stays null and the call does not fail.
                    byte[] bytes = Base64.decode((String) data, Base64.DEFAULT);
                    byte[] pbResponse = rpcProxy.executeRPC(operationType, bytes, null);
                    response = Base64.encodeToString(pbResponse, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    RVLogger.e(LOG_TAG, e);
                }
            } else {
               // Null or empty JSON data is replaced by "[{}]", a one-element array holding an
               // empty object. A non-String data value fails the cast and surfaces as
               // RVRpcException with code -1.
               response = rpcProxy.executeRPC(operationType, TextUtils.isEmpty((String) data) ? "[{}]" : (String) data, null);
            }
            // Response headers are read from the same context after the call returns, and the
            // third constructor argument is always an empty string.
            Map respHeaders = context.getResponseHeaders();
            return new RVRpcResponse(respHeaders, response, "");
        } catch (RpcException e) {
            throw new RVRpcException(e.getCause(), e.getCode());
        } catch (Throwable e) {
            throw new RVRpcException(e.getCause(), -1);
        }
    }

    private void applyConfig(RpcInvokeContext context, RVRpcConfig config) {
        // Without a context nothing can be configured, so even the debug gateway override is
        // skipped.
        if (context == null) {
            return;
        }
        // Gateway overrides apply only when the transport reports a debugger context. The envIndex
        // value picks the gateway: "1" chooses one of two pre-release gateways by appName, "2" a
        // development gateway, and any other value keeps the default.
        if (MiscUtils.isDebugger(TransportEnvUtil.getContext())) {
            String targetEnv = RVProxy.get(IEnvProxy.class).getEnvValue("envIndex");
            LogCatUtil.debug(LOG_TAG, "envIndex:" + targetEnv + ",configGw:" + (config != null ? config.getGwUrl() : null));
            String targetGw = null;
            if (TextUtils.equals(targetEnv, "1")) {//覆盖配置里的gw
                // The multiplexed link is switched on together with each gateway override.
                context.setUseMultiplexLink(true);
                String appName = RVProxy.get(IEnvProxy.class).getEnvValue("appName");
                if ("QN".equals(appName)) {
                    targetGw = "https://gateway-pre-a.example/mgw.htm";
                }else {
                    targetGw = "https://gateway-pre-b.example/mgw.htm";
                }
                context.setGwUrl(targetGw);
                LogCatUtil.debug(LOG_TAG, "taobao pre env,use pre gw");
            }else if (TextUtils.equals(targetEnv, "2")) {
                context.setUseMultiplexLink(true);
                targetGw = "http://gateway-dev.example/mgw.htm";
                context.setGwUrl(targetGw);
            }
        }

        // With no config, only the debug override above has been applied.
        if (config == null) {
            return;
        }
        // Only a positive timeout is copied. Null, zero or a negative value leaves the context's
        // timeout unchanged, so 0 does not mean "no timeout" here.
        if (config.getTimeout() != null && config.getTimeout() > 0) {
            context.setTimeout(config.getTimeout());
        }
        // The remaining fields follow one rule: null keeps the context's current value, so a
        // config sets only the fields it fills in.
        if (config.getAppId() != null) {
            context.setAppId(config.getAppId());
        }
        config.getGwUrl();
        if (config.getRequestHeader() != null) {
            context.setRequestHeaders(config.getRequestHeader());
        }
        if (config.isCompress() != null) {
            context.setCompress(config.isCompress());
        }
        if (config.getAppKey() != null) {
            context.setAppKey(config.getAppKey());
        }
        if (config.isResetCookie() != null) {
            context.setResetCookie(config.isResetCookie());
        }
        if (config.isBgRpc() != null) {
            context.setBgRpc(config.isBgRpc());
        }
        if (config.isAllowRetry() != null) {
            context.setAllowRetry(config.isAllowRetry());
        }
        if (config.isUrgent() != null) {
            context.setUrgent(config.isUrgent());
        }
        if (config.isRpcV2() != null) {
            context.setRpcV2(config.isRpcV2());
        }
        if (config.isAllowBgLogin() != null) {
            context.setAllowBgLogin(config.isAllowBgLogin());
        }
        if (config.isAllowNonNet() != null) {
            context.setAllowNonNet(config.isAllowNonNet());
        }
        if (config.isSwitchUserLoginRpc() != null) {
            context.setSwitchUserLoginRpc(config.isSwitchUserLoginRpc());
        }
        if (config.isGetMethod() != null) {
            context.setGetMethod(config.isGetMethod());
        }
        // Both encryption flags write setDisableEncrypt, and disableEncrypt runs second, so it
        // wins: enableEncrypt=true together with disableEncrypt=true ends with encryption
        // disabled.
        if (config.isEnableEncrypt() != null) {
            context.setDisableEncrypt(!config.isEnableEncrypt());
        }
        if (config.isDisableEncrypt() != null) {
            context.setDisableEncrypt(config.isDisableEncrypt());
        }
    }

    @Override
    public RVRpcResponse sendSimpleRpcJsapi(Node page, boolean pb, String url, RVRpcConfig config, Object data, Map<String, String> requestHeaders) {
        return null;
    }

}
