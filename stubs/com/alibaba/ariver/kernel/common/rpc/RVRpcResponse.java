// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the answer of a simple RPC.
package com.alibaba.ariver.kernel.common.rpc;

import java.util.Map;

public class RVRpcResponse {
    private final Map headers;
    private final String response;
    private final String errorMessage;

    public RVRpcResponse(Map headers, String response, String errorMessage) {
        this.headers = headers;
        this.response = response;
        this.errorMessage = errorMessage;
    }

    public Map getHeaders() {
        return headers;
    }

    public String getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
