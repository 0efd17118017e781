// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a native view embedded in a page.
package com.alibaba.ariver.engine.api.embedview;

import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface IEmbedView {
    String getType();

    View getView(int width, int height, String viewId, String type, Map<String, String> params);

    void onReceivedMessage(String actionType, JSONObject data, BridgeCallback callback);

    void onReceivedRender(JSONObject params, BridgeCallback callback);

    void onWebViewResume();

    void onWebViewPause();

    void onDestroy();

    Bitmap getSnapshot();
}
