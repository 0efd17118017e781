// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: one call of a native API from JS (name, params, the render it came from).
package com.alibaba.ariver.engine.api.bridge.model;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.fastjson.JSONObject;

public class NativeCallContext {
    private final String id;
    private final String name;
    private final JSONObject params;
    private final Render render;
    private final String pluginId;

    public NativeCallContext(String id, String name, JSONObject params, Render render, String pluginId) {
        this.id = id;
        this.name = name;
        this.params = params;
        this.render = render;
        this.pluginId = pluginId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }

    public Render getRender() {
        return render;
    }

    public String getPluginId() {
        return pluginId;
    }
}
