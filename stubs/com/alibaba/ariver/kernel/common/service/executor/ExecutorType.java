// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: executor kinds.
package com.alibaba.ariver.kernel.common.service.executor;

public enum ExecutorType {
    SYNC, UI, URGENT_DISPLAY, URGENT, NORMAL, IO, NETWORK, IDLE
}
