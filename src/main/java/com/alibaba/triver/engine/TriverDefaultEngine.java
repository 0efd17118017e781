package com.alibaba.triver.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.ariver.engine.BaseEngineImpl;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.kernel.api.node.DataNode;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.triver.triver_render.render.WebViewRender;

/**
 * The container's default engine: the kernel's base engine, created for every node that does not
 * ask for another one; a page's render is a WebViewRender.
 */
public class TriverDefaultEngine extends BaseEngineImpl {

    public TriverDefaultEngine(String id, Node node) {
        super(id, node);
    }

    @Override
    public Render createRender(Activity activity, Node node, CreateParams createParams) {
        return new WebViewRender(this, activity, (DataNode) node, createParams, null, new Handler(Looper.getMainLooper()));
    }
}
