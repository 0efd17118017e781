// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the screen side of a page.
package com.alibaba.ariver.app.api;

import android.app.Activity;

import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.api.embedview.IEmbedViewManager;

public interface PageContext {
    Activity getActivity();

    PageContainer getPageContainer();

    TitleBar getTitleBar();

    IEmbedViewManager getEmbedViewManager();

    void applyTransparentTitle(boolean apply);

    void destroy();
}
