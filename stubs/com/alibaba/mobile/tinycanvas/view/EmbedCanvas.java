// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: an embedded
// canvas that draws nothing. Its view is a plain empty View; render data is accepted and dropped;
// a canvas call is answered with an error. The session payload is kept under the app env's
// session id, so the host's image plugin can find it, until the canvas is destroyed.
package com.alibaba.mobile.tinycanvas.view;

import android.content.Context;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.tinycanvas.misc.TinyAppEnv;
import com.alibaba.mobile.tinycanvas.session.TinyCanvasSession;
import com.alibaba.mobile.tinycanvas.session.TinyCanvasSessionManager;
import com.alibaba.mobile.tinycanvas.widget.TinyCanvasWidget;

import java.util.Map;

public class EmbedCanvas {

    private final Context context;
    private final TinyCanvasWidget widget = new TinyCanvasWidget();
    private final String sessionId;
    private View view;

    @SuppressWarnings("unchecked")
    public EmbedCanvas(Context context, Map<String, Object> params) {
        this.context = context;
        Object env = params == null ? null : params.get("tinyAppEnv");
        sessionId = env instanceof TinyAppEnv ? ((TinyAppEnv) env).getAppSessionId() : null;
        Object payload = params == null ? null : params.get("canvasSessionPayload");
        if (sessionId != null) {
            TinyCanvasSessionManager.getInstance().putCanvasSession(
                new TinyCanvasSession(sessionId, payload instanceof Map ? (Map<String, Object>) payload : null));
        }
    }

    public TinyCanvasWidget getTinyCanvasWidget() {
        return widget;
    }

    public View getView(Map<String, Object> params) {
        if (view == null) {
            view = new View(context);
        }
        return view;
    }

    public void onReceivedMessage(String actionName, JSONObject params, BridgeCallback callback) {
        if (callback != null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(3, "canvas is not available: " + actionName));
        }
    }

    public void onReceivedRender(JSONObject renderData, BridgeCallback callback) {
    }

    public void onWebViewResume() {
    }

    public void onWebViewPause() {
    }

    public void onWebViewDestory() {
        TinyCanvasSessionManager.getInstance().removeCanvasSession(sessionId);
    }
}
