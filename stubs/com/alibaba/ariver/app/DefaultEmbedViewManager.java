// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the embedded views of one page, by view id.
package com.alibaba.ariver.app;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.engine.api.embedview.IEmbedViewManager;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultEmbedViewManager implements IEmbedViewManager {
    private final Map<String, IEmbedView> mViews = new LinkedHashMap<>();

    @Override
    public synchronized void addEmbedView(String viewId, IEmbedView embedView) {
        if (viewId != null && embedView != null) {
            mViews.put(viewId, embedView);
        }
    }

    @Override
    public synchronized IEmbedView findViewById(String viewId) {
        return viewId == null ? null : mViews.get(viewId);
    }

    @Override
    public synchronized List<IEmbedView> findAllEmbedView() {
        return new ArrayList<>(mViews.values());
    }

    @Override
    public synchronized void removeEmbedView(String viewId) {
        mViews.remove(viewId);
    }

    /** Hands the message to the view of that id; nothing happens when there is none. */
    @Override
    public void dispatchSendMessage(String viewId, String actionType, JSONObject data, BridgeCallback callback) {
        IEmbedView view = findViewById(viewId);
        if (view != null) {
            view.onReceivedMessage(actionType, data, callback);
        }
    }

    @Override
    public synchronized void releaseView() {
        mViews.clear();
    }
}
