/*
 * Single-hook extension point that hands an App to implementers for render preloading.
 */
package com.alibaba.triver.point;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * render预加载点
 */
public interface RenderPreloadPoint extends Extension {

    void onPreloadRender(App app);
}
