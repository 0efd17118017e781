/*
 * Treats a JS prompt as a bridge call only when its message equals the page's bridge token; every
 * other prompt gets the default handling. A call is parsed from the prompt's value and dispatched
 * to the native bridge, on the given handler or on the prompt's own thread when there is none.
 * Each answer the bridge sends back goes to RenderBridgeImpl.sendBridgeResult under the call's
 * clientId, reaching the page through _invokeJS.
 */
package com.alibaba.triver.triver_render.render;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.uc.webview.export.JsPromptResult;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

/**
 * Page to native: the bridge script sends each AlipayJSBridge.call as a prompt whose message is the
 * page's bridge token and whose value is {func, param, clientId}. The call goes to the engine's
 * bridge for the page; its answers go back to the page as the result of clientId.
 */
public class RenderChromeClient extends WebChromeClient {

    private static final String TAG = "RenderChromeClient";

    private final Page page;
    private final NativeBridge bridge;
    private final RenderBridge renderBridge;
    private final Handler handler;

    public RenderChromeClient(Page page, NativeBridge bridge, RenderBridge renderBridge, Handler handler) {
        this.page = page;
        this.bridge = bridge;
        this.renderBridge = renderBridge;
        this.handler = handler;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // With no page, or a message other than the token, ordinary page prompts behave as the web
        // view would show them.
        if (page == null || !TextUtils.equals(message, RenderBridgeUtils.getBridgeToken(page))) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // The prompt is confirmed at once with an empty string, so the page's script continues
        // without waiting; the real result arrives later through sendBridgeResult.
        result.confirm("");
        final JSONObject call;
        try {
            // Malformed JSON is logged and dropped; returning true still marks the prompt as
            // handled, so no dialog appears.
            call = JSON.parseObject(defaultValue);
        } catch (RuntimeException e) {
            RVLogger.e(TAG, "bad bridge message: " + defaultValue, e);
            return true;
        }
        // A call without func is dropped; clientId and param may be missing and are passed on as
        // null.
        if (call == null || TextUtils.isEmpty(call.getString("func"))) {
            RVLogger.e(TAG, "bridge message without func: " + defaultValue);
            return true;
        }
        final String clientId = call.getString("clientId");
        final String func = call.getString("func");
        final JSONObject param = call.getJSONObject("param");
        // The call's fields are read into finals first because the runnable may run later on the
        // handler's thread.
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                bridge.dispatch(page, func, param, new BridgeCallback() {
                    @Override
                    public void sendBridgeResponse(BridgeResponse response) {
                        // A BridgeResponse is unwrapped to its JSON; a null response goes on as a
                        // null result.
                        sendJSONResponse(response != null ? response.get() : null);
                    }

                    @Override
                    public void sendJSONResponse(JSONObject response) {
                        sendJSONResponse(response, false);
                    }

                    @Override
                    public void sendJSONResponse(JSONObject response, boolean keepCallback) {
                        // No result is sent for a call without clientId, or when the render bridge
                        // is not a RenderBridgeImpl.
                        if (clientId != null && renderBridge instanceof RenderBridgeImpl) {
                            ((RenderBridgeImpl) renderBridge).sendBridgeResult(clientId, response);
                        }
                    }
                });
            }
        };
        if (handler != null) {
            handler.post(dispatch);
        } else {
            dispatch.run();
        }
        return true;
    }
}
