// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: engine helpers (messages to a render, the worker of an engine).
package com.alibaba.ariver.engine.api;

import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.fastjson.JSONObject;

public class EngineUtils {
    private static final String USER_AGENT_SUFFIX = "MiniApp";

    /** Sends the event to the render's JS through its bridge; nothing happens without one. */
    public static void sendToRender(Render render, String action, JSONObject data, SendToRenderCallback callback) {
        if (render == null) {
            return;
        }
        RenderBridge bridge = render.getRenderBridge();
        if (bridge != null) {
            bridge.sendToRender(action, data, callback);
        }
    }

    public static void sendToRender(Render render, Worker worker, String action, JSONObject data, SendToRenderCallback callback) {
        sendToRender(render, action, data, callback);
    }

    /** The engine's first registered worker. */
    public static Worker getWorker(RVEngine engine) {
        if (engine == null || engine.getEngineRouter() == null) {
            return null;
        }
        return engine.getEngineRouter().getDefaultWorker();
    }

    /** The id of the worker serving the render's engine. */
    public static String getWorkerId(Render render) {
        if (render == null) {
            return null;
        }
        Worker worker = getWorker(render.getEngine());
        return worker != null ? worker.getWorkerId() : null;
    }

    public static String getUserAgentSuffix() {
        return USER_AGENT_SUFFIX;
    }
}
