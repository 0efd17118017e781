/*
 * Reports the result of asynchronous common initialization: success, or a coded failure.
 */
package com.alibaba.baichuan.trade.common.callback;

/***
 * 全局初始化Callback
 */

public interface AlibcCommonInitCallback {
    void onSuccess();

    void onFailure(int errCode, String errMsg);
}
