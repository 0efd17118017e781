// Stand-in for the RPC client (com.alipay.mobile), not served: the generic RPC interface.
package com.alipay.mobile.framework.service.ext;

import java.util.Map;

public interface SimpleRpcService {
    String executeRPC(String operationType, String requestData, Map<String, String> headers);

    byte[] executeRPC(String operationType, byte[] requestData, Map<String, String> headers);
}
