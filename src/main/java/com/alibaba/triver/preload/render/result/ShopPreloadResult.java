package com.alibaba.triver.preload.render.result;

import java.io.Serializable;

/**
 * A render prepared ahead of a shop app's first page; the page reuses its node id.
 */
public class ShopPreloadResult implements Serializable {

    /**
     * Set once. Serializable, so the result can travel in a Bundle or Intent.
     */
    private final long nodeId;

    public ShopPreloadResult(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getNodeId() {
        return nodeId;
    }
}
