package com.alibaba.alibcprotocol.param;

/**
 * 阿里系电商链接降级枚举。
 */

public enum AlibcDegradeType {
    /**
     * 阿里系电商的无降级策略。
     */
    NONE,
    /**
     * 阿里系电商的H5降级。
     */
    H5,
    /**
     * 阿里系电商的无线应用降级。
     */
    Download
}
