package com.alibaba.triver.open.api;

/**
 * Reasons for a downgrade to the web page, passed as the error code of IRouterProxy.downgrade.
 * Code 0 stays free: the router reads it as a failed web-core download.
 */
public enum DowngradeEnum {
    /**
     * Pass getKey, never ordinal(): UNKNOWN's ordinal is 0, the reserved code.
     */
    UNKNOWN(-1),
    WORKER_EXCEPTION(1);

    private final int key;

    DowngradeEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
