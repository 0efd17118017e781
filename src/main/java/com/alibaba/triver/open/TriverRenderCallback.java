package com.alibaba.triver.open;

import com.alibaba.triver.open.container.OpenEmbedViewHolder;

/**
 * Result of TriverSDK.renderApp: the holder of the rendered view, or the failure; the size is the
 * host's.
 */
public interface TriverRenderCallback {
    /**
     * The holder can be null: renderApp passes null when openUri returns false.
     */
    void onSuccess(OpenEmbedViewHolder holder);

    void onRefresh();

    void onFailure(String code, String msg);

    int getWidth();

    int getHeight();
}
