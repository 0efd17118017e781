package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.fastjson.JSONObject;

/**
 * A canvas view that the canvas channel sends its events to.
 */
public interface TinyCanvasView {

    void sendEvent(String eventName, JSONObject data, IEmbedCallback callback);
}
