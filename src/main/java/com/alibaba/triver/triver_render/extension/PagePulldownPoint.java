/*
 * Extension point for pull-down refresh on an App, receiving a refresh event and the pulled
 * distance; ThreadType runs both callbacks on the urgent executor.
 */
package com.alibaba.triver.triver_render.extension;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;

public interface PagePulldownPoint extends Extension {
    @ThreadType(ExecutorType.URGENT)
    void onRefresh(App app);

    @ThreadType(ExecutorType.URGENT)
    void onReachPullRefreshDistance(App app, int distance);
}
