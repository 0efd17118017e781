/*
 * Answers the bridge call with {"url": value}, where the value is the app's "ori_url" start
 * parameter. The value is empty when the app, its start params or the key is missing, or when
 * reading them throws. The response is sent in every case where the callback is usable.
 */
package com.alibaba.triver.basic.api;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

public class OriginRouteUrlBridgeExtension implements BridgeExtension {
    private final static String originalUrlKey = "ori_url";

    @ActionFilter
    public void originalRouteUrl(@BindingNode(App.class) App app, @BindingCallback BridgeCallback callback) {
        JSONObject jSONObject = new JSONObject();
        String originalUrl = "";
        try {
            if (app != null && app.getStartParams() != null) {
                // The default "" covers a missing key, so the JSON field is never null from this
                // path.
                originalUrl = app.getStartParams().getString(originalUrlKey, "");
            }
        } catch (Exception e) {
            RVLogger.w(android.util.Log.getStackTraceString(e));
        }
        jSONObject.put("url", originalUrl);
        // This runs after the try block, so the caller still gets an answer when reading the start
        // params failed.
        callback.sendJSONResponse(jSONObject);
    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}
