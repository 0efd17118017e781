// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: an engine (renders and workers) of an app.
package com.alibaba.ariver.engine.api;

import android.app.Activity;

import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;
import com.alibaba.ariver.kernel.api.node.Node;

public interface RVEngine {
    void init(InitParams initParams, EngineInitCallback callback);

    EngineRouter getEngineRouter();

    Render getTopRender();

    void destroy();

    /** The bridge the engine's renders and workers send their JS calls to. */
    NativeBridge getBridge();

    /** The render of a page that no PageCreateRenderPoint made; null when the engine makes none. */
    Render createRender(Activity activity, Node node, CreateParams createParams);

    /** The worker running the app's worker script at workerUrl; null when the engine makes none. */
    Worker createWorker(Node node, String workerUrl);
}
