package com.alibaba.baichuan.trade.common.executor;

/**
 * UI runs on the main looper; NORMAL and IO run on worker threads.
 */
public enum ExecutorType {
    /**
     * Only UI tasks may touch views; NORMAL and IO tasks must not.
     */
    UI, NORMAL, IO
}
