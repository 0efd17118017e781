// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what a bridge API knows about its call (activity, app, plugin, render) and how it sends events.
package com.alibaba.ariver.engine.api.bridge.model;

import android.app.Activity;
import android.content.Context;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.fastjson.JSONObject;

public interface ApiContext {
    Activity getActivity();

    Context getAppContext();

    String getAppId();

    /** The calling plugin's id, or null when the app itself calls. */
    String getPluginId();

    /** "app" for the app itself, else the plugin id. */
    String getContextId();

    Render getRender();

    void sendEvent(String event, JSONObject data, SendToRenderCallback callback);
}
