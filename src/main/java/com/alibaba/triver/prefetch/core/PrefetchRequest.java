package com.alibaba.triver.prefetch.core;

/**
 * A request a prefetcher serves: getRequestData is what the prefetcher reads (the http options or
 * the gateway context).
 */
public interface PrefetchRequest {
    /**
     * Untyped, since each prefetcher reads a different kind of request data.
     */
    Object getRequestData();
}
