/*
 * Each time an app starts, registers the web view embed class with the render's embed provider
 * under the "web-view" type; the initialized and finalized callbacks do nothing.
 */
package com.alibaba.triver.embed.webview;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.triver.triver_render.render.WVEmbedViewProvider;

import java.io.Serializable;

public class WebViewInitPoint implements AppStartPoint, Serializable {

    @Override
    public void onInitialized() {

    }

    @Override
    public void onAppStart(App app) {
        WVEmbedViewProvider.registerEmebedView(WebViewEmbedView.VIEW_TYPE, WebViewEmbedView.class.getCanonicalName());
    }

    @Override
    public void onFinalized() {

    }

}
