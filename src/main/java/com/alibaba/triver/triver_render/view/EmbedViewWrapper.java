/*
 * Adapts an engine embed view to the webview's IEmbedView interface: it returns the given View as
 * is and forwards snapshot requests to the wrapped engine view.
 */
package com.alibaba.triver.triver_render.view;

import android.graphics.Bitmap;
import android.view.View;

import com.uc.webview.export.extension.EmbedViewConfig;
import com.uc.webview.export.extension.IEmbedView;

public class EmbedViewWrapper implements IEmbedView{

    private EmbedViewConfig config;
    private View view;
    /**
     * Must be non-null, because getSnapShot calls it without a check.
     */
    private com.alibaba.ariver.engine.api.embedview.IEmbedView embedView;

    public EmbedViewWrapper(View view, com.alibaba.ariver.engine.api.embedview.IEmbedView embedView, EmbedViewConfig embedViewConfig) {
        this.view = view;
        this.embedView = embedView;
        this.config = embedViewConfig;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Bitmap getSnapShot() {
        return embedView.getSnapshot();
    }
}
