/*
 * When a page's worker fails to start, hands the app's start URL to the router proxy's downgrade
 * handler and then closes the page's activity. The page arrives through setNode, so nothing
 * happens before a node is set, and pages whose context is an OpenEmbedPageContext are skipped.
 */
package com.alibaba.triver.open.impl;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.point.WorkerExceptionPoint;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.triver.open.api.DowngradeEnum;
import com.alibaba.triver.open.container.OpenEmbedPageContext;
import com.alibaba.triver.open.proxy.IRouterProxy;

import java.lang.ref.WeakReference;

public class WorkerExceptionImpl implements WorkerExceptionPoint, NodeAware<Page> {
    private Page page = null;

    @Override
    public void onCreateWorkerException(String msg) {
        if(page != null && !(page.getPageContext() instanceof OpenEmbedPageContext)) {
            RVProxy.get(IRouterProxy.class).downgrade(page
                        .getPageContext().getActivity(), null, page.getApp()
                        .getStartUrl(), DowngradeEnum.WORKER_EXCEPTION.getKey());
            // finish() is posted to the UI executor, so it runs on the UI thread after downgrade
            // has returned, whatever thread reported the exception.
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    page.getPageContext().getActivity().finish();
                }
            });
        }
    }

    @Override
    public void setNode(WeakReference<Page> node) {
        // The referent is read once and then held strongly. If it was already cleared, page stays
        // null and worker exceptions are ignored.
        this.page = node.get();
    }

    @Override
    public Class getNodeType() {
        return Page.class;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
