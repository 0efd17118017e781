/*
 * Shows a loading view from IPageLoadProxy over a page, creating it on the first show and reusing
 * it afterwards. show updates its text and then either reveals it at once, or hides it and reveals
 * it after a delay through hideRunnable. dismiss cancels that pending reveal and hides the view,
 * and backPressed consumes back while the view is visible.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.loading.LoadingView;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageLaunchContext;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.widget.ILoadingView;

public class PageLoadingView implements LoadingView {

    private ILoadingView loadingView;
    private Page page;
    private Context context;
    private boolean dismissOnBack;

    public PageLoadingView(Context context, Page page) {
        this.context = context;
        this.page = page;
    }

    @Override
    public void show(String str, int delayMs, boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
        // The view is added once, at full size, to the page container; the page must already have
        // a context and a container.
        if (loadingView == null) {
            loadingView = RVProxy.get(IPageLoadProxy.class).getLoadingView(context, new PageLaunchContext(page, new AppNavigator(page.getApp())));
            ViewGroup decorView = (ViewGroup) page.getPageContext().getPageContainer().getView();
            decorView.addView(loadingView.getContentView(), new FrameLayout.LayoutParams(-1, -1));
        }

        if (loadingView != null) {
            loadingView.update(str);
            // Example: a delay of 500 hides the view now and makes it visible 500 ms later unless
            // dismiss runs first.
            if (delayMs > 0) {
                loadingView.getContentView().setVisibility(View.GONE);
                loadingView.getContentView().postDelayed(hideRunnable, delayMs);
            } else {
                if (loadingView.getContentView().getVisibility() == View.GONE) {
                    loadingView.getContentView().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        if (loadingView == null) {
            return;
        }
        loadingView.getContentView().removeCallbacks(hideRunnable);
        if (loadingView.getContentView().getVisibility() == View.VISIBLE) {
            loadingView.getContentView().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean backPressed() {
        if (loadingView != null && loadingView.getContentView().getVisibility() == View.VISIBLE) {
            // Back is consumed while the loader is visible even when it stays up, so the page does
            // not also handle it.
            if (dismissOnBack) {
                loadingView.getContentView().setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * Runs after the delay from show and makes the view visible if it is still hidden.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingView.getContentView().getVisibility() == View.GONE) {
                loadingView.getContentView().setVisibility(View.VISIBLE);
            }
        }
    };
}
