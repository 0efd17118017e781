// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the context of a page in the container's screen: its container, title bar and embedded views.
package com.alibaba.ariver.app;

import android.app.Activity;

import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.api.embedview.IEmbedViewManager;

public class DefaultPageContext implements PageContext {
    private final Activity mActivity;
    private final PageContainer mPageContainer;
    private final TitleBar mTitleBar;
    private final IEmbedViewManager mEmbedViewManager = new DefaultEmbedViewManager();
    private boolean mTransparentTitle;

    public DefaultPageContext(Activity activity, PageContainer pageContainer, TitleBar titleBar) {
        mActivity = activity;
        mPageContainer = pageContainer;
        mTitleBar = titleBar;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public PageContainer getPageContainer() {
        return mPageContainer;
    }

    @Override
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    public IEmbedViewManager getEmbedViewManager() {
        return mEmbedViewManager;
    }

    @Override
    public void applyTransparentTitle(boolean apply) {
        mTransparentTitle = apply;
    }

    public boolean isTransparentTitle() {
        return mTransparentTitle;
    }

    @Override
    public void destroy() {
        mEmbedViewManager.releaseView();
        if (mTitleBar != null) {
            mTitleBar.onDestroy();
        }
    }
}
