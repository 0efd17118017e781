/*
 * Mutable retry counter, which starts at zero.
 */
package com.alibaba.triver.kit.api.model;

public class RetryCache {
    public int retryTime;
}
