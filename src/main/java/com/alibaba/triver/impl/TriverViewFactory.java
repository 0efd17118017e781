/*
 * Supplies the Triver implementations of the container's common views: the page container, tab
 * bar, title bar, error view and loading view. Each call builds a new view object from the given
 * context, app or page. Preloading does nothing, and a tab bar is only made when a parent
 * container is given.
 */
package com.alibaba.triver.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.ErrorView;
import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.loading.LoadingView;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.triver.container.TriverPageContainer;
import com.alibaba.triver.content.ErrorViewHelper;
import com.alibaba.triver.content.PageLoadingView;
import com.alibaba.triver.content.TriverTabBar;
import com.alibaba.triver.content.TriverTitleBar;

/**
 * A factory class for create TriverCommonViews.
 */
public class TriverViewFactory implements RVViewFactory {

    @Override
    public void preload(Context context) {
    }

    @Override
    public PageContainer createPageContainer(Context context, App app, ViewGroup container) {
        return new TriverPageContainer(context, app);
    }

    @Override
    public TabBar createTabBar(Context context, App app, IFragmentManager fragmentManager, ViewGroup container) {
        // Without a container there is nowhere to attach the tab bar, so null is returned and
        // callers must handle a page without one.
        if (container != null) {
            return new TriverTabBar(context, app, fragmentManager, container);
        } else {
            return null;
        }
    }

    @Override
    public TitleBar createTitleBar(Context context, App app) {
        return new TriverTitleBar(context, app);
    }

    @Override
    public ErrorView createErrorView(Context context) {
        // The error view is built from the context alone, with no app or page attached.
        return new ErrorViewHelper(context);
    }

    @Override
    public LoadingView createLoadingView(Context context, Page page) {
        // The loading view is bound to the page it is shown for.
        return new PageLoadingView(context, page);
    }
}
