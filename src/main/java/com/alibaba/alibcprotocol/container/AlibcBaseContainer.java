package com.alibaba.alibcprotocol.container;

import android.content.Context;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.container.callback.AlibcContainerCallback;
import com.alibaba.alibcprotocol.jsbridge.callback.AlibcPluginCallback;
import com.alibaba.alibcprotocol.route.RouteRequest;

/**
 * Contract every container must meet so AlibcContainerManager can create it by reflection and
 * drive it by name. Implementations need a public no-argument constructor, because the manager
 * calls newInstance.
 */
public interface AlibcBaseContainer {

    /**
     * 获取容器标识
     */
    String getContainerTag();

    /**
     * Called once, right after creation and before the container is stored. runTask is only
     * reached on containers that got through this call.
     */
    void initContainer(AlibcTradeContext alibcTradeContext, AlibcPluginCallback alibcPluginCallback,
                      AlibcContainerCallback alibcContainerCallback);

    /**
     * 加载页面
     * @param routeRequest 路由信息
     * @param url
     * @param extData
     */
    void runTask(RouteRequest routeRequest, String url, String extData);

    /**
     * 加载页面
     * @param url
     * @param extData
     */
    void runTask(String url, String extData);

    /**
     * 加载页面
     * @param url
     * @param componentReRenderCallback
     */
    void runTask(String url, AlibcComponentReRenderCallback componentReRenderCallback);

    /**
     * 加载页面
     * @param url
     * @param componentDestoryCallback
     * @param context
     */
    void runTask(String url, String componentDestoryCallback, Context context);
    /**
     * 刷新页面
     *
     */
    void reload();
    /**
     * 回退
     *
     * @param isComponentTerminated
     */
    void goBack(boolean isComponentTerminated);
    /**
     * 关闭容器
     *
     */
    void closeContainer();

}
