package com.alibaba.triver.triver_render.render;

/**
 * Told when a render view is about to reload its page.
 */
public interface ReloadCallback {
    /**
     * Takes no arguments, so a receiver has to know which view it was set on.
     */
    void onReload();
}
