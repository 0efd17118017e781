package com.alibaba.triver.triver_render.render;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.render.ITRRender;

/**
 * Native to page: events and call results go to the page's AlipayJSBridge._invokeJS, run in the
 * render's web view on the main thread.
 */
public class RenderBridgeImpl implements RenderBridge {

    private static final String TAG = "RenderBridgeImpl";

    private final Page page;
    private final Render render;

    public RenderBridgeImpl(Page page, Render render) {
        this.page = page;
        this.render = render;
    }

    /**
     * An event named action with data; the callback is told once the script is sent, with an empty
     * answer (what the page's script returns is not read back).
     */
    @Override
    public void sendToRender(String action, JSONObject data, final SendToRenderCallback callback) {
        JSONObject message = new JSONObject();
        message.put("func", action);
        message.put("param", data);
        message.put("msgType", "call");
        invokeJS(message, callback);
    }

    /** The result of the page's call clientId. */
    public void sendBridgeResult(String clientId, JSONObject result) {
        JSONObject message = new JSONObject();
        message.put("clientId", clientId);
        message.put("param", result);
        message.put("msgType", "callback");
        invokeJS(message, null);
    }

    private void invokeJS(JSONObject message, final SendToRenderCallback callback) {
        // Without an ITRRender there is nothing to evaluate on; the message is dropped and the
        // callback is never called.
        if (!(render instanceof ITRRender)) {
            RVLogger.w(TAG, "no web view to send to for " + page);
            return;
        }
        // The message is serialized twice so that _invokeJS gets a JS string literal, not an
        // object. For example {"a":1} goes in as "{\"a\":1}".
        final String script = "AlipayJSBridge._invokeJS(" + JSONObject.toJSONString(message.toJSONString()) + ")";
        // evaluateJavascript runs on the main thread. The script is built beforehand on the
        // caller's thread.
        ExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                ((ITRRender) render).evaluateJavascript(script);
                // Called right after the script is issued, with an empty object rather than the
                // page's answer.
                if (callback != null) {
                    callback.onCallBack(new JSONObject());
                }
            }
        });
    }
}
