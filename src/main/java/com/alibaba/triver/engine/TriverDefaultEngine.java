package com.alibaba.triver.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.BaseEngineImpl;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.kernel.api.node.DataNode;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.triver.triver_render.render.WebViewRender;
import com.alibaba.triver.triver_worker.v8worker.jsi.TriverV8Worker;
import com.alibaba.triver.triver_worker.v8worker.listener.WorkerListenerRegistry;

import java.util.Collections;
import java.util.List;

/**
 * The container's default engine: the kernel's base engine, created for every node that does not
 * ask for another one; a page's render is a WebViewRender, an app's worker a TriverV8Worker with
 * the app's plugins, of which the worker listeners hear (created, then bound to its app).
 */
public class TriverDefaultEngine extends BaseEngineImpl {

    public TriverDefaultEngine(String id, Node node) {
        super(id, node);
    }

    @Override
    public Render createRender(Activity activity, Node node, CreateParams createParams) {
        // The render gets a handler on the main looper.
        return new WebViewRender(this, activity, (DataNode) node, createParams, null, new Handler(Looper.getMainLooper()));
    }

    @Override
    public Worker createWorker(Node node, String workerUrl) {
        // A node that is not an App gets a worker with a null app and no plugins.
        App app = node instanceof App ? (App) node : null;
        AppModel appModel = app != null ? app.getData(AppModel.class) : null;
        List<PluginModel> plugins = appModel != null && appModel.getAppInfoModel() != null ? appModel.getAppInfoModel().getPlugins() : null;
        // An app without plugin info gets an empty list rather than null.
        Worker worker = new TriverV8Worker(app, workerUrl, plugins != null ? plugins : Collections.<PluginModel>emptyList(), null, null);
        // Listeners hear of the worker's creation before it is bound to its app, which may be
        // null.
        WorkerListenerRegistry.dispatchWorkerCreated(worker);
        WorkerListenerRegistry.dispatchWorkerNode(worker, app);
        return worker;
    }
}
