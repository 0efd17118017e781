/*
 * Receives a hit or miss status plus an untyped result for a prefetched request; extends
 * Serializable.
 */
package com.alibaba.triver.open.prefetch;

import java.io.Serializable;

public interface PrefectchCallback extends Serializable{

    enum PrefetchCallbackType {
        /* 当前请求走了预请求的数据 */
        TYPE_HIT,
        /* 预请求未命中 */
        TYPE_MISS
    }

    void onPreload(PrefetchCallbackType status, Object result);
}
