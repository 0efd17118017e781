// Stand-in for the live player's embedded view (com.taobao.media), not served: a "live-player"
// view that plays nothing. Its view is a plain black View; player calls are answered with an
// error; render data is accepted.
package com.taobao.media;

import android.graphics.Color;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.integration.embedview.BaseEmbedView;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class TriverEmbedLiveView extends BaseEmbedView {

    public static final String TYPE = "live-player";

    private View view;

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public View getView(int width, int height, String viewId, String type, Map<String, String> params) {
        if (view == null && mOuterApp != null && mOuterApp.getAppContext() != null) {
            view = new View(mOuterApp.getAppContext().getContext());
            view.setBackgroundColor(Color.BLACK);
        }
        return view;
    }

    @Override
    public void onReceivedMessage(String actionType, JSONObject data, BridgeCallback callback) {
        if (callback != null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(3, "live player is not available: " + actionType));
        }
    }

    @Override
    public void onReceivedRender(JSONObject params, BridgeCallback callback) {
        if (callback != null) {
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
        }
    }
}
