// Stand-in for the RPC client (com.alipay.mobile), not served: the settings of calls made through
// one RPC proxy.
package com.alipay.mobile.common.rpc;

import java.util.HashMap;
import java.util.Map;

public class RpcInvokeContext {
    private final Map<String, Object> settings = new HashMap<>();
    private Map extParams;
    private Map<String, String> requestHeaders;
    private final Map responseHeaders = new HashMap();

    public Object getSetting(String name) {
        return settings.get(name);
    }

    public void setExtParams(Map extParams) {
        this.extParams = extParams;
    }

    public Map getExtParams() {
        return extParams;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /** Headers of the last answer; empty, as no call is answered. */
    public Map getResponseHeaders() {
        return responseHeaders;
    }

    public void setGwUrl(String gwUrl) {
        settings.put("gwUrl", gwUrl);
    }

    public void setUseMultiplexLink(boolean use) {
        settings.put("useMultiplexLink", use);
    }

    public void setTimeout(long timeout) {
        settings.put("timeout", timeout);
    }

    public void setAppId(String appId) {
        settings.put("appId", appId);
    }

    public void setCompress(boolean compress) {
        settings.put("compress", compress);
    }

    public void setAppKey(String appKey) {
        settings.put("appKey", appKey);
    }

    public void setResetCookie(boolean resetCookie) {
        settings.put("resetCookie", resetCookie);
    }

    public void setBgRpc(boolean bgRpc) {
        settings.put("bgRpc", bgRpc);
    }

    public void setAllowRetry(boolean allowRetry) {
        settings.put("allowRetry", allowRetry);
    }

    public void setUrgent(boolean urgent) {
        settings.put("urgent", urgent);
    }

    public void setRpcV2(boolean rpcV2) {
        settings.put("rpcV2", rpcV2);
    }

    public void setAllowBgLogin(boolean allowBgLogin) {
        settings.put("allowBgLogin", allowBgLogin);
    }

    public void setAllowNonNet(boolean allowNonNet) {
        settings.put("allowNonNet", allowNonNet);
    }

    public void setSwitchUserLoginRpc(boolean switchUserLoginRpc) {
        settings.put("switchUserLoginRpc", switchUserLoginRpc);
    }

    public void setGetMethod(boolean getMethod) {
        settings.put("getMethod", getMethod);
    }

    public void setDisableEncrypt(boolean disableEncrypt) {
        settings.put("disableEncrypt", disableEncrypt);
    }
}
