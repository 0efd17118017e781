package com.alibaba.triver.prefetch.callback;

/**
 * Prefetch Request Interface
 */
public interface PrefetchRequest <T> {


    /**
     * For HttpPrefetchData, HttpPrefetchManager casts this to
     * HttpPrefetchData.HttpPrefetchOptions.
     */
    T get();


}
