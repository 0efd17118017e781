// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: how the UPDATE step gets the app info.
package com.alibaba.ariver.resource.api.prepare;

public enum UpdateMode {
    /** Always request the app info before starting. */
    SYNC_FORCE,
    /** Request only when no local app info exists. */
    SYNC_TRY,
    /** Start with the local app info; any refresh happens later. */
    ASYNC
}
