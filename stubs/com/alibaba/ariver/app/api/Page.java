// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a page node of an app.
package com.alibaba.ariver.app.api;

import android.os.Bundle;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.kernel.api.node.Node;

public interface Page extends Node {
    App getApp();

    String getPageURI();

    String getOriginalURI();

    int getPageId();

    Bundle getStartParams();

    Bundle getSceneParams();

    PageContext getPageContext();

    void bindContext(PageContext pageContext);

    Render getRender();

    boolean isPageLoaded();

    void setExitListener(ExitListener exitListener);

    void exit(boolean triggerBack);

    void destroy();

    boolean isExited();

    <T> T getData(Class<T> clazz);

    <T> T getData(Class<T> clazz, boolean create);

    <T> void setData(Class<T> clazz, T data);

    interface ExitListener {
        void onExit();
    }
}
