// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the native-to-render channel of a render.
package com.alibaba.ariver.engine.api.bridge;

import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.fastjson.JSONObject;

public interface RenderBridge {
    /** Sends an event or message named {@code action} with {@code data} to the render's JS. */
    void sendToRender(String action, JSONObject data, SendToRenderCallback callback);
}
