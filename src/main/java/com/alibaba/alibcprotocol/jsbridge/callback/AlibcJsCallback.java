package com.alibaba.alibcprotocol.jsbridge.callback;

import java.util.Map;

/**
 * webview插件事件回调接口
 */
public interface AlibcJsCallback {
    /**
     * 执行成功
     */
    void success();

    /**
     * 执行成功
     * @param result 如有返回数据，json格式。
     */
    void success(String result);

    /**
     * 执行成功
     * @param result 如有返回数据，json格式。比如{"code":100,"msg":"请求参数为空"}
     */
    void success(Map<String, Object> result);

    /**
     * 执行失败
     * @param error 错误信息
     */
    void fail(String error);

    /**
     * 执行失败
     * @param result 如有错误，json格式。比如{"code":100,"msg":"请求参数为空"}
     */
    void fail(Map<String, Object> result);
}
