// Stand-in for the mini-program kernel's worker API handler (com.alibaba.ariver.v8worker), not served: a JS call of the worker goes to the kernel's bridge for the bound app's active page (else the app), with hooks before and after the native call.
package com.alibaba.ariver.v8worker;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.SendToWorkerCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.fastjson.JSONObject;

public class g {
    protected App app;
    protected final V8Worker worker;

    public g(App app, V8Worker worker) {
        this.app = app;
        this.worker = worker;
    }

    public void a(App app) {
        this.app = app;
    }

    /** Dispatches the call by name; each answer goes to the worker's callback. */
    protected void a(String api, JSONObject param, final SendToWorkerCallback callback, String messageId, boolean sync) {
        final long flowId = System.currentTimeMillis();
        final NativeCallContext context = new NativeCallContext(messageId, api, param,
                app != null && app.getActivePage() != null ? app.getActivePage().getRender() : null, null);
        a(flowId, context);
        Node node = app != null && app.getActivePage() != null ? app.getActivePage() : app;
        NativeBridge.getInstance().dispatch(node, api, param, new BridgeCallback() {
            @Override
            public void sendBridgeResponse(BridgeResponse response) {
                sendJSONResponse(response != null ? response.get() : null, false);
            }

            @Override
            public void sendJSONResponse(JSONObject response) {
                sendJSONResponse(response, false);
            }

            @Override
            public void sendJSONResponse(JSONObject response, boolean keepCallback) {
                a(flowId, context, response);
                if (callback != null) {
                    callback.onCallBack(response);
                }
            }
        });
    }

    /** Before a native call. */
    protected void a(long flowId, NativeCallContext context) {
    }

    /** After a native call answered. */
    protected void a(long flowId, NativeCallContext context, JSONObject result) {
    }
}
