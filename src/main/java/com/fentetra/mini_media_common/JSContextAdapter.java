/*
 * Wraps one JavaScript call so that module code can reply the same way on two hosts: a Windmill
 * BaseModule or an Ariver BridgeCallback. When both are present, jsInvokeContext is used first.
 * Ariver replies are the caller's JSON plus a marker: "success":"true" on success, or "error":1 on
 * failure. When neither target is set, success and failed do nothing.
 */
package com.fentetra.mini_media_common;

import android.app.Activity;
import android.content.Context;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;
import com.taobao.windmill.module.base.Status;
import com.taobao.windmill.module.base.BaseModule;

import java.util.HashMap;
import java.util.Map;

public class JSContextAdapter {
    private Activity activity;
    private Context context;
    private BaseModule jsInvokeContext;
    private BridgeCallback bridgeCallback;

    public boolean isAriverMode() {
        // Only the BridgeCallback constructors can make this true. A null callback passed to them
        // leaves it false.
        return bridgeCallback != null;
    }

    public JSContextAdapter(BridgeCallback bridgeCallback, Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.bridgeCallback = bridgeCallback;
    }

    public JSContextAdapter(BridgeCallback bridgeCallback, Activity activity) {
        this.activity = activity;
        // The Activity also serves as the Context.
        this.context = activity;
        this.bridgeCallback = bridgeCallback;
    }

    /**
     * The cast fails unless getContext() returns an Activity. bridgeCallback stays null here, so
     * isAriverMode is false.
     */
    public JSContextAdapter (BaseModule jsInvokeContext) {
        this.jsInvokeContext = jsInvokeContext;
        this.activity = (Activity) jsInvokeContext.getContext();
        this.context = jsInvokeContext.getContext();
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public void success(JSONObject object) {
        if (jsInvokeContext != null) {
            jsInvokeContext.success(object);
        }
        else if (bridgeCallback != null) {
            // getSuccessJsonObject writes the marker into the caller's object and does not copy it
            // first.
            bridgeCallback.sendJSONResponse(getSuccessJsonObject(object));
        }
    }

    public void success() {
        success(new JSONObject());
    }

    public void success(Map<String, Object> map) {
        success(new JSONObject(map));
    }

    public void failed() {
        failed(new HashMap<>());
    }

    public void failed(Map<String, Object> map) {
        if (jsInvokeContext != null) {
            // The Windmill path passes the map through unchanged, with no "error" marker.
            jsInvokeContext.fail(map);
        }
        else if (bridgeCallback != null){
            bridgeCallback.sendJSONResponse(getFailedJsonObject(new JSONObject(map)));
        }
    }

    public void failed(Status status, JSONObject object) {
        if (jsInvokeContext != null) {
            jsInvokeContext.respondWith(status, object);
        }
        else if (bridgeCallback != null) {
            bridgeCallback.sendJSONResponse(getFailedJsonObject(object));
        }
    }

    public void failed(Status status, Map<String, Object> map) {
        // A null map becomes an empty JSONObject, so an Ariver reply still carries "error":1.
        if (map == null) {
            failed(status, new JSONObject());
        }
        else {
            failed(status, new JSONObject(map));
        }
    }

    private JSONObject getSuccessJsonObject(JSONObject jsonObject) {
        jsonObject.put(AriverConstants.SUCCESS, AriverConstants.TRUE);
        return jsonObject;
    }

    private JSONObject getFailedJsonObject(JSONObject jsonObject) {
        jsonObject.put(AriverConstants.ERROR, AriverConstants.NORMAL_ERROR_CODE);
        return jsonObject;
    }
}
