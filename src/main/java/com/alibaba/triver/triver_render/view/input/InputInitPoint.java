/*
 * Registers InputEmbedView's class name under the "input" embed type when an app starts, so the
 * embed-view provider can resolve that type to this class; the other hooks do nothing.
 */
package com.alibaba.triver.triver_render.view.input;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.triver.triver_render.render.WVEmbedViewProvider;

import java.io.Serializable;

public class InputInitPoint implements AppStartPoint, Serializable {
    @Override
    public void onAppStart(App app) {
        WVEmbedViewProvider.registerEmebedView(InputEmbedView.TYPE_INPUT, InputEmbedView.class.getCanonicalName());
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
