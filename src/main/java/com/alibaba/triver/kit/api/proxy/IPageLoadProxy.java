/*
 * Provides the page-level UI parts: the title bar, the loading view, the error view and the
 * default title-bar height. attachPage binds an existing title bar to a Page and returns the bar
 * to use from then on.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.view.View;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.widget.ILoadingView;
import com.alibaba.triver.kit.api.widget.ITitleBar;

/**
 * trimUI kit
 */
@DefaultImpl("com.alibaba.triver.open.impl.PageLoadProxyImpl")
public interface IPageLoadProxy extends Proxiable {

    ITitleBar getTitleBar(Context context, TinyApp tinyApp);

    ILoadingView getLoadingView(Context context, Page page);

    /**
     * Callers should keep the returned ITitleBar rather than assume the one passed in is still the
     * one in use.
     */
    ITitleBar attachPage(ITitleBar titleBar, Page page);

    View getErrorView(Context context, Page page, ErrorInfo errorInfo);

    int getDefaultTitleBarHeight(Context context, TinyApp tinyApp);
}
