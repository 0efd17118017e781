// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the context of a page shown inside a host's view: it is its own page container.
package com.alibaba.ariver.app.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.api.embedview.IEmbedViewManager;

public class EmbedPageContext implements PageContext, PageContainer {
    private final Activity mActivity;
    private final ViewGroup mContainer;
    private final IEmbedViewManager mEmbedViewManager;
    private Page mPage;

    public EmbedPageContext(Activity activity, ViewGroup container, IEmbedViewManager embedViewManager) {
        mActivity = activity;
        mContainer = container;
        mEmbedViewManager = embedViewManager;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public PageContainer getPageContainer() {
        return this;
    }

    @Override
    public TitleBar getTitleBar() {
        return null;
    }

    @Override
    public IEmbedViewManager getEmbedViewManager() {
        return mEmbedViewManager;
    }

    @Override
    public void applyTransparentTitle(boolean apply) {
    }

    @Override
    public void destroy() {
        if (mEmbedViewManager != null) {
            mEmbedViewManager.releaseView();
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    @Override
    public void attachPage(Page page) {
        mPage = page;
    }

    public Page getPage() {
        return mPage;
    }

    @Override
    public void addRenderView(View renderView) {
        if (mContainer == null || renderView == null) {
            return;
        }
        if (renderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) renderView.getParent()).removeView(renderView);
        }
        mContainer.addView(renderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getView() {
        return mContainer;
    }
}
