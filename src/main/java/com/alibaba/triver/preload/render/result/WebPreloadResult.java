package com.alibaba.triver.preload.render.result;

/**
 * A web render prepared ahead of a (non-shop) app's first page.
 */
public class WebPreloadResult extends ShopPreloadResult {

    /**
     * Adds nothing; the subclass type alone marks a web render.
     */
    public WebPreloadResult(long nodeId) {
        super(nodeId);
    }
}
