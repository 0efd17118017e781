// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: an ApiContext made by hand for a call outside a bridge dispatch.
package com.alibaba.ariver.engine.common.bridge;

import android.app.Activity;
import android.content.Context;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.fastjson.JSONObject;

public class DefaultApiContext implements ApiContext {
    private final App app;
    private final String pluginId;
    private final Render render;

    public DefaultApiContext(App app, String pluginId, Render render) {
        this.app = app;
        this.pluginId = pluginId;
        this.render = render;
    }

    @Override
    public Activity getActivity() {
        return render == null ? null : render.getActivity();
    }

    @Override
    public Context getAppContext() {
        return app == null || app.getAppContext() == null ? null : app.getAppContext().getContext();
    }

    @Override
    public String getAppId() {
        return app == null ? null : app.getAppId();
    }

    @Override
    public String getPluginId() {
        return pluginId;
    }

    @Override
    public String getContextId() {
        return pluginId == null ? "app" : pluginId;
    }

    @Override
    public Render getRender() {
        return render;
    }

    @Override
    public void sendEvent(String event, JSONObject data, SendToRenderCallback callback) {
    }
}
