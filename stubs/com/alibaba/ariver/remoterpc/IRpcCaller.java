// Stand-in for the mini-program kernel's remote RPC part (com.alibaba.ariver.remoterpc), not
// served: a service bean making RPC calls by operation type.
package com.alibaba.ariver.remoterpc;

import java.util.Map;

public interface IRpcCaller {
    String call(String operationType, String requestData, Map<String, String> headers);
}
