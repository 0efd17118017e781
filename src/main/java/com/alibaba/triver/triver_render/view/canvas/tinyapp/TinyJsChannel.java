/*
 * Sends canvas replies and events back toward JavaScript: replies go to a BridgeCallback, and
 * events go through the TinyCanvasView, which is held weakly.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.tinycanvas.misc.BaseJsChannel;

import java.lang.ref.WeakReference;
import java.util.Map;

public class TinyJsChannel extends BaseJsChannel {
    /**
     * Weak so the channel does not keep the view alive; events are dropped once the view is
     * collected.
     */
    private WeakReference<TinyCanvasView> ownerRef;

    public TinyJsChannel(WeakReference<TinyCanvasView> bridge) {
        this.ownerRef = bridge;
    }

    @Override
    public void a(Object callback, Map<String, Object> resultData) {
        // A reply is sent only when the callback is a BridgeCallback and the data is a JSONObject;
        // anything else is silently ignored.
        if(callback == null || !(callback instanceof BridgeCallback)){
            return;
        }
        if(resultData instanceof JSONObject){
            ((BridgeCallback) callback).sendJSONResponse((JSONObject) resultData);
        }
    }

    @Override
    public void a(String eventName, Map<String, Object> eventInfo) {
        TinyCanvasView canvasView = ownerRef.get();
        if(canvasView == null){
            return;
        }
        // Event maps that are not JSONObjects are not forwarded.
        if(eventInfo instanceof JSONObject){
            canvasView.sendEvent(eventName , (JSONObject) eventInfo  , null);
        }
    }
}
