package com.alibaba.alibcprotocol.container.callback;

/**
 * 容器回调说明
 */
public interface AlibcContainerCallback {
    /**
     * 容器初始化成功
     */
    void onInitSuccess();

    /**
     * 容器初始化失败
     * @param code 错误码
     * @param msg 错误信息
     */
    void onInitFail(int code, String msg);
}
