/*
 * Builds each gateway request from the subclass's protected API name, version and timeout. It
 * sends the request through the shared AlibcMtop instance, either synchronously or with a
 * listener.
 */
package com.alibaba.baichuan.trade.common.mtop;

import java.util.Map;

/**
 * Base of the gateway businesses: a subclass names its API (and version and timeout), and the
 * sends go through AlibcMtop.
 */
public class NetworkBusiness {
    protected String API_NAME;
    protected String API_VERSION = "1.0";
    protected int TIME_OUT = 15000;

    public NetworkResponse sendRequest(NetworkRequest requestParams) {
        return AlibcMtop.getInstance().sendRequest(requestParams);
    }

    public boolean sendRequest(NetworkRequest requestParams, NetworkRequestListener requestListener) {
        return AlibcMtop.getInstance().sendRequest(requestParams, requestListener);
    }

    public boolean sendRequest(Map<String, Object> params, NetworkRequestListener requestListener) {
        return sendRequest(buildRequest(params), requestListener);
    }

    public NetworkResponse sendRequest(Map<String, Object> params) {
        return sendRequest(buildRequest(params));
    }

    private NetworkRequest buildRequest(Map<String, Object> params) {
        // A new request is built on each send, so a change to the protected fields applies from
        // the next send on.
        NetworkRequest request = new NetworkRequest();
        request.apiName = API_NAME;
        request.apiVersion = API_VERSION;
        request.timeOut = TIME_OUT;
        // A null map sends an empty parameter object. The entries are copied, so later changes to
        // the caller's map are not sent.
        if (params != null) {
            request.paramMap.putAll(params);
        }
        return request;
    }
}
