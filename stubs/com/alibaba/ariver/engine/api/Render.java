// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the render of a page.
package com.alibaba.ariver.engine.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.kernel.api.node.DataNode;

public interface Render {
    String getAppId();

    String getRenderId();

    DataNode getPage();

    RVEngine getEngine();

    Activity getActivity();

    Bundle getStartParams();

    String getCurrentUri();

    String getUserAgent();

    void load(LoadParams loadParams);

    View getView();

    int getScrollY();

    void setScrollChangedCallback(ScrollChangedCallback callback);

    RenderBridge getRenderBridge();

    void onResume();

    void onPause();

    void destroy();
}
