// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the embedded views of a page.
package com.alibaba.ariver.engine.api.embedview;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface IEmbedViewManager {
    void addEmbedView(String viewId, IEmbedView embedView);

    IEmbedView findViewById(String viewId);

    List<IEmbedView> findAllEmbedView();

    void removeEmbedView(String viewId);

    void dispatchSendMessage(String viewId, String actionType, JSONObject data, BridgeCallback callback);

    void releaseView();
}
