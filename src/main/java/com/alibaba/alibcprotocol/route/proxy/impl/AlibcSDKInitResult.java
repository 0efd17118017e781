/*
 * Holds the outcome code of an SDK init; the two-argument constructor always marks a failure with
 * its code and message, while the one-argument form leaves errorCode 0 and errorMsg null.
 */
package com.alibaba.alibcprotocol.route.proxy.impl;

public class AlibcSDKInitResult {

    public static final int SDK_INIT_SUCCESS = 0;

    public static final int SDK_INIT_FAIL = 1;

    public static final int SDK_INIT_AD = 2;

    public int result;

    public String errorMsg;

    public int errorCode;

    public AlibcSDKInitResult(int result) {
        this.result = result;
    }

    public AlibcSDKInitResult(int errorCode, String errorMsg) {
        this.result = SDK_INIT_FAIL;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
