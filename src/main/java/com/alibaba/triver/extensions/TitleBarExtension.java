/*
 * Forwards page visibility changes to the Triver title bar. Hide and pause both call onHide on the
 * inner title bar, while show and resume both call onShow. Each callback posts its work to the UI
 * executor, so the title bar is touched on the UI thread and the lifecycle caller does not wait
 * for it. Title bars of other types, and pages without a page context, are left untouched.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.page.PageHidePoint;
import com.alibaba.ariver.app.api.point.page.PagePausePoint;
import com.alibaba.ariver.app.api.point.page.PageResumePoint;
import com.alibaba.ariver.app.api.point.page.PageShowPoint;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.content.TriverTitleBar;

public class TitleBarExtension implements PageHidePoint, PagePausePoint, PageResumePoint, PageShowPoint {
    @Override
    public void onInitialized() {

    }

    @Override
    public void onPageHide(final Page page) {
        // The final page is captured and read only when the runnable runs, so the page context is
        // checked at that later time rather than at the lifecycle call.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                if (page.getPageContext() != null) {
                    TitleBar titleBar = page.getPageContext().getTitleBar();
                    if (titleBar instanceof TriverTitleBar) {
                        ((TriverTitleBar) titleBar).getTitleBar().onHide();
                    }
                }
            }
        });
    }

    @Override
    public void onPagePause(final Page page) {
        // Pause is handled exactly like hide.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                if (page.getPageContext() != null) {
                    TitleBar titleBar = page.getPageContext().getTitleBar();
                    if (titleBar instanceof TriverTitleBar) {
                        ((TriverTitleBar) titleBar).getTitleBar().onHide();
                    }
                }
            }
        });
    }

    @Override
    public void onPageResume(final Page page) {
        // Resume is handled like show, so a pause followed by a resume ends with onShow.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                if (page.getPageContext() != null) {
                    TitleBar titleBar = page.getPageContext().getTitleBar();
                    if (titleBar instanceof TriverTitleBar) {
                        ((TriverTitleBar) titleBar).getTitleBar().onShow();
                    }
                }
            }
        });
    }

    @Override
    public void onPageShow(final Page page, JSONObject params) {
        // params is not used; only the visibility change is forwarded.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                if (page.getPageContext() != null) {
                    TitleBar titleBar = page.getPageContext().getTitleBar();
                    if (titleBar instanceof TriverTitleBar) {
                        ((TriverTitleBar) titleBar).getTitleBar().onShow();
                    }
                }
            }
        });
    }

    @Override
    public void onFinalized() {

    }
}
