/*
 * Result listener for a prefetch: success carries an untyped result, and failure carries nothing.
 */
package com.alibaba.triver.prefetch.callback;

public interface PrefetchCallback {

    /**
     * 远程数据获取成功回调
     */
    void onSuccess(Object resultData);

    /**
     * 远程数据获取失败回调
     */
    void onFailure();
}
