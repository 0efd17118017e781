// Stand-in for the RPC client (com.alipay.mobile), not served: an RPC failure with its code.
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {

    /** No RPC gateway can be reached. */
    public static final int NETWORK_ERROR = 2;

    private final int code;

    public RpcException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
