// Stand-in for the mini-program kernel's remote RPC part (com.alibaba.ariver.remoterpc), not
// served: the RPC app name and key of the host.
package com.alibaba.ariver.remoterpc.serivce;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface RVRpcEnviromentService extends Proxiable {
    String getRpcAppName();

    String getRpcAppKey();
}
