// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the app node: one running mini-app with its pages, params and data.
package com.alibaba.ariver.app.api;

import android.os.Bundle;

import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.fastjson.JSONObject;

public interface App extends Node {
    String getAppId();

    String getStartUrl();

    Bundle getStartParams();

    Bundle getSceneParams();

    long getStartToken();

    AppContext getAppContext();

    void bindContext(AppContext appContext);

    RVEngine getEngineProxy();

    Page getActivePage();

    int getAlivePageCount();

    int getIndexOfChild(Page page);

    void pushChild(Page page);

    boolean isFirstPage();

    Page pushPage(String url, Bundle startParams, Bundle sceneParams);

    boolean popPage(Bundle params);

    boolean backPressed();

    void sendGlobalEvent(String event, JSONObject data);

    void exit();

    void destroy();

    boolean isExited();

    boolean isDestroyed();

    void putLongValue(String key, long value);

    void putBooleanValue(String key, boolean value);

    <T> T getData(Class<T> clazz);

    <T> T getData(Class<T> clazz, boolean create);

    <T> void setData(Class<T> clazz, T data);
}
